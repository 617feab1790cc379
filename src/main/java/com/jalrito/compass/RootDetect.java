/*
 * Reports whether the global ADB setting is on; an absent setting counts as off.
 */
package com.jalrito.compass;

import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class RootDetect {

  /**
   * @return ADBの有効フラグ
   */
  public static boolean getADBEnabled(){
    return Settings.Global.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
  }

}
