/*
 * Screen that offers the paid version, with a Buy button that opens its market page. An `isAd`
 * extra selects one of two modes. In ad mode the screen shows between levels and after 6 seconds
 * forwards its extras to `GameActivity`, with no music handling. In the other mode it behaves like
 * a menu screen that keeps the shared music going. Back returns to the level picker or the main
 * menu, depending on the mode.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class BuyActivity extends Activity implements OnClickListener {

	public static final String PREFS_NAME = "MyPrefsFile";
	private boolean vibrate;
	private Vibrator vib;
	private boolean sound;
	public static final int SETTINGS_RESULT_CODE = 1;
	private boolean isAd;
	private Handler handler;
	private boolean continueMusic;
	
	/**
	 * Posted on the main-thread handler, so `nextLevel` runs on the UI thread once the delay has
	 * passed.
	 */
	private Runnable mUpdateUITask = new Runnable() {
		public void run() {
			nextLevel();
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
    		       				    WindowManager.LayoutParams.FLAG_FULLSCREEN );
    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buy_activity_layout);
        
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        vibrate = settings.getBoolean("vibrate", true);
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        sound = settings.getBoolean("settingsSound", true);
        
        Typeface wlf = Typeface.createFromAsset(getAssets(), "fonts/WhiteLineFever100.ttf");
        TextView tv = (TextView) this.findViewById(R.id.textView1);
        tv.setTypeface(wlf);
        
        ImageButton b;
        b = (ImageButton) findViewById(R.id.imageButtonBuy);	b.setOnClickListener(this);
        
        continueMusic = false;
        
        // No extras means the screen was opened from the menu, not as an ad.
        if(getIntent().getExtras() == null )
			isAd = false;
		else
			isAd = getIntent().getExtras().getBoolean("isAd");
        
        handler = new Handler();
        
        // if this is an ad, then set/reset our timer
        if(isAd)
        	handler.postDelayed(mUpdateUITask, 6000);
	}
    
    /**
     * Only reached in ad mode, where extras are present. It passes on all extras, including
     * `level` and `levelResID`, which `GameActivity` reads.
     */
    private void nextLevel() {
    	Intent intent = new Intent(this, GameActivity.class);
		intent.putExtras(getIntent().getExtras());
		startActivity(intent);
		finish();
    }
    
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
    	
    	// In ad mode the pending forward is cancelled, so the game does not start while this
    	// screen is hidden. Music is left alone in that mode.
    	if(isAd)
    		handler.removeCallbacks(mUpdateUITask);
    	else {
	    	if(!continueMusic)
	    		MusicManager.release();
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// only play sound if this not an ad
    	if(isAd) {
    		// if this is an ad, then set/reset our timer
    		handler.removeCallbacks(mUpdateUITask);
        	// The full 6 second wait restarts on every resume.
        	handler.postDelayed(mUpdateUITask, 6000);
    	} else {
	    	continueMusic = false;
	    	
	    	if(sound)
	        	MusicManager.start(this, 0);
    	}
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// An ad goes back to the level picker. Otherwise the screen returns to the main menu with
		// `continueMusic` set, so the `onPause` that follows keeps the music running.
		if(isAd) {
			Intent intent = new Intent(this, PickLevelActivity.class);
			startActivity(intent);
		} else {
			continueMusic = true;
			Intent intent = new Intent(this, BeerPongExtremeActivity.class);
			startActivity(intent);
		}
		finish();
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonBuy:
			openMarket();
			break;
		default:
			break;
		}
	}
}
