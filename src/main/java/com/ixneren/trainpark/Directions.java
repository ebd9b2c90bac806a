/*
 * Heading tables: 0 is column+1, 1 column-1, 2 row-1, 3 row+1; opposite swaps 0/1 and 2/3.
 */
package com.ixneren.trainpark;

public abstract class Directions {
	public static final int[] opposite = new int[]{1, 0, 3, 2};
	public static final int[] columnOffsets = new int[]{1, -1, 0, 0};
	public static final int[] rowOffsets = new int[]{0, 0, -1, 1};
}
