/*
 * Shared toolbar items, each an icon and label pair. The activity matches clicks by reference
 * against these constants, so each must stay a single instance.
 */
package com.ixneren.trainpark;

import com.ixneren.common.android.IconItem;

public final class ToolbarActions {
	
	public static final IconItem undoAction = new IconItem(R.drawable.is_undo, R.string.undo);
	public static final IconItem resetAction = new IconItem(R.drawable.is_reset, R.string.restart);
	public static final IconItem levelAction = new IconItem(R.drawable.is_level, R.string.level);
	public static final IconItem settingsAction = new IconItem(R.drawable.is_settings, R.string.options);

}
