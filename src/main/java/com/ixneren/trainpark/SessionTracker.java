package com.ixneren.trainpark;

import android.content.Context;

import com.ixneren.common.android.SettingValue;

/**
 * The game's analytics session tracker, with its API key.
 */
public final class SessionTracker extends SettingValue {
	public SessionTracker(final Context context) {
		super(context, "YOUR_TRACKING_API_KEY");
	}
}
