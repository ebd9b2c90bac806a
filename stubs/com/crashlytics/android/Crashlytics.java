// Stand-in for the Crashlytics crash-report kit: it only logs the user id it is given; it sends nothing.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
  public static void setUserIdentifier(String id) {
    Log.i("Crashlytics", "user " + id);
  }
}
