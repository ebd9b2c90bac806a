/*
 * Shows a text tip passed under the extra "tt", in the app typeface and bold, with a button that
 * closes it.
 */
package com.ixneren.trainpark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TipActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.tip);

    Button closeButton = (Button) findViewById(R.id.close);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        overridePendingTransition(0, R.anim.lift);
      }
    });
    
    // getExtras is null unless the activity was started with extras, so it must be launched
    // through showTip or with a "tt" extra.
    Bundle bundle = getIntent().getExtras();

    String tip = bundle.getString("tt");
    TextView tipText = (TextView) findViewById(R.id.tip_text);    
    tipText.setTypeface(Application.getInstance().typeface, Typeface.BOLD);
    tipText.setText(tip);
  }
  
  public static void showTip(Context context, int tipTextId) {
    Intent tipIntent = new Intent(context, TipActivity.class);
    // The string is resolved in the caller's context before launch, so the activity receives text
    // rather than a resource id.
    tipIntent.putExtra("tt", context.getResources().getString(tipTextId));
    context.startActivity(tipIntent);
  }

}
