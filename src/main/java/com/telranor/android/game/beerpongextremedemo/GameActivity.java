/*
 * Runs one game level in a `GameView`, with a banner ad laid over the top of the frame. The level
 * number and level resource id come from the intent extras. The ad reloads 35 seconds after each
 * resume and then every 45 seconds, until the next pause. On pause the game is forced into the
 * paused state unless Back caused the pause. Engine resources are freed on each pause and loaded
 * again on each resume. Back returns to the level picker.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class GameActivity extends Activity implements AdListener {

	private AdView adView;
	private boolean backPressed;
	private FrameLayout.LayoutParams adsParams;
	private GameView gameView;
	public boolean pauseIt = true;
	private FrameLayout fl;
	private Handler handler;
	
	/**
	 * Reposts itself after each run, so it repeats until `onPause` removes it.
	 */
	private Runnable mUpdateAdTask = new Runnable() {
		public void run() {
			updateAd();

			handler.postDelayed(mUpdateAdTask, 45000);
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
    		       				    WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // Keeps the display awake during play.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        		   				    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

    	// The extras must be present, or `getInt` is called on null. Missing keys read as 0.
    	Bundle b = getIntent().getExtras();
    	gameView = new GameView(this, b.getInt("level"), b.getInt("levelResID"));
    	
    	FrameLayout.LayoutParams gameParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
    			LayoutParams.FILL_PARENT);
        // The ad view is added after the game view, so it is drawn over the game's top edge,
        // centred, at its own height.
        adsParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                					LayoutParams.WRAP_CONTENT,
                					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        
        fl = new FrameLayout(this);
        fl.addView(gameView, gameParams);
        fl.addView(adView, adsParams);

        setContentView(fl);
        
        backPressed = false;
        
        adView.setAdListener(this);
        adView.loadAd(new AdRequest());
        
        // onResume, which always follows, starts the reload task.
        handler = new Handler();
    }
    
    private void updateAd() {
    	adView.loadAd(new AdRequest());
    }
    
    @Override
    protected void onDestroy() {
    	if(adView != null) adView.destroy();
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// Skipped when leaving by Back, when `pauseIt` is false, or when the game is already
    	// paused. That way a resumed game waits in the paused state.
    	if(!backPressed && pauseIt && gameView.gameEngine().getGameState() != GameEngine.STATE_PAUSE)
        	gameView.gameEngine().setGameState(GameEngine.STATE_PAUSE);
    	
    	// Pairs with `loadResources` in `onResume`, so the engine holds its resources only while
    	// this screen is in front.
    	gameView.gameEngine().destroyResources();
    	// Cleared so that a later pause that does not come from Back pauses the game again.
    	backPressed = false;
    	
    	// Stops the ad reload while the screen is hidden. `onResume` schedules it again.
    	handler.removeCallbacks(mUpdateAdTask);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    	gameView.gameEngine().loadResources();
    	
    	handler.postDelayed(mUpdateAdTask, 35000);
    }
    
    @Override
	public void onBackPressed() {
		// `super.onBackPressed` is not called. Instead the level picker is started explicitly and
		// this screen is finished, with the flag telling `onPause` to skip the forced pause.
		backPressed = true;
		
		Intent intent = new Intent(this, PickLevelActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The ad listener callbacks are empty, so ad events, including load failures, have no effect
	 * on the game.
	 */
	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad arg0) {
	}
}
