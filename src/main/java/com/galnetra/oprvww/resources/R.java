package com.galnetra.oprvww.resources;

/** application resources */
public final class R
{
  private R()
  {

  }

  /** drawable resources */
  public static final class drawable
  {
    private drawable()
    {

    }
    public static final int notify_icon_small=2131099807;
  }
}
