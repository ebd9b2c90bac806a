/*
 * Main game screen. It hosts the GameView, the toolbar strip and the background music and, unless
 * ads are removed, a banner and interstitials. Toolbar clicks either act on the GameView or start
 * other screens, and results from the level list and end-of-level screens load a level by name
 * into the GameView. The move list survives recreation as a string under "moves", saved in
 * onSaveInstanceState and restored in onCreate. Configuration changes are handled in place by
 * rebuilding the layout and replaying the same string.
 */
package com.ixneren.trainpark;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.appbrain.g_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixneren.common.android.ActivityTrackerHolder;
import com.ixneren.common.android.IconItem;
import com.ixneren.common.android.IconStrip;
import com.ixneren.common.android.OnIconClickListener;

public class TrainParkActivity extends Activity implements OnIconClickListener {

	/**
	 * Sets the order of the items shown in the strip; clicks are matched by reference against
	 * these same constants.
	 */
	private static final IconItem[] toolbarActions = new IconItem[] {
		ToolbarActions.undoAction,
		ToolbarActions.resetAction,
		ToolbarActions.levelAction,
		ToolbarActions.settingsAction
	};
	
	private BackgroundMusic music;

	private GameView gameView;
	private IconStrip iconStrip;
	private AdView adView;
	private com.publisheriq.mediation.g levelInterstitial;
	private com.publisheriq.mediation.g exitInterstitial;

    GameSettings settings;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g_2.a(this);
        
        setContentView(R.layout.train_park);

        gameView = (GameView) findViewById(R.id.game_view);
        
        iconStrip = (IconStrip) findViewById(R.id.icons_strip);
		iconStrip.setIcons(toolbarActions);
		iconStrip.setOnIconClickListener(this);
		iconStrip.setTypeface(Application.getInstance().typeface);
		
        
        settings = GameSettings.getInstance(this);

        // An absent or empty move string leaves the game view as it was inflated.
        if (savedInstanceState != null) {
        	String moves = savedInstanceState.getString("moves");
        	if (moves != null && moves.length() > 0) {
        		gameView.restoreMoves(moves);
        	}
        }
        
        music = BackgroundMusic.getInstance(this);


        ViewGroup bannerContainerLayout = (ViewGroup)findViewById(R.id.banner_layout);


        // The exit interstitial is built even when ads are removed; onBackPressed shows it only while
        // ads are on.
        exitInterstitial = new com.publisheriq.mediation.g(this, "YOUR_EXIT_INTERSTITIAL_ID");
        exitInterstitial.a();

        // adsRemoved is checked only once here. With ads removed, adView and levelInterstitial
        // stay null, which relies on onDestroy's null check and on the adsRemoved tests before
        // each levelInterstitial call.
        if (settings.adsRemoved) {
        	bannerContainerLayout.setVisibility(View.GONE);
        } else {
        	adView = new AdView(this);
        	adView.setAdSize(AdSize.BANNER);
        	adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        	bannerContainerLayout.addView(adView);

        	AdRequest adRequest = new AdRequest.Builder()
        			.build();

			adView.loadAd(adRequest);

	        levelInterstitial = new com.publisheriq.mediation.g(this, "YOUR_LEVEL_INTERSTITIAL_ID");
	        levelInterstitial.a();
        }

    }
    
	@Override
	public void onBackPressed() {
		// Finishes directly instead of calling super.onBackPressed.
		if (!settings.adsRemoved) {
			exitInterstitial.c();
		}
		finish();
		return;
	}

	/**
	 * Music follows visibility: it plays on start if enabled and pauses on stop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (settings.musicOn) {
			music.play();
		}
    	ActivityTrackerHolder.tracker.start(this);	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		music.pause();
    	ActivityTrackerHolder.tracker.stop(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		
		// Hides a banner built while ads were on, if adsRemoved has been set since then, without
		// recreating the activity.
		if (settings.adsRemoved) {
			View bannerLayout = findViewById(R.id.banner_layout);
			if (bannerLayout.getVisibility() != View.GONE) {
				bannerLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("moves", gameView.serializeMoves());
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

    	// Detaches the old strip's listener before its layout is replaced.
    	iconStrip.setOnIconClickListener(null);
    	
    	String moves = gameView.serializeMoves();
        ViewGroup bannerLayout = (ViewGroup) findViewById(R.id.banner_layout);
        // adView must leave the old container before it is added to the new one, since a view can
        // have only one parent.
        bannerLayout.removeAllViews();
        
    	setContentView(R.layout.train_park);
        gameView = (GameView) findViewById(R.id.game_view);
        // Replays into the new GameView the moves captured before setContentView.
        gameView.restoreMoves(moves);

        iconStrip = (IconStrip) findViewById(R.id.icons_strip);
		iconStrip.setIcons(toolbarActions);
		iconStrip.setOnIconClickListener(this);
		iconStrip.setTypeface(Application.getInstance().typeface);
		
        ViewGroup newLayout = (ViewGroup) findViewById(R.id.banner_layout);
        if (settings.adsRemoved) {
        	newLayout.setVisibility(View.GONE);
        } else {
        	// Reuses the adView from onCreate instead of building a new one.
        	newLayout.addView(adView);
        }

    }
	
    /**
     * Request codes that onActivityResult tells apart; RC_END_OF_LEVEL is package-visible.
     */
    private static final int RC_SELECT_LEVEL = 100;
    static final int RC_END_OF_LEVEL = 102;

    @Override
	public final void onToolbarAction(IconItem action) {
		if (action == ToolbarActions.levelAction) {
			openLevelList();
		} else if (action == ToolbarActions.undoAction) {
			gameView.undoMove();
		} else if (action == ToolbarActions.resetAction) {
			// When the level is solved, reset reloads it by name. Otherwise it sets reversed and
			// calls undoMove, but only with a non-empty history and no move in progress.
			if (gameView.solved) {
				gameView.setLevel(gameView.currentLevel.name);
			} else if (!gameView.moveHistory.isEmpty() && !gameView.moving) {
				gameView.reversed = true;
				gameView.undoMove();
			}
			
		} else if (action == ToolbarActions.settingsAction) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.drop, 0);
		} 
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case RC_SELECT_LEVEL: {
				if (resultCode == Activity.RESULT_OK) {
					/*
					 * Load selected level
					 */
					String newLevelName = data.getStringExtra("l");
					// The chosen level name comes back in the "l" extra.
					gameView.setLevel(newLevelName);
				}
				break;
			}
			case RC_END_OF_LEVEL: {
				if (resultCode == Activity.RESULT_OK) {
					/*
					 * Load selected level
					 */
					String newLevelName = data.getStringExtra("l");
					// The level loads first, so a name that isn't a number still loads and the
					// catch skips only the interstitial check.
					gameView.setLevel(newLevelName);
					try {
						int newLevelNumber = Integer.parseInt(newLevelName);
						// Qualifies for odd level numbers from 5 up: 5, 7 and 9 do, while 4 and 6
						// don't.
						if (!settings.adsRemoved && newLevelNumber >= 5 && newLevelNumber % 2 != 0) {
							levelInterstitial.c();
							levelInterstitial.a();
						}
					} catch (Throwable t) {
						//ignore
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// Cancelling the end-of-level screen reloads the saved level and shows the list
					// again.
					String newLevelName = settings.currentLevel;
					gameView.setLevel(newLevelName);
					openLevelList(); //re-open level list
				}
				break;
			}
		}
	}

	/**
	 * The result returns through RC_SELECT_LEVEL. The drop animation plays on entry, and 0 gives
	 * no exit animation.
	 */
	private void openLevelList() {
		Intent intent = new Intent(this, LevelListActivity.class);
		startActivityForResult(intent, RC_SELECT_LEVEL);
		overridePendingTransition(R.anim.drop, 0);
	}

    
}
