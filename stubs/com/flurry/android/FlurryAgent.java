// Stand-in for the Flurry analytics agent: it counts open sessions and logs each event with its
// parameters under the tag "FlurryAgent"; nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
  private static final String TAG = "FlurryAgent";
  private static int sessions;

  public static void init(Context context, String apiKey) {
    Log.i(TAG, "init " + apiKey);
  }

  public static synchronized void onStartSession(Context context) {
    sessions++;
  }

  public static synchronized void onEndSession(Context context) {
    if (sessions > 0) {
      sessions--;
    }
  }

  public static synchronized boolean isSessionActive() {
    return sessions > 0;
  }

  public static void logEvent(String event) {
    Log.i(TAG, "event " + event + (isSessionActive() ? "" : " (no session)"));
  }

  public static void logEvent(String event, Map<String, String> params) {
    Log.i(TAG, "event " + event + " " + params + (isSessionActive() ? "" : " (no session)"));
  }
}
