/*
 * Mutable bundle of settings that only this package can construct.
 */
package com.ixneren.common.android;

public final class SettingState {
    public String remotePrefsUrl;
    public SettingValue tracker;
    public Capability capability;

    SettingState() {}
}
