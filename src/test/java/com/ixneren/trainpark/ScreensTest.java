/*
 * Opens the level list, options, feedback and buy screens the way the game does, and checks what
 * they show, save and hand back. Most tests start the game activity, tap a strip icon, take the
 * matching started intent and build the screen from it. They then feed its result back to the game
 * or read the log. Singletons are dropped before each test, and again partway through, to show
 * that a value reached storage.
 */
package com.ixneren.trainpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.IconStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  Context context;

  @Before
  public void newProcess() {
    TestSupport.newProcess();
    context = RuntimeEnvironment.getApplication();
  }

  /** The next screen the activity started for the given class, skipping others (such as tips). */
  static Intent started(Activity activity, Class<?> screen) {
    Intent intent;
    // Pops intents until one names the wanted class; every skipped intent is lost, and null means
    // the queue ran out first.
    do {
      intent = shadowOf(activity).getNextStartedActivity();
    } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
    return intent;
  }

  static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  @Test
  public void levelListShowsEveryLevelAndLoadsTheTappedOneInTheGame() {
    // Best distances are set before the game starts, so the list built later reads them.
    GameSettings settings = GameSettings.getInstance(context);
    settings.bestDistances.put("2", 4); // level 2 takes 4 moves: star
    settings.bestDistances.put("5", 9); // level 5 takes 8 moves: plain badge
    TrainParkActivity game = Robolectric.buildActivity(TrainParkActivity.class).setup().get();
    ((IconStrip) game.findViewById(R.id.icons_strip)).getChildAt(2).performClick();
    Intent open = started(game, LevelListActivity.class);

    // This first list screen only shows that close finishes it; a second one, built from the same
    // intent, is inspected below.
    LevelListActivity closed = Robolectric.buildActivity(LevelListActivity.class, open).setup().get();
    closed.findViewById(R.id.close).performClick();
    assertTrue(closed.isFinishing());

    LevelListActivity list = Robolectric.buildActivity(LevelListActivity.class, open).setup().get();
    ListView listView = list.getListView();
    int easy = R.string.easy, medium = R.string.medium, hard = R.string.hard;
    // One entry per listed level, in list order: three easy, two medium, three hard.
    int[] kinds = {easy, easy, easy, medium, medium, hard, hard, hard};
    // A 0 means no badge: row 1 is level 2 with the star, row 4 is level 5 with the plain badge,
    // and the others have no best distance.
    int[] badges = {0, R.drawable.level_badge_done_star, 0, 0, R.drawable.level_badge_done, 0, 0, 0};
    assertEquals(8, listView.getAdapter().getCount());
    for (int i = 0; i < 8; i++) {
      View row = listView.getAdapter().getView(i, null, listView);
      assertEquals(String.valueOf(i + 1), text(row, R.id.name));
      assertEquals(list.getString(kinds[i]), text(row, R.id.difficulty));
      ImageView badge = row.findViewById(R.id.badge);
      if (badges[i] == 0) {
        assertEquals("row " + i, View.INVISIBLE, badge.getVisibility());
      } else {
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The shadow records which drawable resource the image was created from.
        assertEquals(badges[i], shadowOf(badge.getDrawable()).getCreatedFromResId());
      }
    }

    View row = listView.getAdapter().getView(4, null, listView);
    // Tapping the fifth row, level 5, closes the list with RESULT_OK and the level's name in extra
    // l; handing that result to the game loads it.
    listView.performItemClick(row, 4, listView.getAdapter().getItemId(4));
    assertTrue(list.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    Intent result = shadowOf(list).getResultIntent();
    assertEquals("5", result.getStringExtra("l"));

    shadowOf(game).receiveResult(open, Activity.RESULT_OK, result);
    assertEquals("5", ((GameView) game.findViewById(R.id.game_view)).currentLevel.name);
  }

  /** The settings as a new process reads them back from storage. */
  GameSettings reread() {
    // getInstance must now build the settings anew, so a value checked afterwards has to have been
    // written to storage, not just kept in memory.
    TestSupport.newProcess();
    return GameSettings.getInstance(context);
  }

  @Test
  public void optionsShowAndSaveEachBoxAndMusicFollowsItsBox() {
    Uri music = Uri.parse("android.resource://com.ixneren.trainpark/" + R.raw.banana_moonshine);
    // Robolectric's media player only prepares sources it has media info for; this registers the
    // music resource as 2000 ms long, with no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, music), new ShadowMediaPlayer.MediaInfo(2000, 0));
    GameSettings settings = GameSettings.getInstance(context);
    // These are set in memory before the game starts, so the options screen shows music and steam
    // unchecked while sound, left alone, is checked.
    settings.musicOn = false;
    settings.showSteam = false;
    TrainParkActivity game = Robolectric.buildActivity(TrainParkActivity.class).setup().get();
    ((IconStrip) game.findViewById(R.id.icons_strip)).getChildAt(3).performClick();
    SettingsActivity options =
        Robolectric.buildActivity(SettingsActivity.class, started(game, SettingsActivity.class)).setup().get();

    CheckBox musicBox = options.findViewById(R.id.play_music);
    CheckBox soundBox = options.findViewById(R.id.play_sound_effects);
    CheckBox steamBox = options.findViewById(R.id.show_steam);
    assertFalse(musicBox.isChecked());
    assertTrue(soundBox.isChecked());
    assertFalse(steamBox.isChecked());
    // The player is private, so it is read by reflection, and this same object is checked after
    // each click.
    MediaPlayer player = ReflectionHelpers.getField(BackgroundMusic.getInstance(context), "player");
    assertFalse(player.isPlaying());

    // Each box acts and saves at once: music starts playing and the reread settings already show
    // it on.
    musicBox.performClick();
    assertTrue(player.isPlaying());
    assertTrue(reread().musicOn);
    soundBox.performClick();
    assertFalse(reread().soundOn);
    steamBox.performClick();
    assertTrue(reread().showSteam);
    musicBox.performClick();
    assertFalse(player.isPlaying());
    assertFalse(reread().musicOn);

    options.findViewById(R.id.feedback).performClick();
    assertEquals(FeedbackActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    assertTrue(options.isFinishing());
  }

  @Test
  public void feedbackLoveLeadsToTheStorePageOrLater() {
    FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    // The love section stays hidden until the love choice is tapped.
    View love = feedback.findViewById(R.id.feedback_section_love);
    assertEquals(View.GONE, love.getVisibility());
    feedback.findViewById(R.id.feedback_love).performClick();
    assertEquals(View.VISIBLE, love.getVisibility());

    feedback.findViewById(R.id.feedback_rate).performClick();
    Intent store = shadowOf(feedback).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // The store link carries the app's package name; rating leaves the screen open, while later
    // closes it.
    assertEquals(Uri.parse("market://details?id=com.ixneren.trainpark"), store.getData());
    assertFalse(feedback.isFinishing());

    feedback.findViewById(R.id.feedback_later).performClick();
    assertTrue(feedback.isFinishing());
  }

  /** Chooses a kind of message on a new feedback screen, types it, and sends it. */
  void sendFeedback(int choice, int title, String message, boolean withEmail) {
    FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    feedback.findViewById(choice).performClick();
    // Each kind of message swaps in its own title above the text box.
    assertEquals(feedback.getString(title), text(feedback.getWindow().getDecorView(), R.id.feedback_message_title));
    ((EditText) feedback.findViewById(R.id.feedback_message)).setText(message);
    if (withEmail) {
      // Checking this box adds the player's account address to the report.
      feedback.findViewById(R.id.feedback_include_email).performClick();
    }
    feedback.findViewById(R.id.feedback_send).performClick();
    assertEquals(feedback.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    assertTrue(feedback.isFinishing());
  }

  @Test
  public void feedbackBugWithEmailAndIdeaWithoutReachTheServer() throws Exception {
    // Every post is answered with ok and its body kept; try-with-resources stops the server even
    // when an assert fails.
    try (TestSupport.LocalServer server = new TestSupport.LocalServer("ok")) {
      ErrorReporter.init(context, server.url());
      // A Google account on the device gives the report an address to include.
      shadowOf(AccountManager.get(context)).addAccount(new Account("player@example.com", "com.google"));

      sendFeedback(R.id.feedback_bug, R.string.what_is_wrong, "Trains overlap on level 3", true);
      // The post may arrive from another thread; poll waits up to ten seconds, and the server has
      // already URL-decoded the body.
      String bug = server.received.poll(10, TimeUnit.SECONDS);
      assertTrue(bug, bug.contains("bug: Trains overlap on level 3"));
      assertTrue(bug, bug.contains("player@example.com"));

      sendFeedback(R.id.feedback_idea, R.string.what_is_your_idea, "More bonus levels", false);
      String idea = server.received.poll(10, TimeUnit.SECONDS);
      assertTrue(idea, idea.contains("idea: More bonus levels"));
      assertFalse(idea, idea.contains("player@example.com"));
    }
  }

  @Test
  public void buyClosesCancelledOrBuysAndLogsBothEvents() {
    Intent offer = new Intent(context, BuyActivity.class);
    // Both screens are built from the same plain intent; the first is closed without buying.
    BuyActivity closed = Robolectric.buildActivity(BuyActivity.class, offer).setup().get();
    closed.findViewById(R.id.close).performClick();
    assertTrue(closed.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

    BuyActivity bought = Robolectric.buildActivity(BuyActivity.class, offer).setup().get();
    bought.findViewById(R.id.buy).performClick();
    assertTrue(bought.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(bought).getResultCode());
    assertTrue(shadowOf(bought).getResultIntent().getBooleanExtra("WTP", false));

    List<String> events = new ArrayList<String>();
    for (String message : TestSupport.logged("FlurryAgent")) {
      if (message.startsWith("event ")) {
        // The second word of an event line is its name, which drops the parameters and any
        // no-session suffix.
        events.add(message.split(" ")[1]);
      }
    }
    // Each of the two buy screens logs its creation; only the buy tap adds an event, and closing
    // adds none.
    assertEquals(Arrays.asList("buy_dialog_created", "buy_dialog_created", "buy_clicked"), events);
  }
}
