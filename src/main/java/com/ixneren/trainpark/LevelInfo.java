/*
 * Parses the level table into two lists once, when the class loads. The first FREE_COUNT entries
 * go into both lists and the rest only into the full list. Callers pick a list with the bonus flag
 * or look up a single level by name.
 */
package com.ixneren.trainpark;

import java.util.ArrayList;

/**
 * A level: its name, kind (0 easy, 1 medium, 2 hard), size (the fewest moves that solve it) and
 * layout (the board string, then one string per train, separated by ';').
 */
public final class LevelInfo {
	/** name kind size layout; levels 1 to 6 are free, 7 and 8 the bonus levels. */
	private static final String[] DATA = {
		"1 0 2 3,4,1,0,1,1,1,1,1,2,1,1,3,1,1;3,0,2,1,2,1,2,2",
		"2 0 4 5,4,3,1,0,2,1,1,2,1,2,2,1,3,32,2,3,1,3,3,1;3,0,2,1,1,2,1,1",
		"3 0 5 6,5,2,0,2,1,1,2,1,2,2,1,3,2,3,4,2,1,3,0,2,3,1,2,3,3,2,3,4,2,3,5,2;3,0,2,1,2,2,2,2;3,3,5,4,3,3,1,1",
		"4 1 5 5,5,2,0,2,1,1,2,1,2,2,1,3,2,5,3,3,2,3,4,2,4,2,1;3,0,2,1,2,2,2,2;2,3,4,3,2,3",
		"5 1 8 6,6,3,0,3,1,1,3,1,2,3,1,3,3,1,4,3,3,5,3,1,4,0,8,4,1,2,4,2,2,4,4,2,4,5,2,3,0,1,2,0,1,1,0,1;3,0,2,1,2,3,2,2;3,3,5,4,4,4,1,1;2,4,1,4,1,1",
		"6 2 9 6,6,2,0,2,1,1,2,1,2,2,1,3,2,5,4,2,1,5,2,1,3,3,2,3,4,2,3,5,18,2,5,1,1,5,1,0,5,1;3,0,2,1,2,2,2,2;3,3,5,4,3,2,3,3;2,3,4,3,4,0",
		"7 2 9 6,7,3,0,3,1,1,3,1,2,3,1,3,3,1,4,3,33,5,3,1,6,3,1,4,2,2,4,1,2,4,0,10,3,0,1,2,0,1;4,0,2,2,1,0,3,3,3,3;3,3,5,4,4,3,3,3;2,3,4,4,1,1",
		"8 2 10 7,6,3,0,3,1,1,3,1,2,3,1,3,3,1,4,3,3,5,3,3,4,0,8,4,1,2,4,2,2,4,4,2,4,5,2,3,0,1,2,0,1,5,0,2,5,1,2,5,2,2,5,4,2,5,5,2,5,6,2;3,0,2,1,2,3,2,2;3,3,5,4,4,4,1,1;2,4,1,4,1,1;3,3,2,4,5,4,1,1",
	};
	private static final int FREE_COUNT = 6;

	private static final ArrayList<LevelInfo> freeLevels = new ArrayList<LevelInfo>();
	private static final ArrayList<LevelInfo> allLevels = new ArrayList<LevelInfo>();

	static {
		for (int i = 0; i < DATA.length; i++) {
			// Each entry splits on single spaces into four fields; the layout field has no spaces,
			// so it stays whole.
			String[] fields = DATA[i].split(" ");
			// Integer.parseInt throws on a malformed kind or size, which fails class loading with
			// ExceptionInInitializerError.
			LevelInfo level = new LevelInfo(fields[0], Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), fields[3]);
			// FREE_COUNT works as an index bound: with 6, entries 0 to 5 are free.
			if (i < FREE_COUNT) {
				freeLevels.add(level);
			}
			allLevels.add(level);
		}
	}

	final String name;
	final int kind;
	final int size;
	final String layout;

	private LevelInfo(String name, int kind, int size, String layout) {
		this.name = name;
		this.kind = kind;
		this.size = size;
		this.layout = layout;
	}

	/** The free levels, with the bonus levels after them when withBonus is true. */
	public static ArrayList<LevelInfo> getLevels(boolean withBonus) {
		// The same list objects are returned on every call, so a change made by one caller is seen
		// by all the others.
		return withBonus ? allLevels : freeLevels;
	}

	/** Returns null when no level has this name. */
	public static LevelInfo findLevel(String name) {
		// Searches all levels, bonus ones included, and compares names exactly; the first match
		// wins.
		for (LevelInfo level : allLevels) {
			if (level.name.equals(name)) {
				return level;
			}
		}
		return null;
	}
}
