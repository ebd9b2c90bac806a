/*
 * Runs refresher.refresh once on a thread with the given name.
 */
package com.ixneren.common.android;

/**
 * The thread that refreshes the remote preferences once. A failure is logged, not thrown.
 */
public final class RemotePrefsRefreshThread extends Thread {
  private final RemotePrefsRefresher refresher;

  public RemotePrefsRefreshThread(RemotePrefsRefresher refresher, String threadName) {
    super(threadName);
    this.refresher = refresher;
  }

  @Override
  public void run() {
    try {
      refresher.refresh();
    } catch (Throwable t) {
      AppLog.error("RemotePrefsRefresher", "refresh from " + refresher.getValue() + " failed", t);
    }
  }
}
