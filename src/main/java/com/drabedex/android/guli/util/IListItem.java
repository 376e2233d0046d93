package com.drabedex.android.guli.util;

/**
 * A list entry whose clickability can be read and toggled.
 */
public abstract interface IListItem
{
  public abstract boolean isClickable();

  public abstract void setClickable(boolean paramBoolean);
}
