/*
 * Helpers the game and screen tests share: dropping singletons, reading Robolectric's captured
 * log, moving the fake clock while drawing frames, sending synthetic drags, and a local HTTP
 * server. Frames are what drive the game: a drag only starts a move, and frame advances the shadow
 * clock and then draws so the view can finish it.
 */
package com.ixneren.trainpark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: a fresh game state, frames of the game view, drags, and a local HTTP server. */
public final class TestSupport {
  /** The process-wide singletons outlive a test in Robolectric's sandbox: drop them, as a new process would. */
  public static void newProcess() {
    ReflectionHelpers.setStaticField(GameSettings.class, "instance", null);
    ReflectionHelpers.setStaticField(BackgroundMusic.class, "instance", null);
  }

  /** The messages logged under tag, in order. */
  static ArrayList<String> logged(String tag) {
    ArrayList<String> messages = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  /** Lets the clock run on past any move animation and draws one frame, which ends the animation. */
  static void frame(View view) {
    ShadowSystemClock.advanceBy(Duration.ofMillis(300));
    // Bitmap.createBitmap rejects a zero size, so a view that was never measured still gets a 1 by
    // 1 bitmap to draw on.
    view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
  }

  /** Draws frames until no move animates. */
  static void settle(GameView view) {
    // Twenty frames advance the shadow clock by six seconds in all.
    for (int i = 0; i < 20; i++) {
      frame(view);
    }
  }

  /** Drags from the centre of cell (row, column) by the given cells, then lifts. */
  static void drag(GameView view, int row, int column, int rows, int columns) {
    int cell = ReflectionHelpers.getField(view, "cellSize");
    int x0 = ReflectionHelpers.getField(view, "boardX");
    int y0 = ReflectionHelpers.getField(view, "boardY");
    // With cellSize 100 and the board at (20, 50), row 2, column 1 gives x 170 and y 300, and a
    // one-row drag ends at y 400.
    float x = x0 + (column + 0.5f) * cell;
    float y = y0 + (row + 0.5f) * cell;
    long t = SystemClock.uptimeMillis();
    // All three events share one time stamp and go straight to onTouchEvent, not through the
    // view's dispatch.
    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + columns * cell, y + rows * cell, 0));
    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + columns * cell, y + rows * cell, 0));
  }

  /** A server on this machine that answers each request with body and queues what was posted, URL-decoded. */
  public static final class LocalServer implements AutoCloseable {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private final HttpServer server;

    public LocalServer(final String body) throws Exception {
      // Port 0 lets the system pick a free port, read back by url(); the handler runs on the
      // server's own thread, so tests wait on the queue.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream posted = new ByteArrayOutputStream();
        in.transferTo(posted);
        // Bodies are decoded as form data, so plus signs become spaces and tests can match plain
        // text.
        received.add(URLDecoder.decode(posted.toString(StandardCharsets.UTF_8.name()), "UTF-8"));
        byte[] answer = body.getBytes(StandardCharsets.UTF_8);
        // The declared length must equal the number of bytes written.
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(answer);
        }
      });
      server.start();
    }

    public String url() {
      return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
      // Stops at once, without waiting for exchanges still in progress.
      server.stop(0);
    }
  }
}
