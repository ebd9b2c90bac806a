package com.ixneren.common.android;

/**
 * A pseudo refresher that always gives the same value
 *
 */
public final class ConstantRemotePrefsRefresher extends RemotePrefsRefresher {
    final String value;

    /**
     * getValue returns exactly this value on every call.
     */
    public ConstantRemotePrefsRefresher(String value) {
        this.value = value;
    }

    @Override
    public final  String getValue() {
        return value;
    }
}
