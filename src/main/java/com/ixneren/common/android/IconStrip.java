/*
 * Builds one TextView per IconItem, with the icon above its label, and shares the row's width
 * equally among them. Clicks go to one listener, which may be set before or after the icons.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of labelled icons; a click hands the icon's IconItem to the listener.
 */
public final class IconStrip extends LinearLayout {
  private OnIconClickListener listener;

  public IconStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
  }

  public void setIcons(IconItem[] items) {
    // Earlier icons are removed first, so a repeated call replaces the row instead of adding to
    // it.
    removeAllViews();
    for (final IconItem item : items) {
      TextView icon = new TextView(getContext());
      icon.setGravity(Gravity.CENTER);
      // The drawable goes in the top slot, above the text.
      icon.setCompoundDrawablesWithIntrinsicBounds(0, item.drawableId, 0, 0);
      icon.setText(item.labelId);
      icon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The listener field is read at click time, so a click with no listener set does
          // nothing.
          if (listener != null) {
            listener.onToolbarAction(item);
          }
        }
      });
      // Width 0 with weight 1 splits the row's width evenly among the icons.
      addView(icon, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
  }

  public void setOnIconClickListener(OnIconClickListener listener) {
    this.listener = listener;
  }

  public void setTypeface(Typeface typeface) {
    // Applies only to the current children; icons added by a later setIcons keep the default
    // typeface.
    for (int i = 0; i < getChildCount(); i++) {
      ((TextView) getChildAt(i)).setTypeface(typeface);
    }
  }
}
