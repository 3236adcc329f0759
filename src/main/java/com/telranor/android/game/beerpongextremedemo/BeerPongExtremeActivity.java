/*
 * Main menu screen, shown full screen in portrait. On creation it reads the vibrate and sound
 * settings and routes its six buttons to the other screens. On first run it also seeds the score
 * and trophy tables through `DbOpenHelper`. Menu music is shared across screens through
 * `MusicManager`. Before opening a screen that should keep the music playing, the code sets
 * `continueMusic`, so that `onPause` skips releasing it. `onResume` clears the flag and restarts
 * the music when sound is on.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

public class BeerPongExtremeActivity extends Activity implements OnClickListener {
	
	public static final String PREFS_NAME = "MyPrefsFile";
	private boolean vibrate;
	private Vibrator vib;
	private boolean sound;
	private boolean continueMusic;
	private AlertDialog openGooglePlayAlert;
	public static final int SETTINGS_RESULT_CODE = 1;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Window flags and `requestWindowFeature` must come before `setContentView`, because
    	// requesting a feature after content is set throws.
    	getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
    		       				    WindowManager.LayoutParams.FLAG_FULLSCREEN );
    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        
        // Keys missing from the shared settings file read as true, so vibration and sound are on
        // until the settings screen turns them off.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        vibrate = settings.getBoolean("vibrate", true);
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        sound = settings.getBoolean("settingsSound", true);
        
        ImageButton playButton = (ImageButton) findViewById(R.id.ImageButtonPlay);
        playButton.setOnClickListener(this);
        ImageButton buyButton = (ImageButton) findViewById(R.id.ImageButtonBuy);
        buyButton.setOnClickListener(this);
        ImageButton scoreboardButton = (ImageButton) findViewById(R.id.ImageButtonScoreboard);
        scoreboardButton.setOnClickListener(this);
        ImageButton trophyButton = (ImageButton) findViewById(R.id.ImageButtonTrophyRoom);
        trophyButton.setOnClickListener(this);
        ImageButton settingsButton = (ImageButton) findViewById(R.id.ImageButtonSettings);
        settingsButton.setOnClickListener(this);
        ImageButton creditsButton = (ImageButton) findViewById(R.id.ImageButtonCredits);
        creditsButton.setOnClickListener(this);
        
        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        
        DbOpenHelper dbOpenHelper = new DbOpenHelper(this);
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor scoreCursor = db.rawQuery(dbOpenHelper.getSelectAllQuery(), null);
        
        // need to generate for first run
        if(!scoreCursor.moveToFirst()) {
        	scoreCursor.close();
        	db.close();
        	
            db = dbOpenHelper.getWritableDatabase();
            
        	for (int i = 0; i < StaticResIDs.LEVELS.length; ++i) {
            	db.execSQL(dbOpenHelper.getInsertScoreQuery(i + 1, 0, 0, 0d, 0d, 0, 1));
            }
            
            db.close();
        } else {
        	// When the table holds fewer rows than there are levels, rows are added only for
        	// levels 10 through `LEVELS.length`. For example, 15 levels add levels 10 to 15. The
        	// trophy named "100%" is then set back to zero.
        	if(scoreCursor.getCount() < StaticResIDs.LEVELS.length) {
        		scoreCursor.close();
        		db.close();
	            db = dbOpenHelper.getWritableDatabase();
	            
	            for (int i = 9; i < StaticResIDs.LEVELS.length; ++i)
	            	db.execSQL(dbOpenHelper.getInsertScoreQuery(i + 1, 0, 0, 0d, 0d, 0, 1));
	            db.execSQL(dbOpenHelper.getUpdateTrophyQuery("100%", 0, 0, 0));
	            db.close();
        	}
        }
        scoreCursor.close();
        db.close();
        
        // TROPHY STUFF /////////////////////////////////////////////////////////////////////////////
        String[] TROPHY_NAMES = getResources().getStringArray(R.array.trophy_names);
        String[] TROPHY_DESC = getResources().getStringArray(R.array.trophy_desc);
        
        
        dbOpenHelper = new DbOpenHelper(this);
        db = dbOpenHelper.getReadableDatabase();
        Cursor trophyCursor = db.rawQuery(dbOpenHelper.getSelectAllTrophiesQuery(), null);
        
        // need to generate for first run
        if(!trophyCursor.moveToFirst()) {
        	trophyCursor.close();
        	db.close();
        	
            db = dbOpenHelper.getWritableDatabase();
            
            // Index 0 is inserted before the loop, which starts at 1, so every trophy gets a row.
            // The names array must not be empty.
            db.execSQL(dbOpenHelper.getInsertTrophyQuery(TROPHY_NAMES[0], TROPHY_DESC[0], 0, 0, 0));
            for(int i = 1; i < TROPHY_NAMES.length; ++i) {
            	db.execSQL(dbOpenHelper.getInsertTrophyQuery(TROPHY_NAMES[i], TROPHY_DESC[i], 0, 0, 0));
            }
            
            db.close();
        }
        
        trophyCursor.close();
        db.close();
        ///////////////////////////////////////////////////////////////////////////////////// TROPHY STUFF
     
        
        
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setMessage(getString(R.string.open_google_play));
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		openMarket();
        	}
        });
	    alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		// Canceled.
	    		dialog.cancel();	    
	    	}
	    });

	    openGooglePlayAlert = alert.create();
	}
    
    /**
     * Opens the URI from `paid_version_uri` with `ACTION_VIEW`. If no installed app can handle it,
     * the exception is caught and the tap does nothing.
     */
    private void openMarket() {
    	try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse(getString(R.string.paid_version_uri)));
			startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
	    	// do nothing
		}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Music stops when this screen is left, unless a button click marked the next screen as
    	// one that keeps it playing.
    	if(!continueMusic)
    		MusicManager.release();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Cleared on each resume, so leaving by any path other than a flagged click, such as home,
    	// releases the music.
    	continueMusic = false;
    	
        if(sound)
        	MusicManager.start(this, 0);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Back leaves the app from the menu, so the flag is cleared and `onPause` releases the
    	// music.
    	continueMusic = false;
    }

	@Override
	public void onClick(View v) {
		Intent intent;
		
		// Play finishes this menu after opening the level picker. Scoreboard, trophies and credits
		// leave the menu on the back stack. Settings does not set `continueMusic`, so music stops
		// while settings is open, and the result returns through `onActivityResult`.
		switch (v.getId()) {
		case R.id.ImageButtonPlay:
			continueMusic = true;
			intent = new Intent(this, PickLevelActivity.class);
			startActivity(intent);
			finish();
			
			break;
		case R.id.ImageButtonBuy:
			openGooglePlayAlert.show();
			
			break;
		case R.id.ImageButtonScoreboard:
			continueMusic = true;
			intent = new Intent(this, ScoreboardActivity.class);
			startActivity(intent);
			break;
		case R.id.ImageButtonTrophyRoom:
			continueMusic = true;
			intent = new Intent(this, TrophyActivity.class);
			startActivity(intent);
			
			break;
		case R.id.ImageButtonSettings:
			intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, SETTINGS_RESULT_CODE);
			break;
		case R.id.ImageButtonCredits:
			continueMusic = true;
			intent = new Intent(this, CreditsActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The settings are re-read whatever the result code is. `onActivityResult` runs before
		// `onResume`, so the updated sound flag decides whether `onResume` restarts the music.
		// Turning sound off also releases any music still held.
		switch (requestCode) {
		case SETTINGS_RESULT_CODE:
	        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        vibrate = settings.getBoolean("vibrate", true);
	        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        sound = settings.getBoolean("settingsSound", true);
	        
	        if(!sound)
	        	MusicManager.release();
			
			break;
		default:
			break;
		}
	}
}
