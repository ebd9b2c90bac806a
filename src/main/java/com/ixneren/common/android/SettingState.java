package com.ixneren.common.android;

public final class SettingState {
    public String key;
    public SettingValue setting;
    public Capability capability;

    /**
     * Package-private, so only this package creates instances.
     */
    SettingState() {}
}
