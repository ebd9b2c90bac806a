/*
 * Shows a title-less buy dialog that logs Flurry events and returns a result to the activity that
 * started it. The result is RESULT_CANCELED from creation and becomes RESULT_OK, with a boolean
 * "WTP" extra set to true, only when onBuyClicked runs. onStart and onStop report the activity to
 * the shared tracker.
 */
package com.ixneren.trainpark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import com.flurry.android.FlurryAgent;
import com.ixneren.common.android.ActivityTrackerHolder;

public class BuyActivity extends Activity {

  private Button buyButton;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.buy);
    
    
    ((Button)findViewById(R.id.close)).setOnClickListener(new CloseClickListener(this));

    buyButton = (Button)findViewById(R.id.buy);
    buyButton.setOnClickListener(new BuyClickListener(this));

    FlurryAgent.logEvent("buy_dialog_created");
    
    // Set up front so that the close button, Back, or any other exit reports a cancel unless
    // onBuyClicked overrides it.
    setResult(RESULT_CANCELED);
  }

  /**
   * Static and given the activity explicitly; it sets the OK result before finish so the caller
   * receives WTP.
   */
  static void onBuyClicked(BuyActivity activity) {
    FlurryAgent.logEvent("buy_clicked");
    Intent intent = new Intent();
    intent.putExtra("WTP", true);
    activity.setResult(RESULT_OK, intent);
    activity.finish();
  }
  
  @Override
  protected void onStart() {
    ActivityTrackerHolder.tracker.start(this);
    super.onStart();
  }

  @Override
  protected void onStop() {
    ActivityTrackerHolder.tracker.stop(this);
    super.onStop();
  }

  
}
