/*
 * The callback that IconStrip invokes with the IconItem whose icon was tapped.
 */
package com.ixneren.common.android;

public interface OnIconClickListener {
  void onToolbarAction(IconItem action);
}
