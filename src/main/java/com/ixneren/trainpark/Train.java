/*
 * A train on the track grid. row and column are the head cell, and directions holds carCount-1
 * steps that walk from the head to the tail cell, whose position is cached in endRow and
 * endColumn. pushHead advances the head and pushTail extends the tail; each shifts the step list
 * by one and refreshes the cached end.
 */
package com.ixneren.trainpark;

public final class Train {
	int carCount;
	CarType[] cars;
	int headDirection;
	int tailDirection;
	int row;
	int column;
	int[] directions;
	int endRow, endColumn;

	private Train(final int carCount) {
		this.carCount = carCount;
		cars = new CarType[carCount];
		directions = new int[carCount - 1];
	}
	
	/**
	 * Example: head (2,1) with directions {1}. pushHead(0) puts the head at (2,2), directions
	 * stays {1}, and the end moves to (2,1).
	 */
	public final void pushHead(final int dir) {
		row += Directions.rowOffsets[dir];
		column += Directions.columnOffsets[dir];
	
		headDirection = dir;
		
		for (int i = directions.length - 1; i > 0; i--) {
			directions[i] = directions[i-1];
		}
		directions[0] = Directions.opposite[dir];
		
		tailDirection = directions[directions.length - 1];
		
		updateEnd();
	}
	
	public final void pushTail(final int dir) {
		
		// The head moves onto the first step's cell, so the list drops its first step and gains
		// dir at the end.
		row += Directions.rowOffsets[directions[0]];
		column += Directions.columnOffsets[directions[0]];
		
		tailDirection = dir;
		
		for (int i = 0; i < directions.length - 1; i++) {
			directions[i] = directions[i+1];
		}
		directions[directions.length-1] = dir;
		
		headDirection = Directions.opposite[directions[0]];
		
		updateEnd();
	}
	
	
	private void updateEnd() {
		endRow = row;
		endColumn = column;
		for (int i=0; i < directions.length; i++) {
			int od = directions[i];
			endRow += Directions.rowOffsets[od];
			endColumn += Directions.columnOffsets[od];
		}
	}

	public final Train copy() {
		final Train copy = new Train(carCount);
		copy.row = row;
		copy.column = column;
		copy.endRow = endRow;
		copy.endColumn = endColumn;
		copy.headDirection = headDirection;
		copy.tailDirection = tailDirection;
		for (int i = 0; i < directions.length; i++) {
			copy.directions[i] = directions[i];
		}
		
		for (int i = 0; i < cars.length; i++) {
			copy.cars[i] = cars[i];
		}
		return copy;
	}

	/**
	 * Format is carCount, that many car ids, head row, column, then carCount-1 steps.
	 * "2,0,1,3,4,1" gives LOCOMOTIVE_A and TAIL_A, head (3,4), heading 0 and end (3,3). At least
	 * two cars are needed, since directions[0] is read.
	 */
	public static Train parse(final String trainConfig) {
		String[] fields = trainConfig.split("\\,");
		int[] numbers = new int[fields.length];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = Integer.parseInt(fields[i]);
		}
		
		Train train = new Train(numbers[0]);
		int nextIndex = 1;
		for (int i = 0; i < train.carCount; i++) {
			train.cars[i] = CarType.fromId(numbers[nextIndex++]);
		}

		int row = numbers[nextIndex++];
		int column = numbers[nextIndex++];
		int[] directions = new int[train.directions.length];
		for (int i = 0; i < directions.length; i++) {
			directions[i] = numbers[nextIndex++];
		}
		
		train.row = row;
		train.column = column;
		
		for (int i = 0; i < directions.length; i++) {
			train.directions[i] = directions[i];
		}
		train.headDirection = Directions.opposite[directions[0]];
		train.tailDirection = directions[directions.length - 1];
	
		train.updateEnd();
		return train;
	}

}
