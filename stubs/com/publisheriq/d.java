// Stand-in for the PublisherIQ ad SDK's set-up call: it logs the app id; no ads are fetched.
package com.publisheriq;

import android.content.Context;
import android.util.Log;

public class d {
  public static void a(Context context, String appId) {
    Log.i("PublisherIQ", "init " + appId);
  }
}
