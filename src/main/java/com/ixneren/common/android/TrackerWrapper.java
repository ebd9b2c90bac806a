/*
 * Turns category, action, label and value events into a name and a parameter map for an
 * EventLogger.Sink.
 */
package com.ixneren.common.android;

import java.util.HashMap;
import java.util.Map;

public final class TrackerWrapper {
  public EventLogger.Sink tracker;

  /** Sends the category as the event's name, with the action and the label or value given. */
  public static void sendEvent(EventLogger.Sink tracker, String category, String action, String label, Long value) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("action", action);
    if (label != null) {
      params.put("label", label);
    }
    if (value != null) {
      // For action "play", label null and value 3, the map is action=play, value=3, with no label
      // key.
      params.put("value", value.toString());
    }
    tracker.logEvent(category, params);
  }
}
