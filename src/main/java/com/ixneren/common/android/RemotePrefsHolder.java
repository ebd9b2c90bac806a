/*
 * A static slot for the RemotePrefsRefresher that the application sets up.
 */
package com.ixneren.common.android;

/**
 * Holds the remote preferences refresher. It is null until the application sets it.
 */
public final class RemotePrefsHolder {
  public static RemotePrefsRefresher refresher;
}
