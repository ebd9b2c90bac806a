/*
 * Holds one process-wide Capability, a plain Capability until setInstance replaces it.
 */
package com.ixneren.common.android;

public final class CapabilityHolder {
  private static Capability instance = new Capability();

  public static Capability getInstance() {
    return instance;
  }

  public static void setInstance(Capability instance) {
    CapabilityHolder.instance = instance;
  }
}
