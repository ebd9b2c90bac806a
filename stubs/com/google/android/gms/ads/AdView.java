// Stand-in for Google Mobile Ads' banner: a grey box of the banner's size with the word "Ad";
// loadAd fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public final class AdView extends TextView {
  private String adUnitId;

  public AdView(Context context) {
    super(context);
    setBackgroundColor(Color.DKGRAY);
    setTextColor(Color.WHITE);
    setGravity(Gravity.CENTER);
    setText("Ad");
  }

  public void setAdSize(AdSize size) {
    float density = getResources().getDisplayMetrics().density;
    setMinimumWidth((int) (size.width * density));
    setMinimumHeight((int) (size.height * density));
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void loadAd(AdRequest request) {
    Log.i("AdView", "load " + adUnitId);
  }

  /**
   * Google's AdView.destroy releases the ad's resources; this one only logs.
   */
  public void destroy() {
    Log.i("AdView", "destroy " + adUnitId);
  }
}
