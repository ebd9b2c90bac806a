/*
 * Robolectric tests that start a fresh application before each test and check how it wires in the
 * common library. They cover the tracker and remote-preference holders, stored settings surviving
 * a restart, stored text that doesn't read back, bitmap scaling, the remote-preferences thread,
 * the crash reporter's post and filter, and the install id file.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.ixneren.common.IoUtils;
import com.ixneren.common.android.preferences.CachedPreferences;
import com.ixneren.common.android.preferences.PreferencesProvider;
import com.ixneren.trainpark.Application;
import com.ixneren.trainpark.GameSettings;
import com.ixneren.trainpark.R;
import com.ixneren.trainpark.SessionTracker;
import com.ixneren.trainpark.TestSupport;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The common library as com.ixneren.trainpark.Application joins it. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
  Application app;
  SharedPreferences prefs;

  @Before
  public void newProcess() {
    // Each test starts from TestSupport.newProcess, then takes the application and its default
    // preferences, the store that RemotePrefsHolder.refresher is expected to use.
    TestSupport.newProcess();
    app = Application.getInstance();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
  }

  /** Waits up to 5 s for an AppLog error under tag whose message contains text. */
  static ShadowLog.LogItem awaitLog(String tag, String text) throws InterruptedException {
    // 50 rounds of 100 ms make up the limit; the log is polled because the refresh and report
    // threads write to it from other threads.
    for (int i = 0; i < 50; i++) {
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
        if (item.msg.contains(text)) {
          return item;
        }
      }
      Thread.sleep(100);
    }
    return null;
  }

  @Test
  public void startJoinsTrackerCapabilityRemotePrefsAndFont() throws Exception {
    assertTrue(ActivityTrackerHolder.tracker instanceof SessionTracker);
    assertTrue(CapabilityHolder.getInstance() instanceof SettingsHolderCapability);
    // With no capability available, no crash handler is installed, so the default handler must not
    // be a CrashReporter.
    assertFalse(CapabilityHolder.getInstance().isAvailable());
    assertNull(CrashHandlerHolder.handler);
    assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
    String url = "http://s3.amazonaws.com/example-remoteprefs/trainpark";
    assertEquals(url, RemotePrefsHolder.refresher.getValue());
    assertSame(prefs, RemotePrefsHolder.refresher.preferences);
    // The refresh started by the application is expected to fail, with its throwable logged rather
    // than thrown.
    ShadowLog.LogItem failed = awaitLog("RemotePrefsRefresher", "refresh from " + url + " failed");
    assertNotNull("RemotePrefsRefresh logged no failure", failed);
    assertNotNull(failed.throwable);
    // Reflection checks that the application loaded a font into its private typeface field.
    assertNotNull(ReflectionHelpers.getField(app, "typeface"));
  }

  @Test
  public void gameSettingsSaveObfuscatedAndReadBackAfterRestart() {
    GameSettings settings = GameSettings.getInstance(app);
    ReflectionHelpers.setField(settings, "currentLevel", "12");
    ReflectionHelpers.setField(settings, "musicOn", false);
    ReflectionHelpers.setField(settings, "adsRemoved", true);
    ReflectionHelpers.<HashMap<String, Integer>>getField(settings, "bestDistances").put("12", 3);
    settings.save();

    // Only exact matches are rejected, so this checks that no saved field is stored as its plain
    // text.
    for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
      String raw = String.valueOf(e.getValue());
      for (String plain : new String[] {"12", "true", "false", "12:3"}) {
        assertNotEquals(e.getKey() + " holds plain text", plain, raw);
      }
    }

    // After a second newProcess, getInstance must build a new object that reloads from the stored
    // text; soundOn was never changed, so it must read back as true.
    TestSupport.newProcess();
    GameSettings read = GameSettings.getInstance(app);
    assertNotSame(settings, read);
    assertEquals("12", ReflectionHelpers.getField(read, "currentLevel"));
    assertEquals(false, ReflectionHelpers.getField(read, "musicOn"));
    assertEquals(true, ReflectionHelpers.getField(read, "soundOn"));
    assertEquals(true, ReflectionHelpers.getField(read, "adsRemoved"));
    assertEquals(Integer.valueOf(3), ReflectionHelpers.<Map<String, Integer>>getField(read, "bestDistances").get("12"));
  }

  @Test
  public void storedValueThatDoesNotReadBackGivesDefault() {
    CachedPreferences cached = PreferencesProvider.getPreferences(app);
    cached.putString("crl", "12");
    cached.putBoolean("ms", false);
    cached.commit();
    String raw = prefs.getString("crl", null);
    // The plain text fits in one cipher block, so changing the first Base64 character garbles it;
    // the padding check or the prefix check then fails, and getString returns the default "1".
    char flipped = raw.charAt(0) == 'A' ? 'B' : 'A';
    // Copying the stored text of ms under se tests the key check: it decrypts but carries the
    // prefix for ms, so se reads as its default true while ms still reads false.
    prefs.edit().putString("crl", flipped + raw.substring(1))
        .putString("se", prefs.getString("ms", null)).commit();

    cached = PreferencesProvider.getPreferences(app);
    assertEquals("1", cached.getString("crl", "1"));
    assertTrue(cached.getBoolean("se", true));
    assertFalse(cached.getBoolean("ms", true));
  }

  @Test
  public void scaleToWidthKeepsAtLeastOnePixelOfHeight() {
    // tail_a is 120 x 110: one pixel wide, its height would truncate to zero.
    Bitmap scaled = BitmapUtils.scaleToWidth(app.getResources(), R.drawable.tail_a, 1);
    assertEquals(1, scaled.getWidth());
    assertEquals(1, scaled.getHeight());
  }

  @Test
  public void remotePrefsStorePairsAndOnlyLogUnreachableServer() throws Exception {
    // The body holds two pairs and one line without '=', to check both storing and skipping.
    try (TestSupport.LocalServer server = new TestSupport.LocalServer("A=1\nEXCEPTION_FILTER_RE=Boom\nnot a pair\n")) {
      ConstantRemotePrefsRefresher refresher = new ConstantRemotePrefsRefresher(server.url());
      refresher.preferences = prefs;
      Thread thread = new RemotePrefsRefreshThread(refresher, "t");
      thread.start();
      // join has a timeout, so a hung thread can't block the test; the asserts that follow would
      // then fail.
      thread.join(10000);
    }
    assertEquals("1", prefs.getString(RemotePrefsRefresher.prefKey("A"), null));
    assertEquals("Boom", prefs.getString(RemotePrefsRefresher.prefKey("EXCEPTION_FILTER_RE"), null));
    assertFalse(prefs.contains(RemotePrefsRefresher.prefKey("not a pair")));

    int port;
    // The port comes from a socket that is closed straight away, so nothing is listening on it
    // when the refresher connects.
    try (ServerSocket closed = new ServerSocket(0)) {
      port = closed.getLocalPort();
    }
    ConstantRemotePrefsRefresher refresher = new ConstantRemotePrefsRefresher("http://127.0.0.1:" + port + "/");
    refresher.preferences = prefs;
    final BlockingQueue<Throwable> thrown = new LinkedBlockingQueue<Throwable>();
    Thread thread = new RemotePrefsRefreshThread(refresher, "t");
    // The handler collects anything that escapes run; the queue must stay empty because the thread
    // only logs failures.
    thread.setUncaughtExceptionHandler((t, e) -> thrown.add(e));
    thread.start();
    thread.join(10000);
    assertTrue(thrown.isEmpty());
    assertNotNull(awaitLog("RemotePrefsRefresher", "refresh from " + refresher.getValue() + " failed"));
  }

  @Test
  public void crashReporterPostsStackTraceUnlessFiltered() throws Exception {
    Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
    final BlockingQueue<Throwable> passedOn = new LinkedBlockingQueue<Throwable>();
    // A capturing default handler shows whether CrashReporter passes the crash on after handling
    // it.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
    try (TestSupport.LocalServer server = new TestSupport.LocalServer("ok")) {
      CrashReporter reporter = new CrashReporter(app, server.url());
      reporter.killProcess = false;
      Throwable crash = new IllegalStateException("Boom in the park");

      // The static isHandlingCrash is reset to false before each call, so both calls start from
      // the same state.
      ReflectionHelpers.setStaticField(CrashReporter.class, "isHandlingCrash", false);
      reporter.uncaughtException(Thread.currentThread(), crash);
      assertSame(crash, passedOn.poll(10, TimeUnit.SECONDS));
      String posted = server.received.poll();
      // The posted form's field t must begin with getAppInfo, as ErrorReporter builds it, and
      // carry the exception line and the first stack frame.
      assertTrue(posted, posted.startsWith("t=" + AppUtils.getAppInfo(app) + " "));
      assertTrue(posted, posted.contains("java.lang.IllegalStateException: Boom in the park\n\tat "));

      // A pattern matching the crash message, stored under the remote filter key, must stop the
      // post while the crash still reaches the earlier handler.
      RemotePrefsHolder.refresher.preferences.edit()
          .putString(RemotePrefsRefresher.prefKey("EXCEPTION_FILTER_RE"), "Boom.*park").commit();
      ReflectionHelpers.setStaticField(CrashReporter.class, "isHandlingCrash", false);
      reporter.uncaughtException(Thread.currentThread(), crash);
      assertSame(crash, passedOn.poll(10, TimeUnit.SECONDS));
      assertTrue(server.received.isEmpty());
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(old);
    }
  }

  @Test
  public void installIdIsWrittenOnceAndReadBackAfterRestart() throws Exception {
    // A write-sid thread left from application start is joined first, so it can't write the file
    // after it has been deleted.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t.getName().equals("write-sid")) {
        t.join(5000);
      }
    }
    File file = new File(IxnerenIdStore.getBackupPath());
    file.delete();
    ReflectionHelpers.setStaticField(IxnerenIdStore.class, "ixnerenId", null);

    String id = IxnerenIdStore.getIxnerenId();
    // The id must be 20 characters from the alphanumeric set, the form RandomStrings produces.
    assertTrue(id, id.matches("[A-Za-z0-9]{20}"));
    String written = null;
    // The file is written in the background, so the loop polls until it holds the id or five
    // seconds pass.
    for (int i = 0; i < 50 && !id.equals(written); i++) {
      Thread.sleep(100);
      written = file.exists() ? IoUtils.readFile(file.getPath()) : null;
    }
    assertEquals(id, written);

    // Clearing the cached static id makes getIxnerenId read it back from the file, which must give
    // the same id.
    ReflectionHelpers.setStaticField(IxnerenIdStore.class, "ixnerenId", null);
    assertEquals(id, IxnerenIdStore.getIxnerenId());
  }
}
