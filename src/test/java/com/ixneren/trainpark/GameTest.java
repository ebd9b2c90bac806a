/*
 * Drives the real game activity under Robolectric through moves, crashes, undo, restart, tips, the
 * end-of-level round trip, rotation and interstitials. Each test drops the singletons and sets up
 * a fresh activity. Helpers read the view's private trains and distance by reflection and pop the
 * intents the activity started. A drag only starts a move, and the move takes effect as frames are
 * drawn, so most checks come after frame or settle.
 */
package com.ixneren.trainpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
  ActivityController<TrainParkActivity> controller;
  TrainParkActivity activity;

  @Before
  public void startGame() {
    // Without this, the settings and music singletons would carry state, such as a best distance,
    // from an earlier test into this one.
    TestSupport.newProcess();
    // setup() takes the activity through create, start and resume, so level 1 is loaded and its
    // tip intent already queued before any test body runs.
    controller = Robolectric.buildActivity(TrainParkActivity.class).setup();
    activity = controller.get();
  }

  GameView view() {
    return (GameView) activity.findViewById(R.id.game_view);
  }

  Train train(int index) {
    ArrayList<Train> trains = ReflectionHelpers.getField(view(), "trains");
    return trains.get(index);
  }

  int distance() {
    return ReflectionHelpers.<Integer>getField(view(), "distance");
  }

  Intent nextStarted() {
    // Each call consumes one started intent and returns null once none is left, so a call never
    // sees the same intent twice.
    return shadowOf(activity).getNextStartedActivity();
  }

  /**
   * The strip's children in the order the tests use them: 0 undo, 1 restart, 2 level list, 3
   * settings.
   */
  void tapToolbar(int index) {
    ((android.view.ViewGroup) activity.findViewById(R.id.icons_strip)).getChildAt(index).performClick();
  }

  /** Solves level 1 (the head drives two cells south into the exit) and returns the end-of-level intent. */
  Intent solveLevelOne() {
    // Discards the first-level tip queued at start, so the intent returned at the end is the
    // end-of-level one.
    nextStarted();
    TestSupport.drag(view(), 2, 1, 1, 0);
    // The first move must finish animating before the second drag, which grabs the head on row 3,
    // where the first move left it.
    TestSupport.frame(view());
    TestSupport.drag(view(), 3, 1, 1, 0);
    TestSupport.settle(view());
    return nextStarted();
  }

  /** Opens the end-of-level screen as the game starts it. */
  EndOfLevelActivity endOfLevel(Intent intent) {
    return Robolectric.buildActivity(EndOfLevelActivity.class, intent).setup().get();
  }

  void returnToGame(Intent request, Activity screen) {
    shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
  }

  @Test
  public void startShowsSavedLevelAndFirstTipOnce() {
    assertEquals("1", view().currentLevel.name);
    assertEquals(3, train(0).carCount);
    Intent tip = nextStarted();
    assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
    assertEquals(activity.getString(R.string.tip_first), tip.getStringExtra("tt"));

    view().setLevel("2");
    assertNull(nextStarted());
  }

  @Test
  public void dragMovesTheGrabbedEndOneCellAndCountsOneMove() {
    TestSupport.drag(view(), 2, 1, 1, 0);
    // Right after the drag the head is still on row 2; the move is applied only when a frame is
    // drawn.
    assertEquals(2, train(0).row);
    TestSupport.frame(view());
    assertEquals(3, train(0).row);
    assertEquals(1, train(0).endRow);
    assertEquals(1, distance());
  }

  @Test
  public void dragAgainstTheRailsStops() {
    TestSupport.drag(view(), 2, 1, 0, 1);
    // A move the rails forbid is refused at once: no animation starts and nothing is counted.
    assertFalse(view().moving);
    TestSupport.settle(view());
    assertEquals(1, train(0).column);
    assertEquals(0, distance());
  }

  @Test
  public void dragIntoAnotherTrainCrashesAndBacksOut() {
    view().setLevel("3");
    TestSupport.drag(view(), 2, 2, 1, 0);
    // Unlike a rail refusal, hitting a train does start a move, which then plays back to where it
    // began.
    assertTrue(view().moving);
    TestSupport.settle(view());
    assertEquals(2, train(0).row);
    assertEquals(0, train(0).endRow);
    assertEquals(0, distance());
    assertTrue(view().moveHistory.isEmpty());
  }

  @Test
  public void solvingSavesBestDistanceAndOpensEndOfLevel() {
    Intent end = solveLevelOne();
    assertEquals(EndOfLevelActivity.class.getName(), end.getComponent().getClassName());
    assertEquals("1", end.getStringExtra("l"));
    assertEquals(2, end.getIntExtra("d", -1));
    assertEquals(Integer.valueOf(2), GameSettings.getInstance(activity).bestDistances.get("1"));
    // The exact text, with no no-session suffix from the Flurry stub, shows that a session is open
    // when the level is solved; p0 carries the level name.
    assertTrue(TestSupport.logged("FlurryAgent").contains("event level_solved {p0=1}"));

    EndOfLevelActivity screen = endOfLevel(end);
    assertEquals(activity.getString(R.string.level_cleared, "1"),
        ((android.widget.TextView) screen.findViewById(R.id.level_cleared)).getText().toString());
    assertEquals(activity.getString(R.string.level_distance, 2),
        ((android.widget.TextView) screen.findViewById(R.id.level_distance)).getText().toString());
    // The badge shows for the 2-move result and hides when the same intent claims 3 moves.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.optimal_badge).getVisibility());
    end.putExtra("d", 3);
    assertEquals(View.GONE, endOfLevel(end).findViewById(R.id.optimal_badge).getVisibility());
  }

  @Test
  public void endOfLevelButtonsLoadTheNextOrSameLevelOrTheList() {
    Intent end = solveLevelOne();
    EndOfLevelActivity screen = endOfLevel(end);
    screen.findViewById(R.id.next).performClick();
    returnToGame(end, screen);
    assertEquals("2", view().currentLevel.name);
    assertEquals(0, distance());

    screen = endOfLevel(end);
    screen.findViewById(R.id.restart).performClick();
    returnToGame(end, screen);
    assertEquals("1", view().currentLevel.name);
    assertFalse(view().solved);

    screen = endOfLevel(end);
    screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("l"));

    screen = endOfLevel(end);
    screen.findViewById(R.id.select_level).performClick();
    returnToGame(end, screen);
    assertEquals(LevelListActivity.class.getName(), nextStarted().getComponent().getClassName());

    // Level 6 is the last of the six levels RulesTest counts without the extra ones; Next from it
    // ends with RESULT_CANCELED.
    end.putExtra("l", "6");
    screen = endOfLevel(end);
    screen.findViewById(R.id.next).performClick();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
  }

  @Test
  public void undoTakesBackTheLastMove() {
    TestSupport.drag(view(), 2, 1, 1, 0);
    TestSupport.frame(view());
    tapToolbar(0);
    TestSupport.settle(view());
    assertEquals(2, train(0).row);
    assertEquals(0, distance());
  }

  @Test
  public void restartRewindsAllMovesAndReloadsASolvedLevel() {
    view().setLevel("3");
    // In level 3, the end of the second train grabbed at row 3, column 3 is dragged one column on,
    // then again from column 4, ending at column 5.
    TestSupport.drag(view(), 3, 3, 0, 1);
    TestSupport.frame(view());
    TestSupport.drag(view(), 3, 4, 0, 1);
    TestSupport.frame(view());
    assertEquals(5, train(1).column);
    // Restart plays every move backwards; once the frames settle, reversed is false again and the
    // counter is back to zero.
    tapToolbar(1);
    TestSupport.settle(view());
    assertEquals(3, train(1).column);
    assertEquals(0, distance());
    assertFalse(view().reversed);

    view().setLevel("1");
    // On a solved level restart reloads at once: no frames are drawn, yet the train is already
    // back on row 2.
    solveLevelOne();
    tapToolbar(1);
    assertFalse(view().solved);
    assertEquals(2, train(0).row);
  }

  @Test
  public void multiTrainTipOpensOnceOnTheFirstLevelWithMoreTrains() {
    nextStarted();
    // Level 2 opens no tip, level 3 opens the multi-train tip, and level 4 does not open it a
    // second time.
    view().setLevel("2");
    assertNull(nextStarted());
    view().setLevel("3");
    assertEquals(activity.getString(R.string.tip_multi_trains), nextStarted().getStringExtra("tt"));
    view().setLevel("4");
    assertNull(nextStarted());
  }

  @Test
  public void rotationAndSavedStateKeepTheMoves() {
    TestSupport.drag(view(), 2, 1, 1, 0);
    TestSupport.frame(view());
    View oldUndo = ((android.view.ViewGroup) activity.findViewById(R.id.icons_strip)).getChildAt(0);
    Configuration landscape = new Configuration(activity.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(landscape);
    // After the change, the button fetched before it no longer starts an undo: nothing moves and
    // the earlier move still counts.
    oldUndo.performClick();
    assertFalse(view().moving);
    assertEquals(3, train(0).row);
    assertEquals(1, distance());

    // recreate() builds a new activity from saved state, so the field must be refreshed; the move
    // survives that as well.
    activity = controller.recreate().get();
    assertEquals(3, train(0).row);
    assertEquals(1, distance());
  }

  @Test
  public void interstitialsShowOnOddLevelsFromFiveAndOnBackUnlessAdsRemoved() {
    Intent end = solveLevelOne();
    // Of the levels ended here (1, 4 and 5) only level 5 is odd and at least five, so the log
    // holds one level interstitial.
    for (String level : new String[] {"4", "5"}) {
      EndOfLevelActivity screen = endOfLevel(new Intent(end).putExtra("l", level));
      screen.findViewById(R.id.restart).performClick();
      returnToGame(end, screen);
    }
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    ArrayList<String> shown = TestSupport.logged("PublisherIQ");
    // Load messages are dropped; the interstitial stub logs show only for an ad it has loaded.
    shown.removeIf(message -> !message.startsWith("show"));
    assertEquals("[show YOUR_LEVEL_INTERSTITIAL_ID, show YOUR_EXIT_INTERSTITIAL_ID]", shown.toString());

    ShadowLog.clear();
    // The singleton is not dropped here, so the new activity below reads the same settings with
    // ads removed.
    GameSettings.getInstance(activity).adsRemoved = true;
    TrainParkActivity paid = Robolectric.buildActivity(TrainParkActivity.class).setup().get();
    paid.onBackPressed();
    assertTrue(paid.isFinishing());
    assertFalse(TestSupport.logged("PublisherIQ").contains("show YOUR_EXIT_INTERSTITIAL_ID"));
  }
}
