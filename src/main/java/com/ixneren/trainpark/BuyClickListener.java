/*
 * Forwards a click on the buy button to BuyActivity's static onBuyClicked, with the activity this
 * listener was made for.
 */
package com.ixneren.trainpark;

import android.view.View;

final class BuyClickListener implements View.OnClickListener {
  private final BuyActivity activity;

  BuyClickListener(BuyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    BuyActivity.onBuyClicked(activity);
  }
}
