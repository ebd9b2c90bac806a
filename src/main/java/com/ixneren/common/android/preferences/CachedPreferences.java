package com.ixneren.common.android.preferences;

import android.content.SharedPreferences;

/**
 * Shared preferences whose values are kept obfuscated by a CacheStore. Writes wait for commit.
 */
public final class CachedPreferences {
  private final SharedPreferences preferences;
  private final CacheStore store;
  private SharedPreferences.Editor editor;

  public CachedPreferences(SharedPreferences preferences, CacheStore store) {
    this.preferences = preferences;
    this.store = store;
  }

  /** A missing value, or one that doesn't read back, gives defValue. */
  public String getString(String key, String defValue) {
    String stored = preferences.getString(key, null);
    String value = stored == null ? null : store.unobfuscate(stored, key);
    return value == null ? defValue : value;
  }

  public boolean getBoolean(String key, boolean defValue) {
    String value = getString(key, null);
    // "true" gives true and "false" gives false; anything else, including a value that doesn't
    // read back, gives defValue.
    return "true".equals(value) || (!"false".equals(value) && defValue);
  }

  public void putString(String key, String value) {
    if (editor == null) {
      editor = preferences.edit();
    }
    editor.putString(key, store.obfuscate(value, key));
  }

  public void putBoolean(String key, boolean value) {
    putString(key, String.valueOf(value));
  }

  public void commit() {
    if (editor != null) {
      // commit writes synchronously; the editor is dropped so that the next put starts a fresh
      // one.
      editor.commit();
      editor = null;
    }
  }
}
