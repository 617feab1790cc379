/*
 * Headless fragment that runs one runtime permission request and reports the outcome through
 * PermissionManager.sendResult. onCreate reports at once when the permission is already granted,
 * otherwise asks the system; a denial shows a dialog offering the app settings screen, and on
 * return onStart re-checks the permission. appPreferenceShown decides whether the dialog's
 * dismissal or the next onStart sends the result, and each path ends in sendResult, which also
 * removes the fragment.
 */
package com.lanlaren.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.unity3d.player.UnityPlayer;

@RequiresApi(Build.VERSION_CODES.M)
public class PermissionFragment extends Fragment
{
	/**
	 * Request code that onRequestPermissionsResult matches; any other code goes to the superclass.
	 */
	public static final int PERMISSIONS_REQUEST_ID = 101;
	
	private String requestPermission;
	private String rationaleMessage;
	private String yesText;
	private String noText;
	private boolean appPreferenceShown;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		// Keys must match those PermissionManager.RequestPermission puts in the bundle.
		requestPermission = arguments.getString("RequestPermission");
		rationaleMessage = arguments.getString("RationaleMessage");
		yesText = arguments.getString("YesText");
		noText = arguments.getString("NoText");
		
		// 当アプリに既にパーミッションが与えられているかを確認
		boolean hasPermission = PermissionManager.HasPermission(requestPermission);
		if (hasPermission)
		{
			// 既にパーミッションが与えられている場合は結果を通知
			sendResult(true);
		}
		else
		{
			// パーミッションを要求
			requestPermissions(new String[]{requestPermission}, PERMISSIONS_REQUEST_ID);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Set only by showAppPreference, so this runs on the first start after the settings screen
		// was opened; clearing the flag keeps a later start from reporting again.
		if (appPreferenceShown)
		{
			// 一度アプリ設定を表示済みの場合
			appPreferenceShown = false;
			boolean hasPermission = PermissionManager.HasPermission(requestPermission);
			sendResult(hasPermission);
		}
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			// An empty grantResults array, as when the request is interrupted, counts as a denial.
			case PERMISSIONS_REQUEST_ID:
			{
				// パーミッションの要求結果を受け取ったのでUnityに結果を通知
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// パーミッションを許可した
					sendResult(true);
				}
				else
				{
					// パーミッションを拒否した場合は
					// 設定画面からパーミッション設定を変更できるようにする
					AlertDialog alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
							.setMessage(rationaleMessage)
							.setPositiveButton
									(
											yesText,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													// アプリ設定画面を表示
													showAppPreference();
												}
											}
									)
							.setNegativeButton
									(
											noText,
											new DialogInterface.OnClickListener()
											{
												// Does nothing itself; the dismiss listener below
												// sends the false result.
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													// ダイアログを閉じる
												}
											}
									)
							.setOnDismissListener
									(
											new DialogInterface.OnDismissListener()
											{
												@Override
												public void onDismiss(DialogInterface dialog)
												{
													// Runs after either button or a cancel; when Yes
													// opened settings the flag is already true, so the
													// result is left to onStart.
													if (!appPreferenceShown)
													{
														// 設定画面を表示していない場合はパーミッションは与えられていない
														sendResult(false);
													}
												}
											}
									)
							.show();
				}
				
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
	
	private void sendResult(boolean isGranted)
	{
		// パーミッション設定の結果を通知
		PermissionManager.sendResult(isGranted);
		
		// 不要となったのでFragmentを削除
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// commit is asynchronous, so the fragment is removed on a later pass of the main thread.
		transaction.remove(this).commit();
	}
	
	private void showAppPreference()
	{
		// Set before settings opens so the dismiss listener, which fires after this click, skips
		// reporting.
		appPreferenceShown = true;
		Activity activity = UnityPlayer.currentActivity;
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package URI naming this app opens its own details page.
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		intent.setData(uri);
		activity.startActivity(intent);
	}
}
