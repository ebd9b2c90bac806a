/*
 * Reads app and device facts from the Context, the package manager and android.os.Build, for use
 * in reports and feedback text. getVersionCode and getAppInfo share getPackageInfo, which turns a
 * missing package into null so that neither of them throws.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public final class AppUtils {
  /** The last part of the package name, for example "trainpark". */
  public static String getAppName(Context context) {
    String packageName = context.getPackageName();
    // lastIndexOf gives -1 when the name has no dot, so adding 1 yields 0 and the whole name is
    // returned.
    return packageName.substring(packageName.lastIndexOf('.') + 1);
  }

  /** The manifest's versionCode, or -1 when the package can't be read. */
  public static int getVersionCode(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info == null ? -1 : info.versionCode;
  }

  /** A key that stays the same for this device: its ANDROID_ID, or "" where it has none. */
  public static String getAppKey(Context context) {
    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return id == null ? "" : id;
  }

  public static String getAppInfo(Context context) {
    PackageInfo info = getPackageInfo(context);
    // Gives "name versionName (versionCode)", or "name ?" when the package info can't be read;
    // ErrorReporter puts this in front of every report.
    return context.getPackageName() + " " + (info == null ? "?" : info.versionName + " (" + info.versionCode + ")");
  }

  /**
   * The context argument is not used; the text comes from Build alone, as it does in
   * getSystemInfo.
   */
  public static String getDeviceInfo(Context context) {
    return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")";
  }

  public static String getSystemInfo(Context context) {
    return "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
  }

  private static PackageInfo getPackageInfo(Context context) {
    try {
      // Flags 0 asks for the basic PackageInfo only.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
