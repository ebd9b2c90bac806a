/*
 * Holds two event sinks as public fields that callers set and switch on; each on flag is kept
 * separately from its sink field.
 */
package com.ixneren.common.android;

import java.util.HashMap;
import java.util.Map;

/**
 * The sinks that events go to besides the analytics agent. Both are off until turned on.
 */
public final class EventLogger {
  /** Receives an event by name with its parameters. */
  public interface Sink {
    void logEvent(String name, Map<String, String> params);
  }

  public boolean trackerEnabled;
  public TrackerWrapper tracker;
  public boolean customLoggerEnabled;
  public Sink customLogger;

  /** Names the parameters p0, p1, ... in their order. */
  public static Map<String, String> toParams(String[] params) {
    Map<String, String> map = new HashMap<String, String>();
    for (int i = 0; i < params.length; i++) {
      // For {"a", "b"} the map is p0=a, p1=b; a null element is stored as a null value, which
      // HashMap allows.
      map.put("p" + i, params[i]);
    }
    return map;
  }
}
