package com.ixneren.common.android;

/**
 * Capability bound to a SettingsHolder; it is never available.
 * 
 */
public final class SettingsHolderCapability extends Capability {
  final SettingsHolder owner;
  final boolean enabled;

  public SettingsHolderCapability(SettingsHolder owner) {
    this.owner = owner;
    // enabled is final and always false, so isAvailable never returns true.
    this.enabled = false;
  }

  @Override
  public final boolean isAvailable() {
    return enabled;
  }

}
