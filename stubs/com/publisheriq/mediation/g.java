// Stand-in for a PublisherIQ interstitial: a() loads it, c() shows a loaded one once. Both are
// logged; no ad is fetched or shown on screen.
package com.publisheriq.mediation;

import android.app.Activity;
import android.util.Log;

public class g {
  private final String adId;
  private boolean loaded;

  public g(Activity activity, String adId) {
    this.adId = adId;
  }

  public void a() {
    loaded = true;
    Log.i("PublisherIQ", "load " + adId);
  }

  public void c() {
    if (loaded) {
      loaded = false;
      Log.i("PublisherIQ", "show " + adId);
    }
  }
}
