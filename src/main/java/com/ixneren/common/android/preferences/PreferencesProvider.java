/*
 * Hands out CachedPreferences built on the app's shared preferences and one ActivityTracker store.
 * The store is created on the first call, holding the class lock, and is reused by every later
 * call even if the context differs.
 */
package com.ixneren.common.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixneren.common.StringUtils;
import com.ixneren.common.android.AppUtils;

public final class PreferencesProvider {
  
  private static CacheStore cachedStore;
  
  /**
   * A fixed 20-byte key passed to the store. The source string must yield at least 20 bytes, or
   * arraycopy throws during class initialization.
   */
  static final byte[] key = new byte[20];
  static {
    System.arraycopy("OBFUSCATION_KEY_PLACEHOLDER".getBytes(), 0, key, 0, 20);
  }

  /**
   * Returns the default preferences wrapped together with a single store
   * that is created on the first call and shared by all later calls.
   * 
   * @param context
   * @return The preferences
   */
  public static CachedPreferences getPreferences(Context context) {   
    return getOrCreatePreferences(context);
  }
  
  /**
   * Synchronized so that concurrent first calls still create only one store. A new
   * CachedPreferences wrapper is returned on every call.
   */
  private static synchronized CachedPreferences getOrCreatePreferences(Context context) {
    if (cachedStore == null) {
      String appKey = AppUtils.getAppKey(context);
      cachedStore = new ActivityTracker(key, context.getPackageName(), appKey);
    }
    
    SharedPreferences sharedPrefs = null; 
    if (StringUtils.isEmpty(null)) {  
      sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    } else {
      sharedPrefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE); 
    }
    return new CachedPreferences(sharedPrefs, cachedStore);
  }
}
