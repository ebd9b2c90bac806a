package com.ixneren.trainpark;

/**
 * One recorded move: its direction, the direction that undoes it, the train's index and whether
 * its head moved.
 */
final class LevelState {
	public int direction;
	public int undoDirection;
	public int trainIndex;
	public boolean atHead;
}
