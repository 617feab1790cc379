/*
 * Static entry point Unity calls to check features and permissions and to request one permission,
 * answering through UnitySendMessage with the text True or False. RequestPermission stores the
 * target object and method and arms callbackStandby, then either answers at once below API 23 or
 * adds a PermissionFragment to run the request. sendResult delivers at most one answer per armed
 * request.
 */
package com.lanlaren.shared;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionManager
{
	private static final String PermissionGrantedMessage = "True";
	private static final String PermissionDeniedMessage = "False";
	private static String callbackObjectName;
	private static String callbackFunctionName;
	/**
	 * True between RequestPermission and the first sendResult; any later call is dropped.
	 */
	private static boolean callbackStandby;
	
	// パーミッションの状態を取得
	public static boolean HasPermission(String permission)
	{
		return ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	// パーミッションを要求
	public static void RequestPermission
		(
			String callbackObjectName,
			String callbackFunctionName,
			String permission,
			String rationaleMessage,
			String yesText,
			String noText
		)
	{
		// A new request overwrites the stored target, so a result still pending for an earlier
		// request goes to the newer one.
		PermissionManager.callbackObjectName = callbackObjectName;
		PermissionManager.callbackFunctionName = callbackFunctionName;
		
		// Fragmentでパーミッションを要求
		callbackStandby = true;
		
		// バージョンAPI23未満はRequestPermission()が非サポート
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// Below API 23 permissions are granted at install time, so the current state is the
			// answer.
			boolean isGranted = PermissionManager.HasPermission(permission);
			sendResult(isGranted);
			return;
		}
		
		PermissionFragment permissionFragment = new PermissionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("RequestPermission", permission);
		bundle.putString("RationaleMessage", rationaleMessage);
		bundle.putString("YesText", yesText);
		bundle.putString("NoText", noText);
		permissionFragment.setArguments(bundle);
		
		Activity activity = UnityPlayer.currentActivity;
		FragmentManager fragmentManager = activity.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Container id 0 adds the fragment with no view, so it only takes part in lifecycle and
		// permission callbacks.
		transaction.add(0, permissionFragment).commit();
	}

	public static boolean HasFeature(String feature)
	{
		PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
		return manager.hasSystemFeature(feature);
	}
	
	public static void sendResult(boolean isGranted)
	{
		if (!callbackStandby)
		{
			return;
		}
		
		// パーミッション設定結果を通知
		String resultMessage = isGranted ? PermissionGrantedMessage : PermissionDeniedMessage;
		UnityPlayer.UnitySendMessage(callbackObjectName, callbackFunctionName, resultMessage);
		callbackStandby = false;
	}
}
