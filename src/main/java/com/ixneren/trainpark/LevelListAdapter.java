/*
 * Builds each row of the level list: the level name and difficulty label in the app's bold
 * typeface, plus a completion badge. Rows come by position from the same list given to
 * ArrayAdapter. Recycled views are refilled in place.
 */
package com.ixneren.trainpark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Reads the best distances from activity.progress to choose each row's badge.
 */
final class LevelListAdapter extends ArrayAdapter<LevelInfo> {

	/**
	 * Supplies the inflater service and the progress data for the badges.
	 */
	final LevelListActivity activity;
	private ArrayList<LevelInfo> levels;
	
	public LevelListAdapter(LevelListActivity activity,
			LevelListActivity context, ArrayList<LevelInfo> levels) {
		
		super(context, R.layout.level_list_item, levels);
		this.activity = activity;
		this.levels = levels;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates only when no recycled view is given; otherwise the code below overwrites the
		// reused view's old content.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.level_list_item, null);
		}

		LevelInfo li = levels.get(position);
		if (li == null) {
			return v;
		}
		
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setTypeface(Application.getInstance().typeface, Typeface.BOLD);
		name.setText(li.name);
		
		TextView difficulty = (TextView) v.findViewById(R.id.difficulty);
		
		int diffStringId;
		// kind 0, 1 and 2 map to easy, medium and hard; any other value shows the unknown label.
		switch (li.kind) {
			case 0: diffStringId = R.string.easy; break;
			case 1: diffStringId = R.string.medium; break;
			case 2: diffStringId = R.string.hard; break;
			default: diffStringId = R.string.unknown; break;
		}
		difficulty.setText(diffStringId);
		difficulty.setTypeface(Application.getInstance().typeface, Typeface.BOLD);
		
		ImageView badge = (ImageView) v.findViewById(R.id.badge);
		// A level with no entry gets an INVISIBLE badge, which still takes its layout space. With
		// li.size 7, a stored 6 or 7 gives the star and 9 gives the plain badge.
		if (activity.progress.bestDistances.containsKey(li.name)) {
			badge.setVisibility(View.VISIBLE);
			Integer bestDistance = activity.progress.bestDistances.get(li.name);

			// A null distance counts as Integer.MAX_VALUE and so gets the plain badge. The star
			// badge needs a stored value no greater than li.size.
			if ((bestDistance == null ? Integer.MAX_VALUE : bestDistance.intValue()) <= li.size) {
				badge.setImageResource(R.drawable.level_badge_done_star);
			} else {
				badge.setImageResource(R.drawable.level_badge_done);
			}
		} else {
			badge.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}
	
	
}
