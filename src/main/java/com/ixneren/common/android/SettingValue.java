/*
 * Holds the application context and the API key. An activity calls start when it becomes visible
 * and stop when it leaves, and start makes sure the agent is initialized before opening the
 * session.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Opens and closes the analytics session around each visible activity.
 */
public class SettingValue {
  final Context context;
  final String apiKey;

  public SettingValue(Context context, String apiKey) {
    // The application context is kept instead of the given one, so holding this in a static field
    // keeps no activity alive.
    this.context = context.getApplicationContext();
    this.apiKey = apiKey;
  }

  public final void start(Activity activity) {
    CommonSetup.ensureInitialized();
    FlurryAgent.onStartSession(activity);
  }

  public final void stop(Activity activity) {
    FlurryAgent.onEndSession(activity);
  }
}
