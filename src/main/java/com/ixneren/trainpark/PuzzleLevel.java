/*
 * Pairs a board with a list of trains.
 */
package com.ixneren.trainpark;

import java.util.ArrayList;

public final class PuzzleLevel {
	Board board;
	ArrayList<Train> states;

	public PuzzleLevel(Board board, ArrayList<Train> states) {
		this.board = board;
		this.states = states;
	}

	/**
	 * Copies each train via Train.copy, so moving the copies leaves states untouched.
	 */
	public final ArrayList<Train> copyStates() {
		ArrayList<Train> copy = new ArrayList<Train>(states.size());
		for (int i = 0; i < states.size(); i++) {
			copy.add(states.get(i).copy());
		}

		
		return copy;
	}
	
}
