/*
 * Decides whether analytics is on from the shared tracker alone; nothing else is consulted.
 */
package com.ixneren.common.android;

import com.ixneren.common.StringUtils;

public final class AnalyticsConfig {
  /** Events are sent only once a tracker with an API key is set. */
  public static boolean isEnabled() {
    SettingValue tracker = ActivityTrackerHolder.tracker;
    // An API key that is null or "" counts as missing.
    return tracker != null && !StringUtils.isEmpty(tracker.apiKey);
  }
}
