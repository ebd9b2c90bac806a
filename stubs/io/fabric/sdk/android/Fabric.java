// Stand-in for Fabric, the kit host of Crashlytics: it logs the kits it starts; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
  public static void with(Context context, Object... kits) {
    for (Object kit : kits) {
      Log.i("Fabric", "kit " + kit.getClass().getSimpleName());
    }
  }
}
