/*
 * Shows a list of per-level statistics, plus the total points kept in shared preferences. onCreate
 * reads every row of the scores database, first seeding one zeroed row per level if the table is
 * empty. It then turns each row into a LevelID, marking a level locked from its stored flag and
 * the previous level's points. The inner adapter binds each LevelID to a row view, using the
 * custom typeface and two-decimal times. Background music starts in onResume when sound is enabled
 * and is released in onPause unless the user leaves with the back button.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ScoreboardActivity extends ListActivity {
	
	/**
	 * Shared preferences file that holds the sound setting and the running total of points.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	private ListView listView;
    private LevelIDAdapter adapter;
    private ArrayList<LevelID> items;

	/**
	 * Set only by onBackPressed and cleared by every onResume; onPause reads it to decide whether
	 * to keep the music playing.
	 */
	private boolean continueMusic;
	private DecimalFormat df;
	private boolean sound;
	private Typeface typeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scoreboard_activity_layout);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		sound = settings.getBoolean("settingsSound", true);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/WhiteLineFever100.ttf");
		TextView tv = (TextView) findViewById(R.id.textViewTotalPoints);
		tv.setTypeface(typeface);
        tv.setText(getString(R.string.total_points) + " " + settings.getInt("points", 0));
        
		listView = getListView();
		items = new ArrayList<LevelID>(100);
		
		DbOpenHelper scoresDatabase = new DbOpenHelper(this);
		SQLiteDatabase db = scoresDatabase.getReadableDatabase();
		Cursor c = db.rawQuery(scoresDatabase.getSelectAllQuery(), null);
		
		// An empty result means no level has a row yet, so one row per level is inserted with zero
		// points, times and plays and a lock flag of 1, and the query is run again.
		if (!c.moveToFirst()) {
		
			c.close();
			db.close();
			
			db = scoresDatabase.getWritableDatabase();

			for (int i = 0; i < StaticResIDs.LEVELS.length; i++) {

				db.execSQL(scoresDatabase.getInsertScoreQuery((i+1), 
						0, 
						0, 
						0.0,
						0.0,
						0, 
						1));
			}
			db.close();

			db = scoresDatabase.getReadableDatabase();
			c = db.rawQuery(scoresDatabase.getSelectAllQuery(), null);
			c.moveToFirst();
		}
		
        // Points of the level read just before this one; it starts at 0 but is never used for the
        // first level.
        int prevPoints = 0;
        
		// Reads exactly one cursor row per level, in cursor order: level number, points, high
		// points, time, best time, plays, lock flag.
		for (int i = 0; i < StaticResIDs.LEVELS.length; i++) {
			LevelID id = new LevelID();
			id.text = "Level " + c.getInt(0);
			id.points = c.getInt(1);
			id.highPoints = c.getInt(2);
			id.time = c.getDouble(3);
			id.bestTime = c.getDouble(4);
			id.numPlays = c.getInt(5);
			
			// The first level is never locked. A later level is locked only if its flag is set and
			// the level before it has no points. For example, if level 1 has 0 points, level 2
			// with flag 1 is locked; if level 1 has 5 points, level 2 is unlocked.
			if (c.getInt(6) != 0
					&& i != 0
					&& prevPoints <= 0) {
				
				id.locked = true;
			}
			else {
				id.locked = false;
			}
			
			prevPoints = id.points;
			items.add(id);
			//Go to next row in database
			c.moveToNext();
			
		}

		this.adapter = new LevelIDAdapter(this, R.layout.row_scoreboard, items);
		
		listView.setAdapter(this.adapter);
		// getView formats times with df, so it has to exist before the list binds its rows.
		df = new DecimalFormat("0.00");
		
		c.close();
		db.close();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(!continueMusic) MusicManager.release();
	}

	@Override
	protected void onResume() {
		super.onResume();

		//restart music if returning to an activity and not clicking on new activity
		continueMusic = false;
		if (sound) MusicManager.start(this, 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity first; the flag set here is then seen by the
		// onPause that follows, which keeps the music running for the screen being returned to.
		continueMusic = true;
	}
	
    private class LevelIDAdapter extends ArrayAdapter<LevelID> {

        private ArrayList<LevelID> items;
        private Context context;
        
        public LevelIDAdapter(Context context, int textViewResourceId, ArrayList<LevelID> items) {
                super(context, textViewResourceId, items);
                this.context = context;
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row view is reused as is; a new row is inflated only when none is
                // supplied.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row_scoreboard, null);
                }
                
        		TextView tv = (TextView) v.findViewById(R.id.textViewLevel);
        		tv.setTypeface(typeface);
                tv.setText(items.get(position).text);

        		tv = (TextView) v.findViewById(R.id.textViewPoints);
        		tv.setTypeface(typeface);
                tv.setText(context.getString(R.string.points_) + " " + items.get(position).points);

        		tv = (TextView) v.findViewById(R.id.textViewTime);
        		tv.setTypeface(typeface);
                // Times are shown with exactly two decimals, for example 3.5 becomes 3.50,
                // followed by the seconds suffix string.
                tv.setText(context.getString(R.string.time) + " " + df.format(items.get(position).time) + context.getString(R.string.s));
  
        		tv = (TextView) v.findViewById(R.id.textViewPlays);
        		tv.setTypeface(typeface);
                tv.setText(context.getString(R.string.num_plays) + " " + items.get(position).numPlays);
                
        		tv = (TextView) v.findViewById(R.id.textViewHighScore);
        		tv.setTypeface(typeface);
                tv.setText(context.getString(R.string.high_score) + " " + items.get(position).highPoints);

        		tv = (TextView) v.findViewById(R.id.textViewBestTime);
        		tv.setTypeface(typeface);
                tv.setText(context.getString(R.string.best_time) + " " + df.format(items.get(position).bestTime) + context.getString(R.string.s));

                return v;
        }
    }
}
