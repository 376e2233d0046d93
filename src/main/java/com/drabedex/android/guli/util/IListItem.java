/*
 * Contract for list items whose clickable state can be read and set.
 */
package com.drabedex.android.guli.util;

public interface IListItem
{
  boolean isClickable();

  void setClickable(boolean clickable);
}
