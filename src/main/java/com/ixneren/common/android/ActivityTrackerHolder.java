/*
 * A static slot for the SettingValue that AnalyticsConfig, CommonSetup and FlurrySession read.
 */
package com.ixneren.common.android;

/**
 * Holds the process-wide analytics session tracker. It is null until the application sets it.
 */
public final class ActivityTrackerHolder {
  public static SettingValue tracker;
}
