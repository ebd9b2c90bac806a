/*
 * Checks the board's track rules and a train's head and tail moves directly, with no activity, on
 * a small board and a train parsed from strings.
 */
package com.ixneren.trainpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The board's and the trains' rules, which every move rests on. */
public class RulesTest {
  // 3 wide, exit below column 1 in band row 2: (0,0) east-west, (0,1) south-west curve, (1,1) north-south.
  private final Board board = Board.fromString("3,2,1,0,0,2,0,1,32,1,1,1");

  @Test
  public void curveTurnsOnlyBetweenItsTwoEnds() {
    // The pair 0,0 passes on the straight cell (0,0) but fails on the curve at (0,1), which
    // accepts only pairs that match its two ends.
    assertTrue(board.canMove(0, 0, 0, 0, false));
    assertTrue(board.canMove(0, 1, 0, 3, false));
    assertFalse(board.canMove(0, 1, 0, 0, false));
    assertTrue(board.canMove(1, 1, 2, 2, false));
    assertTrue(board.canMove(0, 1, 2, 1, false));
    assertFalse(board.canMove(0, 0, 1, 1, false));
  }

  @Test
  public void onlyTheFirstTrainMayEnterTheExitBand() {
    // The same move into the exit band fails with the last argument false and passes with it true.
    assertFalse(board.canMove(1, 1, 3, 3, false));
    assertTrue(board.canMove(1, 1, 3, 3, true));
    assertTrue(board.isExit(1, 2));
    assertFalse(board.isExit(2, 1));
  }

  @Test
  public void headAndTailMovesUndoEachOther() {
    // head (1,2), then (1,1), tail (0,1)
    Train train = Train.parse("3,0,2,1,1,2,1,2");
    assertEquals(0, train.endRow);
    assertEquals(1, train.endColumn);
    assertEquals(0, train.headDirection);

    // Pushing the head moves it from row 1 to row 2 while the tail takes the old middle cell
    // (1,1); pushing the tail then puts every car back, head direction included.
    train.pushHead(3);
    assertEquals(2, train.row);
    assertEquals(1, train.endRow);
    assertEquals(1, train.endColumn);

    train.pushTail(2);
    assertEquals(1, train.row);
    assertEquals(2, train.column);
    assertEquals(0, train.endRow);
    assertEquals(1, train.endColumn);
    assertEquals(0, train.headDirection);
  }

  @Test
  public void levelsAreListedOnceAndFoundByName() {
    assertEquals(6, LevelInfo.getLevels(false).size());
    assertEquals(8, LevelInfo.getLevels(true).size());
    assertEquals(6, LevelInfo.getLevels(true).indexOf(LevelInfo.findLevel("7")));
    assertNull(LevelInfo.findLevel("9"));
  }
}
