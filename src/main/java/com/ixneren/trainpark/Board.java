/*
 * Grid of track cells with one extra band below the last row, which holds only a vertical piece at
 * the exit column. Headings index the tables in Directions. canMove checks a one-cell step: the
 * target must lie inside the grid, the current cell must hold the piece that turns the current
 * heading into the new one, and the target cell must hold a piece open on the side being entered.
 * fromString builds a board from comma-separated numbers, and clone copies the playable rows.
 */
package com.ixneren.trainpark;

/*
 * Cell values are track bits: 1 vertical, 2 horizontal, 4 bottom-right curve,
 * 8 top-right curve, 16 top-left curve, 32 bottom-left curve.
 */
public final class Board {
	int width;
	int exitRow;
	int exitColumn;
	int[][] cells;
	
	// track piece needed to turn from heading [from] into heading [to]
	public static final int[][] tileMasks = new int[][]{
		
		new int[] { 2, 0, 16, 32 }, 
		new int[] { 0, 2, 8, 4 }, 
		new int[] { 4, 32, 1, 0 }, 
		new int[] { 8, 16, 0, 1 } };
	
	 /**
	  * Only rows above the exit band are copied; the constructor already rebuilds that band.
	  */
	 @Override
	public final Object clone() {
		 Board b = new Board(width, exitRow, exitColumn);
		 for (int i = 0; i < exitRow; i++) {
			 for (int j = 0; j < width; j++) {
				 b.cells[i][j] = cells[i][j];
			 }
		 }
		 return b;
	 }
	 
	private Board(int width, int exitRow, int exitColumn) {
		
		this.width = width;
		this.exitRow = exitRow;
		this.exitColumn = exitColumn;
		
		// exit row is actually a band below the last row
		cells = new int[exitRow + 1][width];
		
		cells[exitRow][exitColumn] = 1;
	}

	public static boolean containsMask(final int a, final int b) {
		return (a & b) == b;
	}
	
	public static boolean intersects(final int a, final int b) {
		return (a & b) != 0;
	}

	public final boolean hasConnection(final int i, final int j, final int c) {
		return (cells[i][j] & c) != 0;
	}
	
	/**
	 * Example: turning from heading 0 (column+1) to heading 2 (row-1) needs bit 16 here, and the
	 * cell above needs any of 37 = vertical|bottom-right|bottom-left, the pieces open at the
	 * bottom.
	 */
	public final boolean canMove(final int i, final int j, final int fromDir, final int destDir, final boolean freeRoadBelowExit) {
		int newI = i + Directions.rowOffsets[destDir];
		int newJ = j + Directions.columnOffsets[destDir];
		
		// The exit band can be entered only when freeRoadBelowExit is set.
		int lastRow = freeRoadBelowExit ? exitRow : exitRow - 1;
		if (newI < 0 || newI > lastRow || newJ < 0 || newJ >= width) {
			return false;
		}

		switch (destDir) {
			case 0:
				if (hasConnection(newI, newJ, 50)) {
					if ((fromDir == 0 && hasConnection(i, j, 2)) ||
						(fromDir == 2 && hasConnection(i, j, 4)) ||
						(fromDir == 3 && hasConnection(i, j, 8))) {
						return true;
					}
				}
				break;
			case 1:
				if (hasConnection(newI, newJ, 14)) {
					if ((fromDir == 1 && hasConnection(i, j, 2)) ||
						(fromDir == 2 && hasConnection(i, j, 32)) ||
						(fromDir == 3 && hasConnection(i, j, 16))) {
						return true;
					}
				}
				break;
			case 2:
				if (hasConnection(newI, newJ, 37)) {
					if ((fromDir == 2 && hasConnection(i, j, 1)) ||
						(fromDir == 0 && hasConnection(i, j, 16)) ||
						(fromDir == 1 && hasConnection(i, j, 8))) {
						return true;
					}
				}
				break;
			case 3:
				if (hasConnection(newI, newJ, 25)) {
					if ((fromDir == 3 && hasConnection(i, j, 1)) ||
						(fromDir == 0 && hasConnection(i, j, 32)) ||
						(fromDir == 1 && hasConnection(i, j, 4))) {
						return true;
					}
				}
				break;
		}
		return false;
	}
	
	/**
	 * Arguments are column then row, the reverse of canMove's order.
	 */
	public final boolean isExit(final int column, final int row) {
		return column == exitColumn && row == exitRow;
	}

	/**
	 * Format is width, exitRow, exitColumn, then row,column,value triples; "3,2,1,0,0,2" gives a
	 * 3-wide board with a horizontal piece at (0,0). A trailing partial triple throws.
	 */
	public static Board fromString(String boardConfig) {
		String[] fields = boardConfig.split("\\,");
		int[] numbers = new int[fields.length];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = Integer.parseInt(fields[i]);
		}
	
		Board board = new Board(numbers[0], numbers[1], numbers[2]);
		for (int i = 3; i < numbers.length; i+=3) {
			board.cells[numbers[i]][numbers[i+1]] = numbers[i+2]; 
		}
		return board;
	}

}
