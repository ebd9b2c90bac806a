/*
 * Lists every level and returns the tapped level's name under extra "l" with RESULT_OK. The close
 * button finishes without setting a result, so the caller sees the default RESULT_CANCELED.
 */
package com.ixneren.trainpark;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.ixneren.common.android.ActivityTrackerHolder;

public class LevelListActivity extends ListActivity { 
  GameSettings progress;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.level_list);
    
    progress = GameSettings.getInstance(this);
    
    // Uses getLevels(true), the same list EndOfLevelActivity uses when its "hp1" extra is true.
    LevelListAdapter levelListAdapter = new LevelListAdapter(this, this, LevelInfo.getLevels(true));
    setListAdapter(levelListAdapter);
    
    String currentLevel = progress.currentLevel;
    // Scrolls the list to the saved current level.
    setSelection(LevelInfo.getLevels(true).indexOf(LevelInfo.findLevel(currentLevel)));

    Button closeButton = (Button) findViewById(R.id.close);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        overridePendingTransition(0, R.anim.lift);
      }
    });
  }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    
    LevelListAdapter listAdapter = (LevelListAdapter) getListAdapter();
    LevelInfo level = listAdapter.getItem(position);
    
    Intent result = new Intent();
    // Uses the same "l" key as EndOfLevelActivity, so the caller handles both results the same
    // way.
    result.putExtra("l", level.name);
    
    setResult(Activity.RESULT_OK, result);
    finish();
    overridePendingTransition(0, R.anim.lift);
    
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
