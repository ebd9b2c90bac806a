/*
 * One EventLogger for the whole process, created when the class loads, with both sinks off.
 */
package com.ixneren.common.android;

public final class EventLoggerHolder {
  public static EventLogger instance = new EventLogger();
}
