/*
 * Thin static wrappers over Log.e; the one-argument form logs under the fixed tag "AppLog".
 */
package com.ixneren.common.android;

import android.util.Log;

/** Error log over android.util.Log. */
public final class AppLog {
  private static final String TAG = "AppLog";

  public static void error(String tag, String message) {
    Log.e(tag, message);
  }

  /**
   * The throwable's stack trace goes to the log along with the message.
   */
  public static void error(String tag, String message, Throwable t) {
    Log.e(tag, message, t);
  }

  public static void error(String message) {
    Log.e(TAG, message);
  }
}
