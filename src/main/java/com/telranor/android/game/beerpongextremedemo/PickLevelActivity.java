/*
 * Shows a scrollable list of levels built from the score database, marks which are locked, and
 * opens the game screen when an unlocked row is tapped. onCreate reads the settings and one
 * database row for each entry in StaticResIDs.LEVELS into LevelID items, which the inner adapter
 * renders with label, points, time and a lock icon. It saves the index just above the first locked
 * level, and a task posted 20 ms later scrolls the list to that index. Music starts on resume and
 * is released on pause unless the back button is moving to the main activity.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PickLevelActivity extends ListActivity implements OnItemClickListener {
	/**
	 * Reads typeface and df from the enclosing activity, so both must be set before the first
	 * getView call.
	 */
	private class LevelIDAdapter extends ArrayAdapter<LevelID> {
		private Context context;
		private ArrayList<LevelID> items;

		public LevelIDAdapter(Context context, int textViewResourceId,
				ArrayList<LevelID> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused when the list passes one; row_level is inflated only when
			// none is available.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.row_level, null);
			}

			TextView tv;
			ImageView iv;
			tv = (TextView) view.findViewById(R.id.textViewLevel);
			tv.setTypeface(typeface);
			tv.setText(items.get(position).text);
			tv = (TextView) view.findViewById(R.id.textViewPoints);
			tv.setTypeface(typeface);
			tv.setText(context.getString(R.string.points_) + " " + items.get(position).points);
			tv = (TextView) view.findViewById(R.id.textViewTime);
			tv.setTypeface(typeface);
			// Two decimals are shown, so a time of 3.456 is displayed as "3.46s".
			tv.setText(context.getString(R.string.time) + " " +
					df.format(items.get(position).time) + "s");
			iv = (ImageView) view.findViewById(R.id.imageViewLevelLock);
			// Visibility is set in both branches because a recycled row may still show the icon
			// from a locked level it displayed earlier.
			if (items.get(position).locked) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

	private LevelIDAdapter adapter;
	private ArrayList<LevelID> items;
	private ListView listView;
	private Typeface typeface;
	public static final String PREFS_NAME = "MyPrefsFile";
	private boolean sound;
	private boolean continueMusic;
	private AdView adView;
	private DecimalFormat df;
	private Handler handler;
	/**
	 * Scroll target: it starts from the saved "levelIndex" preference and is replaced when
	 * onCreate finds the first locked level.
	 */
	private int indexFirstPos;
	private Vibrator vib;
	private boolean vibrate;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pick_level_activity_layout);
        
        adView = (AdView) findViewById(R.id.adView);
        
        // Vibrate settings
 		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
 		vibrate = settings.getBoolean("vibrate", true);
 		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
 		
 		// Sound settings
 		sound = settings.getBoolean("settingsSound", true);
 		
 		indexFirstPos = settings.getInt("levelIndex", 0);

 		typeface = Typeface.createFromAsset(getAssets(), "fonts/WhiteLineFever100.ttf");

        listView = getListView();
        // The capacity is only a hint; the list gets exactly one item per entry in
        // StaticResIDs.LEVELS.
        items = new ArrayList<LevelID>(100);
        DbOpenHelper scoresDatabase = new DbOpenHelper(this);
        SQLiteDatabase db = scoresDatabase.getReadableDatabase();
        Cursor c = db.rawQuery(scoresDatabase.getSelectAllQuery(), null);
        // The loop expects at least as many rows as there are levels and reads columns 0 to 6 of
        // each row in order.
        c.moveToFirst();
        LevelID li;
        int prevPoints = 0;
        boolean getScrollPos = true;
        for (int i = 0; i < StaticResIDs.LEVELS.length; i++) {
        	li = new LevelID();
        	li.text = "Level " + c.getInt(0);
        	li.points = c.getInt(1);
        	li.highPoints = c.getInt(2);
        	li.time = c.getDouble(3);
        	li.bestTime = c.getDouble(4);
        	li.numPlays = c.getInt(5);
        	// A level is locked only when column 6 is nonzero, it is not the first row, and the
        	// previous level has no points. For example, if level 2 scored 0 and level 3's flag is
        	// set, level 3 (index 2) is locked and the scroll index becomes 1.
        	if ((c.getInt(6) != 0) && (i != 0) && (prevPoints <= 0)) {
        		// Only the first locked level updates and commits the saved index, which points
        		// one row above it at the last playable level.
        		if (getScrollPos) {
        			indexFirstPos = i - 1;
        			SharedPreferences.Editor editor = settings.edit();
        			editor.putInt("levelIndex", indexFirstPos);
        			editor.commit();
        			
        			getScrollPos = false;
        		}
        		li.locked = true;
        	} else {
        		li.locked = false;
        	}
        	// This row's points decide whether the next row may be locked.
        	prevPoints = li.points;
        	items.add(li);
        	c.moveToNext();
        }
        adapter = new LevelIDAdapter(this, R.layout.row_level, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        df = new DecimalFormat("0.00");
        c.close();
        db.close();
        
        handler = new Handler();
		// The Handler is created on the main thread, so the scroll runs there 20 ms after onCreate
		// posts it.
		handler.postDelayed(mUpdateUITask, 20);
    }
	
	private Runnable mUpdateUITask = new Runnable() {
		public void run() {
			updateUI();
		}
	};
	
	// Scrolls the list to the saved level position
	private void updateUI() {
		// Transcript mode is turned off so the list does not jump to its end; then the saved index
		// is placed at the top edge.
		getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		getListView().setSelectionFromTop(indexFirstPos, 0);
	}
	
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		LevelID lid = items.get(position);
		// Taps on locked rows do nothing. The level passed on is one-based, while the resource id
		// is looked up with the zero-based row index.
		if (!lid.locked) { // Start the level if it is not locked
			Bundle b = new Bundle();
			b.putInt("level", position + 1);
			b.putInt("levelResID", StaticResIDs.LEVELS[position]);
			Intent intent = new Intent(PickLevelActivity.this, GameActivity.class);
			intent.putExtras(b);
			startActivity(intent);
			// Finishing removes the picker from the back stack once the game starts.
			finish();
		}
	}
	
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	protected void onPause() {
		super.onPause();
		// continueMusic is set only in onBackPressed and cleared in onResume, so music keeps
		// playing only across the switch to the main activity.
		if (!continueMusic)
			MusicManager.release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		continueMusic = false;
		// Music on/off
		if (sound) 
			MusicManager.start(this, 0);
	}
	
	@Override
	public void onBackPressed() {
		continueMusic = true;
		Intent intent = new Intent(PickLevelActivity.this, BeerPongExtremeActivity.class);
		startActivity(intent);
		finish();
	}
}
