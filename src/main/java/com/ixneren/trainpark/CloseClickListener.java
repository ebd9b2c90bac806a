/*
 * A click only calls finish on the activity this listener was made for; it sets no result itself.
 */
package com.ixneren.trainpark;

import android.view.View;

/** Closes the buy screen with the result it has set. */
final class CloseClickListener implements View.OnClickListener {
  private final BuyActivity activity;

  CloseClickListener(BuyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
