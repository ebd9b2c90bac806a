/*
 * Shows a level-complete screen from the extras "l" (level name), "d" (distance) and "hp1" (which
 * level list to use). It reports the caller's next step as a result: RESULT_OK with "l" naming the
 * level to play (the next one or the same one), or RESULT_CANCELED to go to level selection. Back
 * restarts the level instead of leaving.
 */
package com.ixneren.trainpark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixneren.common.android.ActivityTrackerHolder;

import java.util.ArrayList;

public class EndOfLevelActivity extends Activity {
  String levelId;
  boolean hpBonus;
  GameSettings progress;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.end_of_level);
    
    progress = GameSettings.getInstance(this);
    Bundle bundle = getIntent().getExtras();
    levelId = bundle.getString("l");
    int distance = bundle.getInt("d");
    hpBonus = bundle.getBoolean("hp1");
    
    Button nextButton = (Button) findViewById(R.id.next);
    nextButton.setOnClickListener(new View.OnClickListener() {      
      @Override
      public void onClick(View v) {       
        // The list comes from the same hpBonus flag passed in. With 5 levels, index 2 returns
        // level 3, and index 4 (the last) cancels. A name that is not found leaves idx at -1,
        // which returns the first level.
        ArrayList<LevelInfo> levels = LevelInfo.getLevels(hpBonus);
        int idx = -1;
        
        for (int i = 0; i < levels.size(); ++i) {
          if (levels.get(i).name.equals(levelId)) {
            idx = i;
            break;
          }
        }
        
        if (idx >= levels.size() - 1) {          
          cancel();
        } else {
          // idx is below size - 1 here, so the modulo never wraps.
          returnLevel(levels.get((idx+1) % levels.size()).name);
        }
      }
    });
    
    Button restartButton = (Button) findViewById(R.id.restart);
    restartButton.setOnClickListener(new View.OnClickListener() { 
      @Override
      public void onClick(View v) {        
        restartLevel();        
      }
    });
    
    Button selectLevelButton = (Button) findViewById(R.id.select_level);
    selectLevelButton.setOnClickListener(new View.OnClickListener() {      
      @Override
      public void onClick(View v) {        
        cancel();
      }
    });
    
    Typeface font = Application.getInstance().typeface;
    
    TextView levelCleared = (TextView) findViewById(R.id.level_cleared);
    levelCleared.setText(getString(R.string.level_cleared, levelId));
    levelCleared.setTypeface(font);
    
    TextView levelDistance = (TextView) findViewById(R.id.level_distance);
    levelDistance.setText(getString(R.string.level_distance, distance));
    levelDistance.setTypeface(font);
    
    // A distance above the level's size hides the optimal badge. In that case, if the game has not
    // been rated, the rate prompt appears about 40% of the time because Math.random() must exceed
    // 0.6.
    if (distance > LevelInfo.findLevel(levelId).size) {
      findViewById(R.id.optimal_badge).setVisibility(View.GONE);
      if (!progress.rated && Math.random() > 0.6f) {
        View dialog = findViewById(R.id.rate_dialog);
        dialog.setVisibility(View.VISIBLE);
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            progress.rated = true;
            progress.save();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
          }
        });
      }
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      restartLevel();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  final void restartLevel() {   
    returnLevel(levelId);
  }
  
  final void cancel() {
    setResult(Activity.RESULT_CANCELED);
    finish();
    overridePendingTransition(0, R.anim.lift);
  }

  /**
   * The result key "l" is the same one LevelListActivity uses, so the caller can read both results
   * alike.
   */
  final void returnLevel(String level) {
    Intent i = new Intent();
    i.putExtra("l", level);
    setResult(Activity.RESULT_OK, i);           
    finish();
    overridePendingTransition(0, R.anim.lift);
  }
  
  @Override
  protected void onStart() {
   
    // Every activity reports start and stop to the shared tracker that Application installs.
    ActivityTrackerHolder.tracker.start(this);

    super.onStart();
  }

  @Override
  protected void onStop() {
    ActivityTrackerHolder.tracker.stop(this);
    
    super.onStop();
  }
  
}
