/*
 * Passes the preference key with each value in both directions, so an implementation can check on
 * the way back that the stored text belongs to that key.
 */
package com.ixneren.common.android.preferences;

/**
 * Turns preference values into stored text and back.
 */
public interface CacheStore {
  String obfuscate(String value, String key);

  /** Returns null when the stored text was not made by obfuscate for this key. */
  String unobfuscate(String stored, String key);
}
