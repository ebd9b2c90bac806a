/*
 * Subclasses supply the URL. refresh opens it through HttpUtils, parses it line by line and writes
 * through one editor that is committed at the end, so the preferences field must be set before
 * refresh runs.
 */
package com.ixneren.common.android;

import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Copies name=value lines from a remote text file into the preferences.
 */
public abstract class RemotePrefsRefresher {
  public SharedPreferences preferences;

  /** The URL of the remote file. */
  public abstract String getValue();

  /** The preference key that a remote value is stored under. */
  public static String prefKey(String name) {
    // The prefix keeps remote values apart from other keys; "A" is stored as "remote_A".
    return "remote_" + name;
  }

  /** Reads the file and stores each name=value line under prefKey(name); other lines are skipped. */
  public final void refresh() throws IOException {
    InputStream in = HttpUtils.openUrlStream(getValue());
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
      SharedPreferences.Editor editor = preferences.edit();
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        int k = line.indexOf('=');
        // k > 0 needs a non-empty name before the first '=': "A=1" stores 1, "=x" and "not a pair"
        // are skipped, and "B=c=d" stores "c=d".
        if (k > 0) {
          editor.putString(prefKey(line.substring(0, k).trim()), line.substring(k + 1).trim());
        }
      }
      // If reading throws, commit is never reached, so nothing from this read is stored; the
      // stream is closed either way.
      editor.commit();
    } finally {
      in.close();
    }
  }
}
