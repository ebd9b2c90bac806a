// Stand-in for the maker's ad library: it logs the app it starts for; no ads are fetched.
package com.ixneren.ads.lib;

import android.content.Context;
import android.util.Log;

public class IxnerenAds {
  public static void initApp(Context context) {
    Log.i("IxnerenAds", "init " + context.getPackageName());
  }
}
