/*
 * Unity-facing wrapper around SafetyNet attestation through Google Play services, working on the
 * current Unity activity. isAvailable checks that Play services is usable and meets a minimum
 * version; attest decodes the nonce and starts an asynchronous request whose outcome reaches the
 * caller through an AttestingResultListener.
 */
package com.cydevex.unity;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.unity3d.player.UnityPlayer;

/**
 * SafetyNetをUnityからコールするためのBridge
 */
public class SafetyNetBridge {
  private static final String TAG = "SafetyNetBridge";

  /**
   * SafetyNetが使用可能な状態かを返す
   * GooglePlayServicesでSafetyNetを使うのでこれが使用可能なことを確認する
   */
  public static boolean isAvailable() {
    final Activity activity = UnityPlayer.currentActivity;
    final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

    // The first check fails when Play services is missing or unusable at all, the second when it
    // is older than the minimum; each case logs its own message.
    final int googleServicesResult = googleApiAvailability.isGooglePlayServicesAvailable(activity);
    if (googleServicesResult != ConnectionResult.SUCCESS) {
      Log.d(TAG, "GooglePlayServices is not available.");
      return false;
    }
    final int minApkVersionCode = 13000000; // 13.0

    final int apkResult = googleApiAvailability.isGooglePlayServicesAvailable(activity, minApkVersionCode);
    if (apkResult != ConnectionResult.SUCCESS) {
      Log.d(TAG, "GooglePlayServices is obsoleted version. (<13.0)");
      return false;
    }

    Log.d(TAG, "SafetyNet is available.");
    return true;
  }

  /**
   * Attestation APIを実行する
   * @param nonceBase64 base64でエンコードされたnonce文字列
   * @param apiKey SafetyNet用のAPIキー
   * @param listener 成功時、失敗時に呼ばれるリスナー
   */
  public static void attest(String nonceBase64, String apiKey, final AttestingResultListener listener) {
    Log.d(TAG, "SafetyNet attesting.");

    // 渡ってきたnonceはbase64でエンコードされたものなのでデコード
    byte[] nonce = Base64.decode(nonceBase64, Base64.DEFAULT);
    final Activity activity = UnityPlayer.currentActivity;

    SafetyNet.getClient(activity).attest(nonce, apiKey)
        .addOnSuccessListener(activity, (response) -> {
          String jwsResult = response.getJwsResult();
          Log.d(TAG, "attestation success.");
          listener.onSuccess(jwsResult);
        })
        .addOnFailureListener(activity, (e) -> {
          // The message may be null, and it is passed to onFailure unchanged.
          String message = e.getMessage();
          Log.d(TAG, "attestation failure. message:" + message);
          listener.onFailure(message);
        });
  }

}
