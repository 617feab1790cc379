package com.galnetra.oprvww;

public final class Manifest
{
  /**
   * Holds the permission string this package declares for receiving C2D messages.
   */
  public static final class permission
  {

    /**
     * Permission to C2D Message receive
     */
    public static final String C2D_MESSAGE="com.galnetra.oprvww.permission.C2D_MESSAGE";
  }
}
