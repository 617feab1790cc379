/*
 * Unity host activity that wires NovaNative, Firebase message forwarding and Growthy session
 * tracking into the Android lifecycle. onCreate hands the activity to NovaNative and loads its
 * native modules before the superclass creates the Unity side. onPause, onResume, onActivityResult
 * and onTrimMemory run the superclass handler first and then forward the event to NovaNative. On
 * resume it also passes any data URI of the held intent, rebuilt as scheme:part, to the Unity
 * object TwitterApi.
 */
package com.cydevex.unity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.MessageForwardingService;
import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.nova.android.NovaNative;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class CompassUnityPlayerActivity extends UnityPlayerActivity {
        public static final String TAG = "CompassActivity";

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    @Override protected void onCreate (Bundle savedInstanceState) {
        // Shuts down and drops any player still held in the field before the superclass runs.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        NovaNative.setActivity(this);

        // nova-native はloadnativeModules() を使用して初期化する
        try {
            // A false return or an exception is only logged, and startup continues into
            // super.onCreate either way.
            final boolean isLoaded = NovaNative.loadNativeModules();
            if (!isLoaded) {
                Log.e(TAG, "Failed to load nova native lib and modules!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called only after the NovaNative setup above, whatever its outcome.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
            // Forward the received intent to Firebase messaging
            Intent service = new Intent(this, MessageForwardingService.class);
            service.setAction(MessageForwardingService.ACTION_REMOTE_INTENT);
            // Copies every extra and the data URI of the new intent onto the service intent.
            service.putExtras(intent);
            service.setData(intent.getData());

            // Start the service
            startService(service);
            super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NovaNative.onPause();
        // Growthy is stopped here and restarted in onResume, alongside the NovaNative pause and
        // resume pair.
        GrowthyManager.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NovaNative.onResume();
        GrowthyManager.start();

        String str = "";
        if (getIntent() != null && getIntent().getData() != null ){
            String scheme = getIntent().getData().getScheme();
            String url = getIntent().getData().getSchemeSpecificPart();
            if (scheme != null && !scheme.isEmpty() && url != null && !url.isEmpty()) {
                str = scheme + ":" + url;
                Log.d(TAG, url);
                Log.d(TAG, str);
            }
        }
        // Sent on every resume, with an empty string when there is no usable URI.
        UnityPlayer.UnitySendMessage("TwitterApi", "OnResume", str);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        NovaNative.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        NovaNative.onTrimMemory(level);
    }
}
