/*
 * Shows the sound, vibrate and graphics-level settings and stores them in the shared preferences
 * file, and offers a confirmed reset of scores, trophies and points. onCreate loads the stored
 * values into the toggles and the radio group, and onPause writes them back through savePref, so a
 * change is kept whenever the screen leaves the foreground. The reset button opens a dialog in
 * which only the positive button runs reset. reset rewrites the score and trophy tables with
 * queries built by DbOpenHelper and sets the "points" preference to zero.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingsActivity extends Activity implements OnClickListener {

	/**
	 * TrophyActivity declares the same file name, so both screens read and write one preferences
	 * file.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	private Typeface typeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//hides the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features have to be requested before setContentView on the next line, or Android
		// rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_activity_layout);
		
		typeface = Typeface.createFromAsset(getAssets(), "fonts/WhiteLineFever100.ttf");
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTypeface(typeface);
		TextView text1 = (TextView) findViewById(R.id.textView2);
		text1.setTypeface(typeface);
		TextView text2 = (TextView) findViewById(R.id.textView3);
		text2.setTypeface(typeface);
		TextView text3 = (TextView) findViewById(R.id.textView5);
		text3.setTypeface(typeface);
		
		// Keys that are missing fall back to defaults: sound and vibrate on, graphics level 0.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButtonSound);
		toggle.setChecked(settings.getBoolean("settingsSound", true));
		toggle = (ToggleButton) findViewById(R.id.toggleButtonVibrate);
		toggle.setChecked(settings.getBoolean("vibrate", true));

		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroupGraphicsLevel);
		int graphicsLevel = settings.getInt("graphicsLevel", 0);
		// A stored level outside 0–2 leaves every radio button unchecked. savePref then writes no
		// graphicsLevel, so the odd value stays stored.
		switch(graphicsLevel)
		{
		case 0:
			rg.check(R.id.radioGraphics0);
			break;
		case 1:
			rg.check(R.id.radioGraphics1);
			break;
		case 2:
			rg.check(R.id.radioGraphics2);
		}
		
		RadioButton rb = (RadioButton) findViewById(R.id.radioGraphics0);
		rb.setTypeface(typeface);
		rb = (RadioButton) findViewById(R.id.radioGraphics1);
		rb.setTypeface(typeface);
		rb = (RadioButton) findViewById(R.id.radioGraphics2);
		rb.setTypeface(typeface);
		Button reset = (Button) findViewById(R.id.buttonReset);
		reset.setTypeface(typeface);
		reset.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() 
	{
		// Saving before super.onPause stores the settings on every way of leaving the screen, with
		// no separate save button.
		savePref();
		super.onPause();
	}

	private void savePref()
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButtonSound);
		boolean sound = toggle.isChecked();
		// Switching sound off releases the music player at once, not only the stored flag.
		if(!sound)
			MusicManager.release();
		editor.putBoolean("settingsSound", sound);

		toggle = (ToggleButton) findViewById(R.id.toggleButtonVibrate);
		editor.putBoolean("vibrate", toggle.isChecked());

		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroupGraphicsLevel);
		int rbID = rg.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when nothing is checked, no case matches, and the
		// previous level stays in the file.
		switch(rbID)
		{
		case R.id.radioGraphics0:
			editor.putInt("graphicsLevel", 0);
			break;
		case R.id.radioGraphics1:
			editor.putInt("graphicsLevel", 1);
			break;
		case R.id.radioGraphics2:
			editor.putInt("graphicsLevel", 2);
			break;
		}

		//Commit the edits
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		// Only the reset button registers this activity as its click listener.
		switch(v.getId())
		{
		case R.id.buttonReset:
			buildResetDialog();
			break;
		}
	}	
	
	private void reset()
	{
		DbOpenHelper scoresDatabase = new DbOpenHelper(this);
		scoresDatabase.getReadableDatabase();
		SQLiteDatabase db = scoresDatabase.getWritableDatabase();
		
		// The three updates and the points reset run only after the dialog's positive button; the
		// arguments go to DbOpenHelper unchanged.
		db.execSQL(scoresDatabase.getUpdateAllScoreQuery(0, 0, 0.0, 0.0, 0, 1));
		db.execSQL(scoresDatabase.getUpdateScoreQuery(1, 0, 0, 0.0, 0.0, 0, 0));
		db.execSQL(scoresDatabase.getUpdateAllTrophyQuery(0, 0, 0));
		db.close();
		
		SharedPreferences settings = getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("points", 0);
		editor.commit();
	}
	
	private void buildResetDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Because the dialog is not cancelable, the back key cannot dismiss it, and the user has
		// to choose yes or no.
		builder.setMessage(getString(R.string.sure_reset))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				reset();		           
			}
		})
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
