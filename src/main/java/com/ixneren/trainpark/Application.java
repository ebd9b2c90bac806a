/*
 * Process-wide startup. It records the singleton, sets up crash and error reporting, and builds a
 * settings state that supplies the activity tracker, capability and remote preferences URL. It
 * publishes these to static holders that the activities read. It then starts a remote preferences
 * refresh thread, records the first installed version, initializes ads and loads the shared
 * typeface.
 */
package com.ixneren.trainpark;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.common.StringUtils;
import com.ixneren.common.android.ActivityTrackerHolder;
import com.ixneren.common.android.AppUtils;
import com.ixneren.common.android.Capability;
import com.ixneren.common.android.CapabilityHolder;
import com.ixneren.common.android.CrashHandlerHolder;
import com.ixneren.common.android.ConstantRemotePrefsRefresher;
import com.ixneren.common.android.CrashReporter;
import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.RemotePrefsHolder;
import com.ixneren.common.android.RemotePrefsRefresher;
import com.ixneren.common.android.RemotePrefsRefreshThread;
import com.ixneren.common.android.IxnerenIdStore;
import com.ixneren.common.android.SettingState;
import com.ixneren.common.android.SettingsHolder;
import com.ixneren.common.android.SettingsHolderCapability;

import io.fabric.sdk.android.Fabric;

public class Application extends android.app.Application {
  private static Application instance;
  
  /**
   * Loaded once in onCreate and read by EndOfLevelActivity and TipActivity through getInstance().
   */
  Typeface typeface;
  
  @Override
  public void onCreate() {
    super.onCreate();
    // Set first so that getInstance works for everything started later in this method and for
    // every activity.
    instance = this;
    Fabric.with(this, new Crashlytics());
    com.publisheriq.d.a(this, "YOUR_PUBLISHERIQ_APP_ID");
    Crashlytics.setUserIdentifier(IxnerenIdStore.getIxnerenId());
      
    SettingsHolder settingsHolder = new SettingsHolder();
    settingsHolder.state.tracker = new SessionTracker(this);
    settingsHolder.state.remotePrefsUrl = "http://s3.amazonaws.com/example-remoteprefs/" + AppUtils.getAppName(this);
    settingsHolder.state.capability = new SettingsHolderCapability(settingsHolder);
    SettingState state = settingsHolder.state;
    // Every activity calls ActivityTrackerHolder.tracker in onStart and onStop, so it must be
    // assigned here before any activity starts.
    ActivityTrackerHolder.tracker = state.tracker;
    // Falls back to a plain Capability when the state has none.
    CapabilityHolder.setInstance(state.capability == null ? new Capability() : state.capability);
    ErrorReporter.init(getApplicationContext(), "https://backend.example//rlog");
    // The default handler is replaced only when the capability allows it and no reporter was
    // installed yet. The reporter is kept in CrashHandlerHolder.
    if (CapabilityHolder.getInstance().isAvailable() && CrashHandlerHolder.handler == null) {
      Thread.setDefaultUncaughtExceptionHandler(CrashHandlerHolder.handler = new CrashReporter(this,
          "https://backend.example//crash"));
    }
    String remotePrefsUrl = state.remotePrefsUrl;
    // The URL was assigned above, so this branch runs. The refresher gets its preferences before
    // its thread starts.
    if (!StringUtils.isEmpty(remotePrefsUrl)) {
      RemotePrefsRefresher refresher = new ConstantRemotePrefsRefresher(remotePrefsUrl);
      RemotePrefsHolder.refresher = refresher;
      refresher.preferences = PreferenceManager.getDefaultSharedPreferences(this);
      new RemotePrefsRefreshThread(refresher, "RemotePrefsRefresh").start();
    }
    
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    
    // -1 means the key was never written. The first launch stores the current version code, and
    // later launches leave it unchanged.
    int firstInstalledVersion = prefs.getInt("firstInstalledVersion", -1);    
    if (firstInstalledVersion == -1) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("firstInstalledVersion", AppUtils.getVersionCode(this));
        e.apply();
    }
    
    IxnerenAds.initApp(this);
    
    // createFromAsset throws if the font asset is missing, which would abort startup.
    typeface = Typeface.createFromAsset(getAssets(), "PatrickHand-Regular.ttf");
  }
  
  public static Application getInstance() {
    return instance;
  }
}
