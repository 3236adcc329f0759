/*
 * Runs one level of a physics-based pong game on Android: it loads a level world from a raw
 * resource, steps its physics, sends touches and drawing by an integer game state, and scores the
 * outcomes that physics sensor events report. Construction starts in STATE_LOADING; the next
 * updateGameView draws the loading screen, calls loadWorld and moves to STATE_COUNTDOWN, and later
 * changes come from doTouch, touchRunning and eventTriggered. A running points total is kept in
 * SharedPreferences, while per-level score rows and trophy rows are kept in SQLite through
 * DbOpenHelper. loadResources must run before any path that plays or pauses a MediaPlayer, and
 * destroyResources releases them.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import at.emini.physics2D.Body;
import at.emini.physics2D.Event;
import at.emini.physics2D.PhysicsEventListener;
import at.emini.physics2D.Shape;
import at.emini.physics2D.World;
import at.emini.physics2D.util.FXVector;
import at.emini.physics2D.util.PhysicsFileReader;

import java.util.ArrayList;

/**
 * Each loaded world registers this engine as its physics event listener, so ball hits on sensor
 * shapes arrive in eventTriggered.
 */
public class GameEngine implements PhysicsEventListener
{
	/**
	 * The same preferences file is read in the constructor and rewritten on reset, victory and
	 * game over.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Numeric order matters: doTouch tests lastGameState > STATE_COUNTDOWN and gameState >=
	 * STATE_ANIMATE_SCOREBOARD, so renumbering these changes pause-time accounting and music
	 * resume.
	 */
	public static final int STATE_TITLE = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_ANIMATE_PAUSE = 3;
	public static final int STATE_PAUSE = 4;
	public static final int STATE_COUNTDOWN = 5;
	public static final int STATE_RUNNING = 6;
	public static final int STATE_VICTORY = 7;
	public static final int STATE_ANIMATE_SCOREBOARD = 8;
	public static final int STATE_SCOREBOARD = 9;
	public static final int VIBRATOR_MILLIS = 30;
	private static final float MAX_ROLL = 90.0F;
	private GameActivity gameActivity;
	private SurfaceHolder holder;
	/**
	 * The next-level path loads StaticResIDs.LEVELS[level] before incrementing level, so index i
	 * of LEVELS holds the resource for level i+1.
	 */
	private int level = 0;
	private int levelResID = 0;
	private int canvasWidth = 0;
	private int canvasHeight = 0;
	public GraphicsWorld world;
	/**
	 * Built once, on the first load only, and handed to every reloaded world so that replays reuse
	 * the same frames.
	 */
	private ArrayList<AnimatedGameObject> animatedObjects;
	private boolean vibrate;
	private Vibrator vib;
	private boolean sound;
	/**
	 * The running total across levels; a level's contribution is replaced, not added twice, by
	 * subtracting the row's old points before adding the new ones.
	 */
	private int points;
	private Paint blackPaint;
	private Paint whitePaint;
	private Paint redPaint;
	private Paint fontPaint;
	/**
	 * Scoreboard zoom factor, reset to 0.1 each time the zoom finishes.
	 */
	private float scaleScoreboard;
	private float lastElapsed;
	/**
	 * World-to-screen mapping; drawing scales both axes by scaleX, so translateY centres the
	 * height under that same factor.
	 */
	private float scaleX;
	private int translateX;
	private float scaleY;
	private int translateY;
	private boolean mouseDown;
	/**
	 * When true, loadWorld skips rereading the score row and rebuilding the animated objects.
	 */
	private boolean reset;
	private LevelID levelID;
	/**
	 * Counts cup_inside sensor events; a ball scores on the third one.
	 */
	private int cupTopTrigger = 0;
	private int slimeTrigger = 0;
	private int numContacts = 0;
	private int gameState;
	private int lastGameState;
	/**
	 * Both values are in seconds; pauseTime stamps the start of the current pause, and
	 * totalPauseTime is subtracted from the level time on victory.
	 */
	private double totalPauseTime;
	private double pauseTime;
	private long mLastTime;
	private DbOpenHelper scoresDatabase;
	//Audio play
	private MediaPlayer mpCannon1;
	private MediaPlayer mpCheer1;
	private MediaPlayer mpWow1;
	private MediaPlayer mpTechno1;
	private MediaPlayer mpWhoAreYa;
	private MediaPlayer mpClap1;
	private MediaPlayer mpSquish1;
	/**
	 * The body from the most recent event, kept so the branches of eventTriggered can act on it.
	 */
	private Body eventBody;
	
	/**
	 * Takes the screen size from the default display, reads settings and the points total,
	 * prepares paints, derives the world mapping, and leaves the engine in STATE_LOADING without
	 * loading the world yet.
	 */
	public GameEngine(GameActivity gameActivity, SurfaceHolder holder,int level, int levelResID)
	{
		this.gameActivity = gameActivity;
		this.holder = holder;
		this.level = level;
		this.levelResID = levelResID;
		WindowManager wm = (WindowManager) gameActivity.getSystemService(Context.WINDOW_SERVICE);
		canvasWidth = wm.getDefaultDisplay().getWidth();
		canvasHeight = wm.getDefaultDisplay().getHeight();
		SharedPreferences settings = gameActivity.getSharedPreferences(PREFS_NAME, 0);
		this.vibrate = settings.getBoolean("vibrate", true);
		this.vib = (Vibrator) gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
		this.sound = settings.getBoolean("settingsSound", true);
		this.points = settings.getInt("points", 0);
		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		Typeface typeface = Typeface.createFromAsset(gameActivity.getAssets(), "fonts/WhiteLineFever100.ttf");
		fontPaint = new Paint();
		fontPaint.setColor(Color.WHITE);
		fontPaint.setTypeface(typeface);
		fontPaint.setTextSize(128f);
		this.scaleScoreboard = 0.1f;
		this.lastElapsed = 0f;
		this.scaleX = (float) canvasWidth/GraphicsWorld.WORLD_WIDTH;
		this.translateX = 0;
		// When the screen width equals the world width, the world is shrunk to 80% and centred;
		// for example, if both are 800 px, translateX = (800 - 640) / 2 = 80.
		if(scaleX == 1.f){
			this.scaleX = 0.80F;
			this.translateX = (int) ((canvasWidth - canvasWidth * scaleX)/2.f);
		}
		this.scaleY = (float) canvasHeight/GraphicsWorld.WORLD_HEIGHT;
		// Uses scaleX, not scaleY, because drawing scales uniformly; Math.abs keeps the offset
		// from being negative.
		this.translateY = (int) (canvasHeight-scaleX*GraphicsWorld.WORLD_HEIGHT)/2;
		this.translateY = Math.abs(translateY);
		this.mouseDown = false;
		this.reset = false;
		levelID = new LevelID();
		initResources();
		System.gc();
		this.gameState = STATE_LOADING;
		this.totalPauseTime = 0.0;
		this.pauseTime = 0.0;
		mLastTime = System.currentTimeMillis() + 100;
	}
	/**
	 * Bitmaps and the database helper are set up once here rather than on each loadWorld, so a
	 * replay does not rebuild them.
	 */
	private void initResources(){
		Resources res = this.gameActivity.getResources();
		//Initialize bitmaps here and other items that should only be partially cleared on a reset
		WorldUserData.initBitmaps(res);
		this.scoresDatabase = new DbOpenHelper(gameActivity);
	}
	/**
	 * techno1 loops, so it keeps playing until doTouch pauses it on replay or next level.
	 */
	public void loadResources(){
		mpCannon1 = MediaPlayer.create(gameActivity, R.raw.cannon1);
		mpCheer1 = MediaPlayer.create(gameActivity, R.raw.cheer1);
		mpClap1 = MediaPlayer.create(gameActivity, R.raw.clap1);
		mpWow1 = MediaPlayer.create(gameActivity, R.raw.wow1);
		mpWhoAreYa = MediaPlayer.create(gameActivity, R.raw.who_are_ya1);
		mpSquish1 = MediaPlayer.create(gameActivity, R.raw.squish1);
		mpTechno1 = MediaPlayer.create(gameActivity, R.raw.techno1);
		mpTechno1.setLooping(true);
	}
	/**
	 * Precondition: loadResources has run, since every player is released without a check.
	 */
	public void destroyResources(){
		mpCannon1.release();
		mpCheer1.release();
		mpClap1.release();
		mpWow1.release();
		mpWhoAreYa.release();
		mpSquish1.release();
		mpTechno1.release();
	}
	/**
	 * Builds a fresh GraphicsWorld from levelResID with the current mapping, then fills levelID
	 * from the score row. Columns are read in this order: 0 level, 1 points, 2 high points, 3
	 * time, 4 best time, 5 plays, 6 locked flag. If no row matches, levelID keeps its earlier
	 * values.
	 */
	private void loadWorld(Resources res){
		PhysicsFileReader reader = new PhysicsFileReader(res.openRawResource(levelResID));
		world = new GraphicsWorld(gameActivity, World.loadWorld(reader, new WorldUserData()), canvasWidth, canvasHeight, translateX, translateY, scaleX);
		world.setDampingLateralFX(12);
		world.initResources();
		world.setDrawLandscape(false);
		world.setPhysicsEventListener(this);
		if(!reset){
			//Read score data out of database to store into levelID
			SQLiteDatabase db = scoresDatabase.getReadableDatabase();
			Cursor c = db.rawQuery(scoresDatabase.getSelectScoreQuery(level), null);
			if (c.moveToFirst()) {
				levelID.level = c.getInt(0);
				levelID.text = "Level " + c.getInt(0);
				levelID.points = c.getInt(1);
				levelID.highPoints = c.getInt(2);
				levelID.time = c.getDouble(3);
				levelID.bestTime = c.getDouble(4);
				levelID.numPlays = c.getInt(5);
				if (c.getInt(6) == 0) {
					levelID.locked = false;
				} else {
					levelID.locked = true;
				}
		    }
			c.close();
			db.close();
		}
		// Gives the world the score values so it can show them on its scoreboard.
		world.levelID.copy(levelID);
		//Should be initialized before entering game loop
		if(!reset){
			animatedObjects = new ArrayList<AnimatedGameObject>(4);
			//Should only be initialized once (first time that world is loaded)
			//Initialize animated items on initial first load of world only!
			Body[] bodies = world.getBodies();
			int bodyEndIndex = world.getBodyEndIndex();
			for (int i = world.getBodyStartIndex(); i < bodyEndIndex; i++) {
				WorldUserData userdata = (WorldUserData) bodies[i].shape().getUserData();
				if (userdata != null) {
					String id = userdata.getIdentifier();
					// The image is a horizontal strip of four equal frames; a 256 px strip gives
					// 64 px frames cut at x = 0, 64, 128 and 192, and integer division drops any
					// remainder columns.
					if (id.equals("slime1")) {
						int j = 0;
						int left = 0;
						int top = 0;
						Bitmap image = userdata.getImage();
						if(image != null){
							Bitmap[] frames = new Bitmap[4];
							int frameWidth = image.getWidth()/frames.length;
							int frameHeight = image.getHeight();
							while(j<frames.length){
								left = j*frameWidth;
								frames[j] = Bitmap.createBitmap(image, left, top, frameWidth, frameHeight);
								j++;
							}	
							animatedObjects.add(new AnimatedGameObject(id, frames, frameWidth, frameHeight, 4, 3));
						}
					} else if (id.equals("fan1")) {
						int j = 0;
						int left = 0;
						int top = 0;
						Bitmap image = userdata.getImage();
						if(image != null){
							Bitmap[] frames = new Bitmap[4];
							int frameWidth = image.getWidth()/frames.length;
							int frameHeight = image.getHeight();
							while(j<frames.length){
								left = j*frameWidth;
								frames[j] = Bitmap.createBitmap(image, left, top, frameWidth, frameHeight);
								j++;
							}	
							animatedObjects.add(new AnimatedGameObject(id, frames, frameWidth, frameHeight, 4, 48));
						}
					}
				}
			}
		}
		// The world gets the same list that updatePhysics advances, so frame changes show when it
		// draws.
		world.animatedObjects = animatedObjects;
		// Counters are cleared on every load so a replay does not inherit contacts or pause time
		// from the previous attempt.
		numContacts = 0;
		totalPauseTime = 0.0;
		pauseTime = 0.0;
	}
	public int getGameState(){
		return this.gameState;
	}
	/**
	 * Keeps the previous state so a resume from pause can return to it; entering STATE_PAUSE
	 * stamps the pause start in seconds.
	 */
	public void setGameState(int gameState){
		this.lastGameState = this.gameState;
		this.gameState = gameState;
		switch(gameState){
		case STATE_PAUSE:
			this.pauseTime = System.currentTimeMillis()/1000.0;
			break;
		}
	}
	/**
	 * Sends each touch to the handler for the current state and always reports it as consumed.
	 */
	public boolean doTouch(MotionEvent me){
		switch(this.gameState){
		case STATE_TITLE:
			switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			}
			break;				
		case STATE_LOADING:
			break;
		case STATE_ANIMATE_PAUSE:
			break;
		case STATE_PAUSE:
			// doTouchPause returns 0 for resume, 1 for level select and 2 for main menu; any other
			// value leaves the state unchanged.
			int touched = world.doTouchPause(me);
			switch(touched){
			case 0:
				//if resume; the level clock runs only after the countdown, so only later pauses count
				if(this.lastGameState > STATE_COUNTDOWN)
					this.totalPauseTime += System.currentTimeMillis()/1000.0 - this.pauseTime;
				this.gameState = this.lastGameState;
				// Returning to a victory scoreboard restarts the looping music that the pause left
				// stopped.
				if(world.victory&&gameState>=STATE_ANIMATE_SCOREBOARD){
					if(sound)
						mpTechno1.start();
				}
				break;
			case 1:
				//if level select
				Intent myIntent = new Intent(gameActivity, PickLevelActivity.class);
				gameActivity.startActivity(myIntent);
				gameActivity.finish();		
				break;
			case 2:
				//if main menu
				myIntent = new Intent(gameActivity, BeerPongExtremeActivity.class);
				gameActivity.startActivity(myIntent);
				gameActivity.finish();		
				break;
			}
			break;
		case STATE_COUNTDOWN:
			break;
		case STATE_RUNNING:
			touchRunning(me);
			break;		
		case STATE_VICTORY:
			break;
		case STATE_ANIMATE_SCOREBOARD:
			break;
		case STATE_SCOREBOARD:
			// doTouchScoreboard returns 0 to continue, 1 for level select, 2 for replay and 3 for
			// next level.
			touched = world.doTouchScoreboard(me);
			switch(touched){
			case 0:
				//continue playing
				gameActivity.pauseIt = false;
			    Intent myIntent = new Intent(gameActivity, BeerPongExtremeActivity.class);
				gameActivity.startActivity(myIntent);
				gameActivity.finish();		
				break;
			case 1:
				//level select
				gameActivity.pauseIt = false;
				myIntent = new Intent(gameActivity, PickLevelActivity.class);
				gameActivity.startActivity(myIntent);
				gameActivity.finish();		
				break;
			case 2:
				//replay
				if(mpCannon1.isPlaying()){
					mpCannon1.pause();
					mpCannon1.seekTo(0);
				}
				if(mpTechno1.isPlaying()){
					mpTechno1.pause();
				}
				// STATE_LOADING makes the next updateGameView reload the same levelResID.
				this.gameState = STATE_LOADING;
				break;
			case 3:
				//next level
				if(mpCannon1.isPlaying()){
					mpCannon1.pause();
					mpCannon1.seekTo(0);
				}
				if(mpTechno1.isPlaying()){
					mpTechno1.pause();
				}
				// For example, finishing level 3 loads LEVELS[3] and sets level to 4.
				levelResID = StaticResIDs.LEVELS[level];
				level += 1;
				this.gameState = STATE_LOADING;
				break;
			}
			break;
		}
		return true;
	}
	/**
	 * Tracks finger up/down, then acts on world.doTouch's code: 0 means a ball was fired (vibrate
	 * and cannon sound), 1 means pause.
	 */
	private void touchRunning(MotionEvent me){
		if(me.getAction() == MotionEvent.ACTION_DOWN){
			mouseDown = true;
		} else if(me.getAction() == MotionEvent.ACTION_UP){
			mouseDown = false;
		}
		switch(world.doTouch(me)){
		case 0:
			//fired a new pong ball
			if(vibrate)
				vib.vibrate(75);
			if(sound)
				mpCannon1.start();
			break;
		case 1:
			//pause
			lastGameState = gameState;
			this.pauseTime = System.currentTimeMillis()/1000.0;
			this.gameState = STATE_PAUSE;
			break;
		}
		// A reset counts a play and zeroes this run's points and time while keeping high points
		// and best time. The points the row held come off the total, as on game over.
		if(world.touchedReset){
			levelID.numPlays += 1;
			int lock = 0;
			if(levelID.locked){
				lock = 1;
			}
			SQLiteDatabase db = scoresDatabase.getWritableDatabase();
			Cursor c = db.rawQuery(scoresDatabase.getSelectScoreQuery(level), null);
			// If no row matches, the total is left unchanged; otherwise the level's stored points
			// are removed.
			if(c.moveToFirst())
				points -= c.getInt(1);
			c.close();
			gameActivity.getSharedPreferences(PREFS_NAME, 0).edit().putInt("points", points).commit();
			// Stores this run's points and time as 0 and keeps the locked flag; loadWorld then
			// rereads this row unless reset is set.
			db.execSQL(scoresDatabase.getUpdateScoreQuery(level, 0, levelID.highPoints, 0.0, levelID.bestTime, levelID.numPlays, lock));
			db.close();
			gameState = STATE_LOADING;
		}
	}
	public void setShakeCupClockwise(boolean shakeCupClockwise){
		world.shakeCupClockwise = shakeCupClockwise;
	}
	public boolean getShakeCupClockwise(){
		return world.shakeCupClockwise;
	}
	/**
	 * Draws one frame for the current state; in STATE_ANIMATE_PAUSE and STATE_COUNTDOWN nothing is
	 * drawn here.
	 */
	public void updateGameView(Canvas c)
	{
		switch(this.gameState){
		case STATE_ANIMATE_PAUSE:
			break;
		case STATE_COUNTDOWN:
			break;
		case STATE_LOADING:
			updateLoadingGameView(c);
			// The world loads during the frame call, after the loading text is drawn onto this
			// canvas.
			loadWorld(gameActivity.getResources());
			this.gameState = STATE_COUNTDOWN;
			break;
		case STATE_PAUSE:
			updateRunningGameView(c);
			world.drawPause(c);
			break;
		case STATE_RUNNING:
			updateRunningGameView(c);
			break;
		case STATE_VICTORY:
			updateRunningGameView(c);
			break;
		case STATE_ANIMATE_SCOREBOARD:
			updateRunningGameView(c);
			// The scale grows by 0.2 per frame around (WORLD_HALF_WIDTH, 150): 0.1, 0.3, 0.5, 0.7,
			// 0.9, then about 1.1 switches to a full-size draw and STATE_SCOREBOARD.
			if(scaleScoreboard < 1.f){
				c.save();
				c.scale(scaleScoreboard, scaleScoreboard, GraphicsWorld.WORLD_HALF_WIDTH, 150.f);
				world.drawScoreboard(c);
				c.restore();
				scaleScoreboard += 0.2F;
			} else {
				world.drawScoreboard(c);
				gameState = STATE_SCOREBOARD;
				scaleScoreboard = 0.1F;
				if(sound)
					mpTechno1.start();
			}
			break;
		case STATE_SCOREBOARD:
			updateRunningGameView(c);
			world.drawScoreboard(c);
			break;
		}
	}	
	/**
	 * Draws in screen pixels with no world transform: black, then a translucent red tint, with the
	 * text centred.
	 */
	private void updateLoadingGameView(Canvas c)
	{
	    c.drawColor(Color.BLACK);
	    c.drawColor(0x22FF2222);
	    // fontPaint is shared, so each caller sets its own size first; updateCountdownGameView
	    // sets the size passed to it.
	    fontPaint.setTextSize(32F);
	    float strWidth = fontPaint.measureText(gameActivity.getString(R.string.loading));
		c.drawText(gameActivity.getString(R.string.loading), (c.getWidth() - strWidth)/2f, c.getHeight()/2, fontPaint);
	}
	/**
	 * Draws in world coordinates after the transform, so the message is centred on the world's
	 * half width at y = 200.
	 */
	public void updateCountdownGameView(Canvas c, String msg, float fontSize)
	{
		c.translate(translateX, translateY);
		c.scale(scaleX, scaleX);
	    c.drawColor(Color.BLACK);
	    world.draw(c, 0, 0);
	    fontPaint.setTextSize(fontSize);
	    float strWidth = fontPaint.measureText(msg);
		c.drawText(msg, GraphicsWorld.WORLD_HALF_WIDTH - strWidth/2f, 200, fontPaint);
	}
	/**
	 * The translate comes before the scale, so the offsets are in screen pixels; the canvas is not
	 * restored, so pause and scoreboard overlays drawn afterwards use the same world transform.
	 */
	private void updateRunningGameView(Canvas c){
		c.translate(translateX, translateY);
		c.scale(scaleX, scaleX);
	    c.drawColor(Color.BLACK);
	    world.draw(c, 0, 0);
	}
	/**
	 * Advances the world one tick per call and moves sprite frames by wall-clock milliseconds.
	 */
	public void updatePhysics(float elapsed)
	{
		long now = System.currentTimeMillis();
		world.tick();
		for (int i = 0; i < animatedObjects.size(); i++) {
			animatedObjects.get(i).updateFrame(now);
		}
	}
	@Override
	public void eventTriggered(Event e, Object param) {
		// Holds the holder's lock while game state, the world and the database are changed.
		synchronized (holder) {
			String shapeID = null;
			if(e.getUserData()!=null){
				eventBody = (Body) param;
				Shape shape = eventBody.shape();
			    if (shape.getUserData() != null)
			       shapeID = ((WorldUserData) shape.getUserData()).getIdentifier();
			    String id = ((WorldUserData) e.getUserData()).getIdentifier();
			    // Only a visible ball shape with no identifier is processed; the cast assumes such
			    // a body is a PongBallBody.
			    if(shapeID == null && ((PongBallBody) eventBody).visible){
			    	//we either hit the cup or something else
			    	if(id.equals("cup_inside")){
			    		world.initScoreboard = true;
			    		/*Number of cup sensor triggers*/
			    		cupTopTrigger += 1;
			    		// Two cup_inside events pass without scoring; on the third, firing stops
			    		// and the counter resets.
			    		if(cupTopTrigger > 2){
			    			world.setCanFire(false);
					    	cupTopTrigger = 0;
					    	if(level<=StaticResIDs.LEVELS.length){
						    	eventBody.setInteracting(false);
						    	((PongBallBody)eventBody).visible = false;
					    		// The base award is 1500/(3-numBalls): 500 when numBalls is 0, 750
					    		// when it is 1, and 1500 when it is 2.
					    		world.levelPoints += 1500/(3-world.numBalls);
					    		world.totalLevelPoints += world.levelPoints;
					    		gameState = STATE_VICTORY;
						    	// On the last level the victory flag stays unset, so the
						    	// scoreboard music does not restart after a pause.
						    	if(level<StaticResIDs.LEVELS.length)
						    			world.victory = true;
						    	/*Time bonus logic*/
						    	double levelTime = System.currentTimeMillis()/1000.0-world.levelTime;
						    	levelTime = levelTime-this.totalPauseTime;
						    	//read from database for speedster trophy count
						    	if(levelTime<6.0){
						    		SQLiteDatabase db = scoresDatabase.getReadableDatabase();
									Cursor c = db.rawQuery(scoresDatabase.getSelectTrophyQuery("Speedster"), null);
									c.moveToFirst();
									int trophiesEarned = c.getInt(3);
									int won = c.getInt(4);
									c.close();
									db.close();
						    		if(won==0){
						    			int trophyRequirement = 49;
						    			if(++trophiesEarned==trophyRequirement){
						    				won = 1;
						    				if(sound)
						    					mpWow1.start();
						    			}
						    			db = scoresDatabase.getWritableDatabase();
						    			db.execSQL(scoresDatabase.getUpdateTrophyQuery("Speedster", level, trophiesEarned, won));
						    			db.close();
						    		}
						    		world.bonusPoints += 500;
						    		world.timeBonus = true;
						    		if(sound)
						    			mpCheer1.start();
						    	} else if(levelTime>6.0&&levelTime<10.0){
						    		world.bonusPoints += 250;
						    		world.timeBonus = true;
						    		if(sound)
						    			mpClap1.start();
						    	} else if(levelTime>10.0&&levelTime<15.0){
						    		world.bonusPoints += 125;
						    		world.timeBonus = true;
						    	}
						    	world.levelTime = levelTime;
						    	// A best time of 0.0 means no time is recorded yet.
						    	if(levelTime<levelID.bestTime||levelID.bestTime==0.0){
						    		levelID.bestTime = levelTime;
						    	}
						    	world.totalLevelPoints += world.bonusPoints;
						    	if(world.totalLevelPoints>levelID.highPoints){
						    		levelID.highPoints = world.totalLevelPoints;
						    	}
						    	// For example, a total of 10000, a stored row of 2000 and a new
						    	// result of 2600 give 10600.
						    	points -= levelID.points;
						    	points += world.totalLevelPoints;
						    	world.totalPoints = points;
						    	SharedPreferences settings = gameActivity.getSharedPreferences(PREFS_NAME, 0);
								SharedPreferences.Editor editor = settings.edit();		    	
								editor.putInt("points", points);
								editor.commit();
								levelID.numPlays += 1;
						    	SQLiteDatabase db = scoresDatabase.getWritableDatabase();
					    		// Saving a victory always writes the locked flag as 0.
					    		db.execSQL(scoresDatabase.getUpdateScoreQuery(level, world.totalLevelPoints, levelID.highPoints, world.levelTime, levelID.bestTime, levelID.numPlays, 0));
					    		db.close();
					    		db = scoresDatabase.getReadableDatabase();
					    		/*Trophy checks*/
					    		if(points>=99999){
					    			Cursor c = db.rawQuery(scoresDatabase.getSelectTrophyQuery("99,999 points"), null);
			    					boolean filled = c.moveToFirst();
			    					int trophyCount = c.getInt(3);
			    					int won = c.getInt(4);
			    					c.close();
			    					db.close();
			    					if(filled){
			    						trophyCount += 1;
			    						//New trophy?
			    						if(won==0){
			    							world.newTrophy = true;
			    							won = 1;
			    						}
			    						db = scoresDatabase.getWritableDatabase();
				    					db.execSQL(scoresDatabase.getUpdateTrophyQuery("99,999 points", this.level, trophyCount, won));
				    					db.close();
					    			}
					    		} else if(points>=49999){
					    			Cursor c = db.rawQuery(scoresDatabase.getSelectTrophyQuery("49,999 points"), null);
			    					boolean filled = c.moveToFirst();
			    					int trophyCount = c.getInt(3);
			    					int won = c.getInt(4);
			    					c.close();
			    					db.close();
			    					if(filled){
			    						trophyCount += 1;
			    						//New trophy?
			    						if(won==0){
			    							world.newTrophy = true;
			    							won = 1;
			    						}
			    						db = scoresDatabase.getWritableDatabase();
				    					db.execSQL(scoresDatabase.getUpdateTrophyQuery("49,999 points", this.level, trophyCount, won));
				    					db.close();
					    			}
					    		} else if(points>=9999){
					    			Cursor c = db.rawQuery(scoresDatabase.getSelectTrophyQuery("9,999 points"), null);
			    					boolean filled = c.moveToFirst();
			    					int trophyCount = c.getInt(3);
			    					int won = c.getInt(4);
			    					c.close();
			    					db.close();
			    					if(filled){
			    						trophyCount += 1;
			    						//New trophy?
			    						if(won==0){
			    							world.newTrophy = true;
			    							won = 1;
			    						}
			    						db = scoresDatabase.getWritableDatabase();
				    					db.execSQL(scoresDatabase.getUpdateTrophyQuery("9,999 points", this.level, trophyCount, won));
				    					db.close();
					    			}
					    		}
					    		// The branch may already have closed db; when no tier matched, it
					    		// is still open.
					    		if(db.isOpen())
					    			db.close();
					    		db = scoresDatabase.getReadableDatabase();
					    		/*Trophy: Senor Completato*/
					    		if(level==StaticResIDs.LEVELS.length){
					    			Cursor c = db.rawQuery(scoresDatabase.getSelectTrophyQuery("100%"), null);
			    					boolean filled = c.moveToFirst();
			    					int trophyCount = c.getInt(3);
			    					int won = c.getInt(4);
			    					c.close();
			    					db.close();
			    					if(filled){
			    						trophyCount += 1;
			    						//New trophy?
			    						if(won==0){
			    							world.newTrophy = true;
			    							won = 1;
			    							if(sound&&!mpWhoAreYa.isPlaying())
			    								mpWhoAreYa.start();
			    						}
			    						db = scoresDatabase.getWritableDatabase();
				    					db.execSQL(scoresDatabase.getUpdateTrophyQuery("100%", this.level, trophyCount, won));
				    					db.close();
					    			}
					    		}
					    		if(db.isOpen())
					    			db.close();
					    		db = scoresDatabase.getReadableDatabase();
					    		/*Trophy: Ace*/
					    		Cursor c = db.rawQuery(scoresDatabase.getSelectTrophyQuery("Ace"), null);
				    			//Fields used: level, trophy count
				    			boolean filled = c.moveToFirst();
				    			// Ace tracks a streak of clears with numBalls of 2 on consecutive
				    			// levels, with column 2 holding the last level. After level 4,
				    			// clearing level 5 adds 1, while jumping to 7 resets a nonzero
				    			// count to 0; the count reaching 9 sets won.
				    			int prevLvl = c.getInt(2);
				    			int trophyCount = c.getInt(3);
				    			int won = c.getInt(4);
				    			c.close();
				    			db.close();
				    			if(filled){
				    				if(world.numBalls==2){
				    					if(this.level!=prevLvl+1&&trophyCount!=0)
				    						trophyCount = 0;
				    					else {
				    						++trophyCount;
				    					}
				    					prevLvl = this.level;
				    					if(trophyCount==9&&won==0){
			    							world.newTrophy = true;
			    							won = 1;
			    							if(sound&&!mpWhoAreYa.isPlaying())
			    								mpWhoAreYa.start();
				    					}
				    				} else {
				    					trophyCount = 0;
				    					// Storing level-1 makes the next level look like the
				    					// follow-on, though a zero count increments on any level
				    					// anyway.
				    					prevLvl = this.level-1;
				    				}
				    				db = scoresDatabase.getWritableDatabase();
		    						db.execSQL(scoresDatabase.getUpdateTrophyQuery("Ace", prevLvl, trophyCount, won));
		    						db.close();
				    			}
		    					/*BuyActivity intent*/
		    					if(level==StaticResIDs.LEVELS.length){
		    						//Proceed to BuyScreen
		    						Bundle extras = new Bundle();
		    						extras.putBoolean("isAd", false);
		    						Intent intent = new Intent(gameActivity, BuyActivity.class);
		    						intent.putExtras(extras);
		    						gameActivity.startActivity(intent);
		    						gameActivity.finish();
		    					}
					    	} else {
					    		//level is past the last level
					    		world.resetBallSprite();
					    		cupTopTrigger = 0;
					    	}
			    		}
			    	}
			    	else if(id.equals("bottom") || id.equals("death")){
			    		// A lost ball is hidden and stops colliding, and the bonus earned on that
			    		// shot is dropped.
			    		eventBody.setInteracting(false);
			    		((PongBallBody) eventBody).visible = false;
			    		world.bonusPoints = 0;
			    		if(world.numBalls > 0){
			    			world.setCanFire(true);
			    		} else {
			    			// Game over: the level's stored points come off the total, and the row
			    			// records this run's points, time 0.0 and a play.
			    			world.initScoreboard = true;
			    			points -= this.levelID.points;
			    			world.totalPoints = points;
			    			SharedPreferences settings = gameActivity.getSharedPreferences(PREFS_NAME, 0);
			    			SharedPreferences.Editor editor = settings.edit();		    	
			    			editor.putInt("points", points);
			    			editor.commit();
			    			this.levelID.numPlays += 1;
			    			world.totalPoints = points;
			    			world.levelTime = 0.0;
			    			SQLiteDatabase db = scoresDatabase.getWritableDatabase();
				    		db.execSQL(scoresDatabase.getUpdateScoreQuery(level, world.totalLevelPoints, levelID.highPoints, world.levelTime, this.levelID.bestTime, this.levelID.numPlays, 0));
				    		db.close();
				    		gameState = STATE_ANIMATE_SCOREBOARD;
			    		}    		
			    	}
			    	else if(id.equals("bonus")){
			    		// Bonus sensors add to bonusPoints, which is cleared whenever a ball is
			    		// lost.
			    		world.bonusPoints += 100;
			    	}
			    	else if(id.equals("bonus2")){
			    		world.bonusPoints += 200;
			    	}
			    	else if(id.equals("fan_blow_right")){
			    		// Each fan event adds a fixed acceleration; positive y points down, as the
			    		// down-blowing fans show.
			    		this.eventBody.applyAcceleration(FXVector.newVector(300, 0));
			    	}
			    	else if(id.equals("fan_blow_left")){
			    		this.eventBody.applyAcceleration(FXVector.newVector(-300, 0));
			    	}
			    	else if(id.equals("fan_blow_down_right")){
			    		this.eventBody.applyAcceleration(FXVector.newVector(300, 300));
			    	}
			    	else if(id.equals("fan_blow_down_left")){
			    		this.eventBody.applyAcceleration(FXVector.newVector(-300, 300));
			    	}
			    	else if(id.equals("fan_blow_down")){
			    		this.eventBody.applyAcceleration(FXVector.newVector(0, 300));
			    	}
			    	else if(id.equals("slime")){
                   	   // The first slime contact is ignored; the second stops an interacting ball
                   	   // in place and resets the counter.
                   	   slimeTrigger += 1;
                   	   if(slimeTrigger>1  && this.eventBody.isInteracting()){
                   		   world.bonusPoints = 0;
		   		    	   if(sound)
		   		    		   mpSquish1.start();
		   		    	   this.eventBody.setInteracting(false);
		   		    	   this.eventBody.setDynamic(false);
		   		    	   this.slimeTrigger = 0;
		   		    	   if(world.numBalls > 0){
		   			           world.setCanFire(true);
		   		           } else {
		   		        	   // Unlike the bottom/death path, this one moves to the scoreboard
		   		        	   // without writing points or the score row.
		   		        	   world.initScoreboard = true;
		   		        	   world.totalPoints = points;
		   		        	   world.levelTime = 0;
		   		        	   gameState = STATE_ANIMATE_SCOREBOARD;
		   		           }
                   	   }
                    }                        	                    
			    }
			}
		}
	}
}
