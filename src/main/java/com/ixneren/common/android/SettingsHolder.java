package com.ixneren.common.android;

/**
 * Holds a SettingState.
 *
 */
public final class SettingsHolder {
    /**
     * Starts with a fresh SettingState, so state is non-null until reassigned.
     */
    public SettingState state = new SettingState();
}
