/*
 * Lazily built, process-wide player for the looping background track at 40% volume. play restarts
 * the track from its start, but only when it isn't already playing. Both calls do nothing if the
 * player couldn't be created.
 */
package com.ixneren.trainpark;

import android.content.Context;
import android.media.MediaPlayer;

public final class BackgroundMusic {
	private static BackgroundMusic instance = null;
	private MediaPlayer player = null;
	
	private BackgroundMusic(final Context context) {
		player = MediaPlayer.create(context, R.raw.banana_moonshine);
		if (player != null) {
			player.setLooping(true);
			player.setVolume(0.4f, 0.4f);
		}
	}
	
	public static BackgroundMusic getInstance(final Context context) {
		if (instance == null) {
			instance = new BackgroundMusic(context.getApplicationContext());
		}
		
		return instance;
	}
	
	public final void play() {
		if (player != null && !player.isPlaying()) {
			player.seekTo(0);
			player.start();
		}
	}
	
	public final void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}
	
}
