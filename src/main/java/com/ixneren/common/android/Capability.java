/*
 * Capability that is always available by default, plus a check for API level GINGERBREAD_MR1 or
 * later.
 */
package com.ixneren.common.android;

import android.os.Build;

public class Capability {
    public boolean isAvailable() {
        return true;
    }
    
    public static boolean isGingerbreadMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }
}
