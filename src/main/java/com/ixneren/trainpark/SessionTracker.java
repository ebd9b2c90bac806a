package com.ixneren.trainpark;

import android.content.Context;

import com.ixneren.common.android.SettingValue;

/**
 * This type is the cast target for ActivityTrackerHolder.tracker in TrainParkActivity.
 */
public final class SessionTracker extends SettingValue {
	public SessionTracker(final Context context) {
		super(context, "YOUR_TRACKING_API_KEY");
	}
}
