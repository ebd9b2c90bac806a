/*
 * Binds three checkboxes to the GameSettings fields musicOn, soundOn and showSteam. Each toggle
 * writes its field and saves at once. The music toggle also plays or pauses the shared
 * BackgroundMusic immediately. The other two only store the choice.
 */
package com.ixneren.trainpark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixneren.common.android.ActivityTrackerHolder;

public class SettingsActivity extends Activity {
  GameSettings progress;
  BackgroundMusic music;

  private Button closeButton;
  private CheckBox musicCheckBox;
  private CheckBox steamCheckBox;
  private CheckBox soundEffectsCheckBox;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.settings);
    progress = GameSettings.getInstance(this);
    music = BackgroundMusic.getInstance(this);
    
    closeButton = (Button) findViewById(R.id.close);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettingsActivity.this.finish();
        // Closing here fades out with a zoom, while the other screens use the lift animation.
        SettingsActivity.this.overridePendingTransition(0, R.anim.fade_out_zoom);
      }
    }); 
    
    musicCheckBox = (CheckBox) findViewById(R.id.play_music);
    // The initial state is set before the listener is attached, so opening the screen neither
    // saves nor starts or stops music.
    musicCheckBox.setChecked(progress.musicOn);
    musicCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {      
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only music reacts at once. The sound and steam flags are just stored in the settings.
        if (isChecked) {
          music.play();
        } else {
          music.pause();
        }
        progress.musicOn = isChecked;
        progress.save();
      }
    });
    
    soundEffectsCheckBox = (CheckBox) findViewById(R.id.play_sound_effects);
    soundEffectsCheckBox.setChecked(progress.soundOn);
    soundEffectsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        progress.soundOn = isChecked;
        progress.save();
      }
    });
    
    steamCheckBox = (CheckBox) findViewById(R.id.show_steam);
    steamCheckBox.setChecked(progress.showSteam);
    steamCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {      
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        progress.showSteam = isChecked;
        progress.save();
      }
    });
    
    Button feedbackButton = (Button) findViewById(R.id.feedback);
    feedbackButton.setOnClickListener(new View.OnClickListener() {      
      @Override
      public void onClick(View v) {
        // Feedback replaces this screen: it is started and this activity finishes, so Back from
        // feedback does not return here.
        startActivity(new Intent(SettingsActivity.this, FeedbackActivity.class));
        SettingsActivity.this.finish();
      }
    });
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
