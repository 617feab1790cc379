// Stand-in for the Unity engine's player: it only records the activity and logs what Unity would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Does nothing here; Unity's quit ends the app.
     */
    public void quit() {
    }

    /** The game receives results through this; the stand-in logs each message under the tag "Unity". */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
