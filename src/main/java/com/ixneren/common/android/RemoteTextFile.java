/*
 * Keeps a local copy of a text file fetched by URL, stored under the app's files directory with a
 * name derived from the URL. When no local copy exists, getContent downloads it synchronously.
 * Otherwise it returns the local copy and queues a background refresh on a pool of three threads
 * shared by every instance. The last-download time per name is kept in shared preferences and
 * passed to downloadIfNewer, which skips the fetch when the server's timestamp is older. Writes,
 * reads and invalidate synchronize on the instance.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.common.FileTimestamps;
import com.ixneren.common.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Handles reading and background caching of a remote file.
 */
public class RemoteTextFile {
    private static final String PREF_NAME = "RemoteTextFiles";
    /**
     * The preference key is this prefix plus name, for example name "x" gives "lastDownloaded_x".
     */
    private static final String PREF_LAST_DOWNLOADED_PREFIX = "lastDownloaded_";

    static final String TAG = RemoteTextFile.class.getSimpleName();
    final String name;
    private final String url;
    private final String localPath;
    private final long refreshIntervalMillis;
    private final Pattern magicPattern;
    private Context context;

    // 3 parallel downloads for the whole application.
    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    public RemoteTextFile(Context context, String url) {
        this(context, IoUtils.toSafeName(url), context.getFilesDir().getAbsolutePath(), url);
    }

  private RemoteTextFile(Context context, String name, String localFolder, String url) {
    this.context = context;
    this.name = name;
    // An interval of zero means any elapsed time at all starts a background refresh.
    this.refreshIntervalMillis = 0;
    this.url = url;
    this.localPath = IoUtils.joinPath(localFolder, name);
    magicPattern = null;

    // Creates the folder so later writes have a parent directory.
    new File(localFolder).mkdirs();
  }

  /**
   * Returns a cached copy of the file data, reading it from the network if not
   * available in the cache.
   * 
   * @return The file data
   */
  public final String getContent() throws IOException {
      AppLog.trace();
    AppUtils.init();
    if (!hasLocalFile()) {
      // With no local file, the timestamp check is skipped and the download runs on the caller's
      // thread, throwing IOException on failure.
      downloadIfNewer(0);
    } else {
        AppLog.trace();
      final long lastModified = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
          .getLong(PREF_LAST_DOWNLOADED_PREFIX + name, 0);
      // Example: a download 5000 ms ago gives 5000 > 0, so a refresh is queued, while the current
      // local copy is still returned below without waiting.
      if (System.currentTimeMillis() - lastModified > refreshIntervalMillis) {
        executor.submit(new Runnable() {
          @Override
          public void run() {
            try {
              downloadIfNewer(lastModified);
            } catch (IOException e) {
              // Background failures are only logged, and the existing local copy stays in use.
              AppLog.error(TAG, name + " failed: ", e);
            }
          }
        });
      }
    }

    // This lock is shared with saveContent and invalidate, so a read never overlaps this
    // instance's own write or delete.
    synchronized (this) {
      return IoUtils.readFile(localPath);
    }
  }

  /**
   * Forces the file to be downloaded again next time getContent is called.
   */
  public final synchronized void invalidate() {
    new File(localPath).delete();
    // With the file gone and the timestamp zero, the next getContent downloads synchronously.
    setLastDownloaded(0);
  }

  private boolean hasLocalFile() {
    File localFile = new File(localPath);
    return localFile.exists();
  }

  /** Download file if server version is newer. */
  private void downloadIfNewer(long sinceTime) throws IOException {
      AppLog.trace();
    if (hasLocalFile()) {
      long serverTime = FileTimestamps.getTimestamp(url);
      // Equal timestamps still download; for example sinceTime 1000 and serverTime 1000 fetch
      // again.
      if (serverTime < sinceTime) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        Date sinceDate = new Date(sinceTime);
        Date serverDate = new Date(serverTime);
        String message = String.format(
            "Not downloading unchanged file %s, our version from: %s, server version from: %s",
            IoUtils.toSafeName(url), sdf.format(sinceDate), sdf.format(serverDate));
        return;
      }
    }

    byte[] buffer = new byte[8192];
    String data;
    URLConnection urlConnection = new URL(url).openConnection();
    // Both timeouts are 15 seconds, so a stalled server fails instead of blocking a pool thread
    // indefinitely.
    urlConnection.setReadTimeout(15000);
    urlConnection.setConnectTimeout(15000);
    InputStream stream = urlConnection.getInputStream();
    data = IoUtils.readStream(stream, buffer);
    if (magicPattern != null && !magicPattern.matcher(data).matches()) {
      throw new IOException("Invalid file magic, expected: " + magicPattern.toString());
    }
    saveContent(data);
  }

  private synchronized void saveContent(String data) throws IOException {
    IoUtils.writeFile(localPath, data);
    // The timestamp is recorded only after the write succeeds; apply stores it asynchronously.
    setLastDownloaded(System.currentTimeMillis());
  }

  private void setLastDownloaded(long time) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        .edit();
    editor.putLong(PREF_LAST_DOWNLOADED_PREFIX + name, time);
    editor.apply();
  }
}
