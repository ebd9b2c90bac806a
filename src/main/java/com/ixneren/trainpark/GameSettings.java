/*
 * Process-wide game settings and progress, loaded once from cached preferences under short keys
 * with defaults, then read and changed directly through the fields. Nothing persists until save
 * writes every field back and commits. Best distances per level live in a map that is stored as
 * one string of name:moves pairs.
 */
package com.ixneren.trainpark;

import android.content.Context;

import com.ixneren.common.android.preferences.CachedPreferences;
import com.ixneren.common.android.preferences.PreferencesProvider;

import java.util.HashMap;
import java.util.Map;

public final class GameSettings {

	boolean musicOn;
	boolean soundOn;
	boolean showSteam;
	boolean showFirstTip;
	boolean rated;
	boolean showMultiTrainsTip;
	
	String currentLevel;
	boolean adsRemoved;

	HashMap<String, Integer> bestDistances = new HashMap<String, Integer>();
	
	private static GameSettings instance;
	/**
	 * Holds the application context from getInstance, so the static instance doesn't keep an
	 * activity alive.
	 */
	private Context appContext;
	
	private GameSettings(Context context) {
		this.appContext = context;

		CachedPreferences prefs = PreferencesProvider.getPreferences(appContext);
		
		currentLevel = prefs.getString("crl", "1");
		musicOn = prefs.getBoolean("ms", true);
		soundOn = prefs.getBoolean("se", true);
		showSteam = prefs.getBoolean("ss", true);
		showFirstTip = prefs.getBoolean("st1", true);
		showMultiTrainsTip = prefs.getBoolean("stmt", true);
		adsRemoved = prefs.getBoolean("hp1", false);
		rated = prefs.getBoolean("cr", false);
		
		String levelString = prefs.getString("sl", "");
		bestDistances.clear();
		// "sl" holds name:moves pairs separated by commas. Pieces that do not split into exactly
		// two parts, or whose move count is not an integer, are skipped, so an empty string yields
		// an empty map.
		String[] splits = levelString.split("\\,");
		for (String sp: splits) {
			String[] kv = sp.split("\\:");
			if (kv.length == 2) {
				try {
					bestDistances.put(kv[0], Integer.parseInt(kv[1]));
				} catch (NumberFormatException e) {
					//ignore this entry
				}
			}
		}

	}
	
	
	
	
	/**
	 * Creates the instance on the first call; later calls ignore their context.
	 */
	public static GameSettings getInstance(final Context context) {
		if (instance == null) {
			instance = new GameSettings(context.getApplicationContext());
		}
		
		return instance;
	}
	
	public final void save() {
		CachedPreferences prefs = PreferencesProvider.getPreferences(appContext);
		prefs.putString("crl", currentLevel);
		prefs.putBoolean("ms", musicOn);
		prefs.putBoolean("se", soundOn);
		prefs.putBoolean("ss", showSteam);
		prefs.putBoolean("st1", showFirstTip);
		prefs.putBoolean("stmt", showMultiTrainsTip);
		prefs.putBoolean("cr", rated);
		// adsRemoved is written only when true, so save never turns a stored true back to false.
		if (adsRemoved) {
			prefs.putBoolean("hp1", true);
		}
		
		// HashMap order is unspecified, so pair order varies between saves; a name containing ','
		// or ':' won't read back as the same entry.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> e: bestDistances.entrySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(e.getKey()).append(':').append(e.getValue());
		}
		prefs.putString("sl", sb.toString());
		
		prefs.commit();
	}
	
}
