/*
 * An immutable pair of resource ids that IconStrip reads to build each entry.
 */
package com.ixneren.common.android;

/** A toolbar entry: its icon and its label. */
public final class IconItem {
  final int drawableId;
  final int labelId;

  public IconItem(int drawableId, int labelId) {
    this.drawableId = drawableId;
    this.labelId = labelId;
  }
}
