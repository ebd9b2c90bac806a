package com.ixneren.common.android;

/**
 * Ids of a button and its label.
 * 
 */
public final class ButtonConfig {
  /**
   * Resource ids, set by code in this package. buttonId locates the button view.
   */
  int buttonId;
  int labelId;
}
