package com.ixneren.common.android;

/**
 * Holds the CrashReporter instance.
 */
public final class CrashHandlerHolder {
    /**
     * Process-wide slot for the crash reporter. It is null until assigned.
     */
    public static CrashReporter handler;
}
