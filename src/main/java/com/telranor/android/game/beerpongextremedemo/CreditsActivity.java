/*
 * Credits screen, full screen in portrait, that applies the assets font to its twelve text views.
 * It keeps the shared menu music running. `onResume` starts the music when sound is on, and
 * `onPause` releases it unless Back set `continueMusic` first.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class CreditsActivity extends Activity {

	public static final String PREFS_NAME = "MyPrefsFile";
	private boolean sound;
	private boolean continueMusic;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
    		       				    WindowManager.LayoutParams.FLAG_FULLSCREEN );
    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.credits_layout);
        
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing key reads as true, so music plays until sound is turned off in settings.
        sound = settings.getBoolean("settingsSound", true);
        
        // The typeface is loaded from assets on every create and applied to `textView1` to
        // `textView12`. Each of those ids must exist in `credits_layout`, or the `setTypeface`
        // call fails on a null view.
        Typeface wlf = Typeface.createFromAsset(getAssets(), "fonts/WhiteLineFever100.ttf");
        TextView tv;
        tv = (TextView) this.findViewById(R.id.textView1);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView2);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView3);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView4);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView5);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView6);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView7);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView8);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView9);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView10);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView11);
        tv.setTypeface(wlf);
        tv = (TextView) this.findViewById(R.id.textView12);
        tv.setTypeface(wlf);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Leaving by any path other than Back releases the shared music.
    	if(!continueMusic)
    		MusicManager.release();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Cleared on each resume, so only a Back press made after this point can keep the music.
    	continueMusic = false;
    	
        if(sound)
        	MusicManager.start(this, 0);
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back finishes this screen and returns to the menu left beneath it. The flag set here is
		// read by the `onPause` that follows, so the music carries on into the menu.
		continueMusic = true;
	}
}
