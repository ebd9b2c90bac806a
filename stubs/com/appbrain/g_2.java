// Stand-in for the AppBrain SDK's per-activity start call: it logs the activity; nothing is fetched.
package com.appbrain;

import android.app.Activity;
import android.util.Log;

public class g_2 {
  public static void a(Activity activity) {
    Log.i("AppBrain", "start " + activity.getClass().getSimpleName());
  }
}
