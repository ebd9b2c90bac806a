package com.ixneren.trainpark;

/**
 * These are plain mutable fields with no accessors and no validation.
 */
final class LevelState {
	public int lastRow;
	public int lastColumn;
	public int index;
	public boolean dirty;
}
