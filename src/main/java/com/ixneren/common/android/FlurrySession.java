/*
 * Starts an analytics session on the application context only when none is active. The tracker
 * must already be set, since its context is read here.
 */
package com.ixneren.common.android;

import com.flurry.android.FlurryAgent;

public final class FlurrySession {
  /** Opens a session on the tracker's context when no activity has one open. */
  public static void ensureStarted() {
    if (!FlurryAgent.isSessionActive()) {
      FlurryAgent.onStartSession(ActivityTrackerHolder.tracker.context);
    }
  }
}
