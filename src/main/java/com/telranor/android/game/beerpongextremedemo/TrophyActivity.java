/*
 * Shows trophies read from the trophy table of the database. The first row sets a single image at
 * the top, and each later row becomes a TrophyID in a ListView drawn by TrophyAdapter, which shows
 * the colored image for a won trophy and the white one otherwise. The activity also manages the
 * music: onResume starts it when sound is enabled, and onPause releases it unless onBackPressed
 * set continueMusic first.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class TrophyActivity extends ListActivity {

	public static final String PREFS_NAME = "MyPrefsFile";
	private TrophyAdapter adapter;
	
	/**
	 * Index 0 belongs to the top image and indexes 1–5 to list rows, since the adapter reads
	 * position+1.
	 */
	private static final int[] trophyImages = {R.drawable.trophy005, 
		R.drawable.trophy001, R.drawable.trophy002,
		R.drawable.trophy003, R.drawable.trophy004, 
		R.drawable.trophy006};

	/**
	 * White images for trophies not yet won, in the same index order as trophyImages.
	 */
	private static final int[] trophyImagesWhite = {R.drawable.trophy005_white, 
		R.drawable.trophy001_white, R.drawable.trophy002_white,
		R.drawable.trophy003_white, R.drawable.trophy004_white, 
		R.drawable.trophy006_white};
	private ArrayList<TrophyID> items;
	private ListView listView;
	private Typeface typeface;
	
	private String[] names, desc;
	private boolean sound;
	
	private boolean continueMusic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//hides the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trophy_activity_layout);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sound = settings.getBoolean("settingsSound", true);
		
		typeface = Typeface.createFromAsset(getAssets(), "fonts/WhiteLineFever100.ttf");
		listView = getListView();
		items = new ArrayList<TrophyID>(8);
		names = getResources().getStringArray(R.array.trophy_names);
		desc = getResources().getStringArray(R.array.trophy_desc);
		TrophyID temp;

		//Open connection to trophy table in database and put in array-list
		//query cursor starts before first trophy
		DbOpenHelper trophyDatabase = new DbOpenHelper(this);
		SQLiteDatabase db = trophyDatabase.getReadableDatabase();
		Cursor cursor = db.rawQuery(trophyDatabase.getSelectAllTrophiesQuery(), null);
		// Row one feeds only the top image. When column 4 is not 1, the image from the layout
		// stays.
		cursor.moveToFirst();
		ImageView v100 = (ImageView)findViewById(R.id.imageViewTrophy100);
		
		if(cursor.getInt(4) == 1)
			v100.setImageResource(TrophyActivity.trophyImages[0]);
		
		cursor.moveToNext();
		// The loop runs names.length-1 times and is bounded by the string array, not the cursor,
		// so the table needs at least as many rows as trophy_names has entries. Columns 0–4 go
		// into name, desc, level, count and won.
		for(int i=1;i<names.length;i++)
		{
			temp = new TrophyID();
			temp.name = cursor.getString(0);
			temp.desc = cursor.getString(1);
			temp.level = cursor.getInt(2);
			temp.count = cursor.getInt(3);
			temp.won = cursor.getInt(4);
			items.add(temp);
			cursor.moveToNext();
		}
		
		adapter = new TrophyAdapter(this, R.layout.row_trophy, items);
		listView.setAdapter(adapter);
		cursor.close();
		// Each row is copied into a TrophyID, so the cursor and database can close once the list
		// is built.
		db.close();
		
		TextView t = (TextView) findViewById(R.id.textViewOneHundred);
		t.setTypeface(typeface);
		// setTextSize(float) takes scaled pixels.
		t.setTextSize(24.0f);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(!continueMusic)
			MusicManager.release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on each resume, so only a pause that follows a back press keeps the music
		// playing.
		continueMusic = false;
		if(sound)
			MusicManager.start(this, 0);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This is set after super.onBackPressed, and the onPause that follows finishing still sees
		// it as true.
		continueMusic = true;
	}
	
	private class TrophyAdapter extends ArrayAdapter<TrophyID> 
	{
		private Context context;
		private ArrayList<TrophyID> items;

		public TrophyAdapter(Context context,int textViewResourceId, ArrayList<TrophyID> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;
		}

		public View getView(int position, View v, ViewGroup parent) 
		{		    	  
			// A recycled row view is reused, and a new one is inflated only when none is supplied.
			if (v == null) 
			{
				LayoutInflater vi =
						(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_trophy, null);
			}

			// The list skips the first trophy, so position 0 maps to index 1 in the images and in
			// the name and description arrays. The text comes from those arrays, not from tid.name
			// or tid.desc.
			TrophyID tid = items.get(position);

			ImageView iv = (ImageView)v.findViewById(R.id.imageViewTrophy);
			// A won value of 0 gives the white image, and any other value the colored one.
			if(tid.won == 0)
				iv.setImageResource(TrophyActivity.trophyImagesWhite[position+1]);
			else
				iv.setImageResource(TrophyActivity.trophyImages[position+1]);
			
			TextView tv = (TextView) v.findViewById(R.id.textViewName);
			tv.setTypeface(typeface);
			tv.setTextSize(24.0f);
			tv.setText(names[position+1]);
			
			tv = (TextView) v.findViewById(R.id.textViewDesc);
			tv.setTypeface(typeface);
			tv.setTextSize(20.0f);
			tv.setText(desc[position+1]);
			
			return v;
		}
	}
}
