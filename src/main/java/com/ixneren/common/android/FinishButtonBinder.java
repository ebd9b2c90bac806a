/*
 * Binds the button whose id is config.buttonId in the activity so that a click finishes that
 * activity. If the current layout has no such view, nothing is bound.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public final class FinishButtonBinder {
  final ButtonConfig config;
  final Activity activity;

  public FinishButtonBinder(ButtonConfig config, final Activity activity) {
    this.config = config;
    this.activity = activity;

    Button finishButton = (Button) activity.findViewById(config.buttonId);
    if (finishButton != null) {
      finishButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.finish();
        }
      });
    }
  }
}
