/*
 * Guards FlurryAgent.init so that it runs at most once per process.
 */
package com.ixneren.common.android;

import com.flurry.android.FlurryAgent;

/**
 * Initializes the analytics agent once, with the tracker's API key.
 */
public final class CommonSetup {
  private static boolean initialized;

  /**
   * synchronized, so two threads can't both see initialized as false and both call init.
   */
  public static synchronized void ensureInitialized() {
    SettingValue tracker = ActivityTrackerHolder.tracker;
    // With no tracker yet, nothing happens and the flag stays false, so a later call made after
    // the tracker is set still initializes.
    if (!initialized && tracker != null) {
      FlurryAgent.init(tracker.context, tracker.apiKey);
      initialized = true;
    }
  }
}
