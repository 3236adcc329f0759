/*
 * Renders and drives one level of a cannon-and-ball game on top of a fixed-point 2D physics world,
 * in a 320 by 480 logical space whose top 400 units hold the physics scene and whose lower strip
 * holds the controls. A GraphicsWorld built from a loaded World needs initResources before any
 * drawing or touch handling, because that method loads every bitmap, lays out the button
 * rectangles and seeds the aim and power vectors. tick advances physics and removes a scheduled
 * body; draw paints the scene, while drawPause and drawScoreboard paint overlays. Touches go to
 * doTouch, doTouchPause or doTouchScoreboard, whose int results name the action taken. Aim and
 * power share the cannonAccel and accel vectors, so any change to either recomputes accel, which a
 * fired ball receives as its launch acceleration.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;

import at.emini.physics2D.Body;
import at.emini.physics2D.Constraint;
import at.emini.physics2D.Landscape;
import at.emini.physics2D.ParticleEmitter;
import at.emini.physics2D.Shape;
import at.emini.physics2D.Spring;
import at.emini.physics2D.UserData;
import at.emini.physics2D.World;
import at.emini.physics2D.util.FXUtil;
import at.emini.physics2D.util.FXVector;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class GraphicsWorld extends World {
	/**
	 * Multiplier from radians to degrees, used by angle() to turn Math.atan2 output into the
	 * cannon's rotation.
	 */
	public static float TO_DEGREES = 180.0f / (float) Math.PI;

	private GameActivity gameActivity;
	private int canvasWidth, canvasHeight;
	private int translateX, translateY;
	private float scale, iScale;
	/**
	 * Logical screen size; touch points are mapped into this space and all drawing positions are
	 * given in it.
	 */
	public static final int WORLD_WIDTH = 320;
	public static final int WORLD_HEIGHT = 480; 
	/**
	 * Everything above this y is the physics scene; the strip from here to WORLD_HEIGHT holds the
	 * fire, reset and pause buttons and the power bar.
	 */
	public static final int PHYSICS_WORLD_HEIGHT = 400;
	public static final int WORLD_HALF_WIDTH = 160;
	
	private boolean drawLandscape = false;
	/**
	 * Set by doTouch when reset is pressed with no ball in flight or no balls left, as a request
	 * to restart the level.
	 */
	public boolean touchedReset;

	private Bitmap controlsBackBm;
	
	private GameObject redButtonObj;
	/**
	 * Public score counter; nothing in this class reads or changes it.
	 */
	public int points = 0;
	private Score degrees;
	private Bitmap redButton;
	
	private GameObject pauseButtonObj;
	private Bitmap pauseButton;

	private GameObject resetButtonObj;
	private Bitmap resetButton;
	
	private Bitmap leftSide;
	private Bitmap topSide;
	private Bitmap rightSide;
	private Bitmap bottomSide;
	
	private Bitmap fillerBm;

	private GameObject cannon;
	private Bitmap cannonBm;
	
	private GameObject cannonBase;
	private Bitmap cannonBaseBm;
	
	private boolean canFire;
	private Shape spriteCircle;
	public int numBalls;
	
	public PongBallBody ballSprite;

	private Bitmap ballBm;
	
	private Bitmap scoreboardBack;
	
	private LinearGradient powerGradient;
	private Paint powerPaint;
	private Bitmap menuButton, levelsButton, replayButton, nextButton;
	private Bitmap menuButtonP, levelsButtonP, replayButtonP, nextButtonP;
	private GameObject menuButtonObj, levelsButtonObj, replayButtonObj, nextButtonObj;
	private boolean mbPressed, lbPressed, rbPressed, nbPressed;
	public double levelTime = 0.0;
	private Bitmap newTrophyBm, timeBonusBm;
	public boolean newTrophy = false;
	public boolean timeBonus = false;
	/**
	 * Ignores a zero vector; otherwise scales the direction to length baseGravityFX, so only
	 * direction matters. The result is stored and only applied by setGravity inside initResources,
	 * so it must be set before that call.
	 */
	public void setNewGravity(FXVector newGravity) {
		if ((newGravity.xFX != 0) || (newGravity.yFX != 0)) {
			newGravity.normalize();
			newGravity.multFX(baseGravityFX);
			this.newGravity = newGravity;
		}
	}

	/**
	 * Right edge of the filled power bar in logical x, running from 180 to 316.
	 */
	private int powerX;
	/**
	 * Launch strength from 0 to MAX_POWER_LEVEL, derived from powerX; accel is cannonAccel
	 * multiplied by this value.
	 */
	private int powerLevel;
	private Score powerPercent;

	/**
	 * Width of the power bar: it starts at x 180, so 180 plus 136 gives the 316 edge used by the
	 * gradient and the touch checks.
	 */
	public static final int MAX_POWER_LEVEL_X = 136;
	public static final int MAX_POWER_LEVEL = 10000;
	
	/**
	 * Shared preferences file read by the constructor for the graphics quality setting.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";

	public LevelID levelID = new LevelID();
	private Bitmap pauseBack;
	private Bitmap resumeButton, resumeButtonP;
	private GameObject pauseResumeButtonObj, pauseLevelsButtonObj, pauseMenuButtonObj;
	private boolean rsbPressed;
	
	/**
	 * Gravity magnitude in fixed point, used both as the default downward gravity and to rescale
	 * setNewGravity input.
	 */
	private int baseGravityFX = 1024*400;
	private FXVector newGravity = new FXVector(0, baseGravityFX);
	
	/**
	 * Creates an empty world with the given base gravity
	 */
	public GraphicsWorld(int baseGravityFX)
	{
		// Leaves gameActivity and the canvas mapping unset, so initResources, draw and the touch
		// methods need the World-copy constructor instead.
		super();
		this.baseGravityFX = baseGravityFX;
	}

	public GraphicsWorld()
	{
		super();
	}
	
	/**
	 * Creates a graphics world from the given physics world
	 */
	public GraphicsWorld(GameActivity gameActivity, World world, int canvasWidth, int canvasHeight, int translateX, int translateY, float scale)
	{
		// Copies the bodies and settings of an existing physics world; translate and scale
		// describe how the logical 320 by 480 space sits inside the real canvas.
		super(world);
		this.gameActivity = gameActivity;
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		this.translateX = translateX;
		this.translateY = translateY;
		this.scale = scale;
		// Kept so touch coordinates can be mapped back with a multiply; with scale 0.8 this is
		// 1.25.
		this.iScale = 1.0f/scale;
		
		canFire = true;
		
		touchPhysicsWorld = false;
		touchCannonBase = false;
		
		typeface = Typeface.createFromAsset(gameActivity.getAssets(), "fonts/WhiteLineFever100.ttf");
		fontPaint = new Paint();
		fontPaint.setColor(Color.WHITE);
		fontPaint.setTypeface(typeface);
		fontPaint.setTextSize(32);
		
		redFontPaint = new Paint();
		redFontPaint.setColor(Color.RED);
		redFontPaint.setTypeface(typeface);
		redFontPaint.setTextSize(32);
		
		SharedPreferences settings = gameActivity.getSharedPreferences(PREFS_NAME, 0);
		drawPaint = new Paint();
		int graphicsLevel = settings.getInt("graphicsLevel", 0);
		// 0 draws without smoothing, 1 adds anti-aliasing, 2 also filters scaled bitmaps; any
		// other stored value leaves the Paint defaults.
		switch (graphicsLevel)
		{
			case 0:
				drawPaint.setAntiAlias(false);
				drawPaint.setFilterBitmap(false);
				break;
			case 1:
				drawPaint.setAntiAlias(true);
				drawPaint.setFilterBitmap(false);
				break;
			case 2:
				drawPaint.setAntiAlias(true);
				drawPaint.setFilterBitmap(true);
				break;
		}
		
		// Formats levelTime with two decimals for the scoreboard, so 12.3456 becomes "12.30" style
		// text.
		df = new DecimalFormat("0.00");
		timeText = "";
		totalText = "";
		levelTotalText = "";
		bonusText = "";
		pointsText = "";
	}

	
	/**
	 * Must run once after construction and before draw or doTouch; it reads gameActivity, so it
	 * needs the World-copy constructor.
	 */
	public void initResources()
	{
		
		/**
		 * Set up new gravity
		 */
		setGravity(newGravity);
		
		Resources res = gameActivity.getResources();
		
		// Digit images indexed by value, so element n draws the digit n; both on-screen counters
		// share this array.
		Bitmap numbersArray[] = {
				BitmapFactory.decodeResource(res, R.drawable.zero_white),
				BitmapFactory.decodeResource(res, R.drawable.one_white),
				BitmapFactory.decodeResource(res, R.drawable.two_white),
				BitmapFactory.decodeResource(res, R.drawable.three_white),
				BitmapFactory.decodeResource(res, R.drawable.four_white),
				BitmapFactory.decodeResource(res, R.drawable.five_white),
				BitmapFactory.decodeResource(res, R.drawable.six_white),
				BitmapFactory.decodeResource(res, R.drawable.seven_white),
				BitmapFactory.decodeResource(res, R.drawable.eight_white),
				BitmapFactory.decodeResource(res, R.drawable.nine_white),
		};

		degrees = new Score(numbersArray, 2, false);
		powerPercent = new Score(numbersArray, 3, false);
		
		// Clears every score total; whatever sets them for the scoreboard does so after this call.
		totalPoints = 0;
		levelPoints = 0;
		totalLevelPoints = 0;
		bonusPoints = 0;
		
		drawOnce = true;
		
		// When the logical space is scaled, bars of height translateY appear above and below it; a
		// strip of the brick image of that size is cut to fill them, and the full source is
		// recycled right away.
		if (scale != 1.0)
		{
			Bitmap baseBackBitmap = BitmapFactory.decodeResource(res, R.drawable.red_brick_wall);
			fillerBm = Bitmap.createBitmap(baseBackBitmap, 0, 0, WORLD_WIDTH, translateY);
			baseBackBitmap.recycle();
		}
		else
			fillerBm = null;
		
		touchedReset = false;

		controlsBackBm = BitmapFactory.decodeResource(res, R.drawable.metal_back);
		
		/**
		 * Red, fire button
		 */
		redButton = BitmapFactory.decodeResource(res, R.drawable.red_button);
		// Fire button centred horizontally just below the physics area; its rectangle is what
		// doTouch tests.
		redButtonObj = new GameObject(WORLD_HALF_WIDTH - redButton.getWidth()/2, PHYSICS_WORLD_HEIGHT + 4, redButton.getWidth(), redButton.getHeight(), 0.0f);
				
		/**
		 * Reset button
		 */
		resetButton = BitmapFactory.decodeResource(res, R.drawable.reset_button);
		// Reset sits in the bottom right corner with a 2-unit margin, and pause is placed to its
		// left with a 4-unit gap.
		resetButtonObj = new GameObject(WORLD_WIDTH - resetButton.getWidth() - 2, WORLD_HEIGHT - resetButton.getHeight() - 2, resetButton.getWidth(), resetButton.getHeight(), 0.0f);

		/**
		 * Pause button
		 */
		pauseButton = BitmapFactory.decodeResource(res, R.drawable.pause_button);
		pauseButtonObj = new GameObject(WORLD_WIDTH - resetButton.getWidth() - pauseButton.getWidth() - 4, WORLD_HEIGHT - pauseButton.getHeight() - 2, pauseButton.getWidth(), pauseButton.getHeight(), 0.0f);
		
		/**
		 * Game border sides
		 */
		leftSide = BitmapFactory.decodeResource(res, R.drawable.left_side);
		topSide = BitmapFactory.decodeResource(res, R.drawable.top_side);
		rightSide = BitmapFactory.decodeResource(res, R.drawable.right_side);
		bottomSide = BitmapFactory.decodeResource(res, R.drawable.bottom_side);

		/**
		 * Cannon base
		 */
		
		cannonBaseBm = BitmapFactory.decodeResource(res, R.drawable.cannon_base);
		// Cannon base rests 4 units above the bottom of the physics area, centred on
		// WORLD_HALF_WIDTH.
		cannonBase  = new GameObject(WORLD_HALF_WIDTH - cannonBaseBm.getWidth()/2, PHYSICS_WORLD_HEIGHT - cannonBaseBm.getHeight() - 4, cannonBaseBm.getWidth(), cannonBaseBm.getHeight(), 0);
		
		/**
		 * Cannon barrel
		 */
		cannonBm = BitmapFactory.decodeResource(res, R.drawable.cannon);
		// The barrel is placed so its lower end overlaps the base by 6 units.
		cannon = new GameObject(WORLD_HALF_WIDTH - cannonBm.getWidth()/2, cannonBase.y - cannonBaseBm.getHeight() + 6, cannonBm.getWidth(), cannonBm.getHeight(), 0);

		/**
		 *   Number of balls left  
		 */
		numBalls = 3;
		
		/**
		 * Ball physics definition
		 */
		spriteCircle = Shape.createCircle(8);
		// Every fired ball reuses this one shape, so its mass, elasticity and friction apply to
		// all shots in the level.
		spriteCircle.setMass(5);
		spriteCircle.setElasticity(85);
		spriteCircle.setFriction(25);

		/**
		 * Ball graphic 
		 */
		ballBm = BitmapFactory.decodeResource(res, R.drawable.ball);
		
		// Cannon rotation point
		cannon.rx = WORLD_HALF_WIDTH;
		// Pivot is the base's top centre; draw rotates the barrel around it, new balls spawn at
		// it, and doTouch measures aim relative to it.
		cannon.ry = cannonBase.y;
		
		int[] c = new int[] {Color.RED, Color.YELLOW, Color.GREEN};
        // Gradient runs across the bar's 180 to 316 span, so a short bar shows only the red end
        // and a full one reaches green.
        powerGradient = new LinearGradient(180, PHYSICS_WORLD_HEIGHT + 4, 316, 476, c, null, Shader.TileMode.CLAMP);
        
        powerPaint = new Paint();
        powerPaint.setDither(true);
        powerPaint.setShader(powerGradient);
		// Starting power: powerX 220 gives 40 over 136, about 0.294, so powerLevel is 2941 and the
		// label shows 29.
		powerX = 220;
		
		float x = (powerX - 180);
		float powerPercentage = x/MAX_POWER_LEVEL_X;
		powerLevel = (int)(MAX_POWER_LEVEL * powerPercentage);
		powerPercent.setScore((int)(powerPercentage*100));

		// cannonAccel starts as (0, -400); normalising makes it a unit vector pointing straight up
		// before power is applied.
		cannonAccel.normalize();
		
		accel.assign(cannonAccel);
		accel.multFX(FXUtil.toFX(powerLevel));
		
		scoreboardBack = BitmapFactory.decodeResource(res, R.drawable.scoreboard);
				
		menuButton = BitmapFactory.decodeResource(res, R.drawable.button_menu);
		levelsButton = BitmapFactory.decodeResource(res, R.drawable.button_levels);
		replayButton = BitmapFactory.decodeResource(res, R.drawable.button_replay);
		nextButton = BitmapFactory.decodeResource(res, R.drawable.button_next);
		
		menuButtonP = BitmapFactory.decodeResource(res, R.drawable.button_menu_pressed);
		levelsButtonP = BitmapFactory.decodeResource(res, R.drawable.button_levels_pressed);
		replayButtonP = BitmapFactory.decodeResource(res, R.drawable.button_replay_pressed);
		nextButtonP = BitmapFactory.decodeResource(res, R.drawable.button_next_pressed);

		nbPressed = rbPressed = lbPressed = mbPressed = false;
		// Scoreboard buttons share one row ending 6 units above y 300; levels and replay sit
		// either side of the centre line, menu at the left, next at the right.
		menuButtonObj = new GameObject(18, 300 - menuButton.getHeight() - 6, menuButton.getWidth(), menuButton.getHeight(), 0.0f);
		levelsButtonObj = new GameObject(WORLD_HALF_WIDTH - levelsButton.getWidth() - 8, 300 - levelsButton.getHeight() - 6, levelsButton.getWidth(), levelsButton.getHeight(), 0.0f);
		replayButtonObj = new GameObject(WORLD_HALF_WIDTH + 8, 300 - replayButton.getHeight() - 6, replayButton.getWidth(), replayButton.getHeight(), 0.0f);
		nextButtonObj = new GameObject(WORLD_WIDTH - 10 - nextButton.getWidth() - 8, 300 - nextButton.getHeight() - 6, nextButton.getWidth(), nextButton.getHeight(), 0.0f);

		newTrophyBm = BitmapFactory.decodeResource(res, R.drawable.new_trophy_message);
		timeBonusBm = BitmapFactory.decodeResource(res, R.drawable.time_bonus_message);

		pauseBack = BitmapFactory.decodeResource(res, R.drawable.pause_backround);
		resumeButton = BitmapFactory.decodeResource(res, R.drawable.button_resume);
		resumeButtonP = BitmapFactory.decodeResource(res, R.drawable.button_resume_pressed);
		// Pause overlay stacks resume, levels and menu vertically around y 240, all centred
		// horizontally.
		pauseResumeButtonObj = new GameObject(WORLD_HALF_WIDTH - resumeButton.getWidth()/2, 220 - resumeButton.getHeight(), resumeButton.getWidth(), resumeButton.getHeight(), 0.0f);
		pauseLevelsButtonObj = new GameObject(WORLD_HALF_WIDTH - levelsButton.getWidth()/2, 240 - levelsButton.getHeight()/2, levelsButton.getWidth(), levelsButton.getHeight(), 0.0f);
		pauseMenuButtonObj = new GameObject(WORLD_HALF_WIDTH - menuButton.getWidth()/2, 260, menuButton.getWidth(), menuButton.getHeight(), 0.0f);
		
		rsbPressed = false;
	}
	
	/**
	 * Adds a random amount of jitter to all bodies upto maxAmount pixels
	 */
	public void jitter(int maxAmount)
	{
		// Applies the per-body jitter to every body from index 0 to getBodyCount.
		int bodyCount = getBodyCount();
		Body[] bodies = getBodies();
		for (int ii = 0; ii < bodyCount; ii++)
		{
			jitter(bodies[ii], maxAmount);
		}
	}

	/**
	 * One pending removal; a second scheduleBodyRemove before the next tick replaces the first.
	 */
	private Body bodyToRemove = null;
	
	/**
	 * Adds a random amount of jitter to the given body upto maxAmount pixels
	 */
	public void jitter(Body b, int maxAmount)
	{
		// Converts pixels to fixed point; Java remainder keeps the sign of nextInt, so each axis
		// moves by -(maxAmount-1) to +(maxAmount-1) units, and maxAmount 0 would divide by zero.
		// With maxAmount 2, each offset lies strictly between -8192 and 8192, under 2 pixels
		// either way.
		maxAmount *= 4096;
		
		
		b.positionFX().add(new FXVector(random.nextInt()%maxAmount, random.nextInt()%maxAmount));
	}
	
	
	// to avoid object creation
	private FXVector p1 = new FXVector(); 
	private FXVector p2 = new FXVector(); 
	private Random random = new Random();

	/**
	 * Score parts for the scoreboard: this class only zeroes them and formats them, and clears
	 * bonusPoints on a mid-shot reset.
	 */
	public int levelPoints, bonusPoints, totalLevelPoints, totalPoints;
	
	/**
	 * Translates all bodies by the given x and y
	 */
	public void translate(FXVector translation)
	{
		// Adds the same fixed-point offset to each body's position in place, without touching
		// velocity.
		int bodyCount = getBodyCount();
		Body[] bodies = getBodies();
		for (int ii = 0; ii < bodyCount; ii++)
		{
			bodies[ii].positionFX().add(translation);
		}
	}

	/**
	 * Paints one frame in logical coordinates; xTranslate and yTranslate only drive body culling
	 * in drawBody. Later calls draw over earlier ones, so bodies cover the frame and the cannon
	 * covers bodies.
	 */
	public void draw(Canvas c, int xTranslate, int yTranslate)
	{
		// Fills the letterbox bars: one strip above the logical area at -translateY and one below
		// it from WORLD_HEIGHT.
		if (fillerBm != null)
		{
			c.drawBitmap(fillerBm, 0, -translateY, null);
			c.drawBitmap(fillerBm, 0, WORLD_HEIGHT, null);
		}
		
		c.drawBitmap(leftSide, 0, 0, drawPaint);
		c.drawBitmap(topSide, 0, 0, drawPaint);
		c.drawBitmap(rightSide, WORLD_WIDTH - rightSide.getWidth(), 0, drawPaint);
		c.drawBitmap(bottomSide, 0, PHYSICS_WORLD_HEIGHT - bottomSide.getHeight(), drawPaint);
		c.drawBitmap(controlsBackBm, 0, PHYSICS_WORLD_HEIGHT+1, null);		
		
		/**
		 *   Level label 
		 */
		
		float ascent = Math.abs(fontPaint.getFontMetrics().ascent + fontPaint.getFontMetrics().descent);
		// ascent is negative and descent positive, so the magnitude of their sum is used to drop
		// the level label's baseline below the top of the control strip.
		c.drawText(levelID.text, 4, PHYSICS_WORLD_HEIGHT + ascent + 10, fontPaint);
		
		c.drawBitmap(redButton, redButtonObj.x, redButtonObj.y, drawPaint);

		c.drawBitmap(resetButton, resetButtonObj.x, resetButtonObj.y, drawPaint);
		
		c.drawBitmap(pauseButton, pauseButtonObj.x, pauseButtonObj.y, drawPaint);
		
		// Aim to the left of vertical is drawn with the red paint and to the right with the black
		// one, just left of the fire button.
		if (degrees.isNegative())
			degrees.draw(c, redPaint, (WORLD_HALF_WIDTH - redButton.getWidth() / 2) - degrees.getScoreWidth() - 4, 412);
		else
			degrees.draw(c, blackPaint, (WORLD_HALF_WIDTH - redButton.getWidth() / 2) - degrees.getScoreWidth() - 4, 412);
		
		int xpos = 4;
		// One ball icon per remaining ball, left to right with 4-unit gaps, along the bottom edge.
		for (int ii = numBalls; ii > 0; ii--)
		{
			c.drawBitmap(ballBm, xpos, WORLD_HEIGHT - ballBm.getHeight() - 4, drawPaint);
			xpos += ballBm.getWidth() + 4;
		}
		
		
		if (drawLandscape)
		{
			Landscape landscape = getLandscape();
			for (int ii = 0; ii < landscape.segmentCount(); ii++)
			{
				FXVector startPoint = landscape.startPoint(ii);
				FXVector endPoint = landscape.endPoint(ii);
				
				// Landscape points are fixed point with 12 fraction bits, so shifting right by 12
				// gives whole logical units.
				c.drawLine(startPoint.xFX >> 12, startPoint.yFX >> 12, endPoint.xFX >> 12, endPoint.yFX >> 12, renderLandscape);
			}
		}
		
		int constraintCount = getConstraintCount();
		Constraint[] constraints = getConstraints();
		for (int ii = 0; ii < constraintCount; ii++)
		{
			if (constraints[ii] instanceof Spring)
			{
				Spring spring = (Spring)constraints[ii];
				spring.getPoint1(p1);
				spring.getPoint2(p2);
				
				// Only Spring constraints get drawn, as a line between their two anchor points;
				// other constraint types are skipped.
				c.drawLine(p1.xFX >> 12, p1.yFX >> 12, p2.xFX >> 12, p2.yFX >> 12, renderSpring);
			}
		}
		
		int emittersSize = getParticleEmitters().size();
		for (int ii = 0; ii < emittersSize; ii++)
		{
			// Particle style comes from the emitter's WorldUserData identifier; emitters without
			// one fall back to small grey dots.
			ParticleEmitter e = (ParticleEmitter)getParticleEmitters().elementAt(ii);
			String id = null;
			Bitmap particleImage = null;
			UserData userdata = e.getUserData();
			if ((userdata != null) && (userdata instanceof WorldUserData))
			{
				id = ((WorldUserData)userdata).getIdentifier();
				particleImage = ((WorldUserData)userdata).getImage();
			}
			
			int[] xFX = e.getXPosFX();
			int[] yFX = e.getYPosFX();
			// Particles with a lifetime of 0 or less are skipped by each style, except beer, whose
			// last branch also draws them.
			short[] life = e.getLifeTimes();
			
			int size = xFX.length;
			for (int jj = 0; jj < size; jj++)
			{
				if (id != null)
				{
					if (id.equals("water_particle"))
					{
						if (life[jj] > 0)
							c.drawCircle(xFX[jj] >> 12, yFX[jj] >> 12, 5, renderWaterParticles);
					}
					else if (id.equals("beer_particle"))
					{
						// Beer fades in three bands: life above 30 uses the first colour, 11 to 30
						// the second, and 10 or less a smaller circle in the last.
						if (life[jj] > 30)
							c.drawCircle(xFX[jj] >> 12, yFX[jj] >> 12, 4, beerPaint1);
						else if (life[jj] > 10)
							c.drawCircle(xFX[jj] >> 12, yFX[jj] >> 12, 4, beerPaint2);
						else
							c.drawCircle(xFX[jj] >> 12, yFX[jj] >> 12, 3, beerPaint4);
					}
					else if (id.equals("fire_particle1") || id.equals("slime_particle1"))
					{
						if (life[jj] > 0)
							if (particleImage != null)
								c.drawBitmap(particleImage, (xFX[jj] >> 12) - particleImage.getWidth()/2, (yFX[jj] >> 12) - particleImage.getHeight()/2, null);
					}
					else if (id.equals("sewer_water_particle"))
					{
						if (life[jj] > 0)
						{
							// nextInt(100) above 75 matches 76 to 99, so about 24 percent of sewer
							// particles get the water colour and the rest are brown, chosen again
							// each frame.
							if (random.nextInt(100) > 75)
								c.drawCircle(xFX[jj] >> 12, yFX[jj] >> 12, 3, renderWaterParticles);
							else
								c.drawCircle(xFX[jj] >> 12, yFX[jj] >> 12, 4, brownPaint);
						}
					}
				}
				else
				{
					if (life[jj] > 0)
						c.drawCircle(xFX[jj] >> 12, yFX[jj] >> 12, 2, renderParticles);
				}
			}
		}
		
		Body[] bodies = getBodies();
		int bodyEndIndex = getBodyEndIndex();
		for (int ii = getBodyStartIndex(); ii < bodyEndIndex; ii++)
		{
			// Only bodies from getBodyStartIndex up to getBodyEndIndex are drawn; drawBody culls
			// any outside the view.
			drawBody(c, bodies[ii], xTranslate, yTranslate);
		}
		
		
		c.save();
		// Rotates the canvas around the pivot only for the barrel; save and restore keep the base
		// and power bar unrotated.
		c.rotate(cannon.angle, cannon.rx, cannon.ry);
		c.drawBitmap(cannonBm, cannon.x, cannon.y, drawPaint);
		c.restore();
		
		c.drawBitmap(cannonBaseBm, cannonBase.x, cannonBase.y, drawPaint);

		// Filled part of the power bar; its width is powerX minus 180.
		c.drawRect(180,  404, powerX, 440, powerPaint);
		
		powerPercent.draw(c, blackPaint, 220, 412);
	}

	/**
	 * Shared by every instance; the static block below sets their colours once when the class
	 * loads.
	 */
	public static final Paint redPaint = new Paint();
	public static final Paint blackPaint = new Paint();
	public static final Paint whitePaint = new Paint();
	public static final Paint brownPaint = new Paint();
	public static final Paint renderBodies = new Paint();
	public static final Paint renderSpring = new Paint();
	public static final Paint renderLandscape = new Paint();
	public static final Paint renderParticles = new Paint();
	public static final Paint renderWaterParticles = new Paint();
	public static final Paint beerPaint1 = new Paint();
	public static final Paint beerPaint2 = new Paint();
	public static final Paint beerPaint3 = new Paint();
	public static final Paint beerPaint4 = new Paint();
	/**
	 * Horizontal drag offset already applied to the cannon, so the next move can undo it before
	 * applying a new one.
	 */
	private FXVector tx = new FXVector();
	
	/**
	 * Bodies whose identifier matches an entry here draw that entry's current frame instead of
	 * their own image.
	 */
	public ArrayList<AnimatedGameObject> animatedObjects = new ArrayList<>(4);
	private Paint drawPaint;
	static
	{
		redPaint.setColor(Color.RED);
		redPaint.setAntiAlias(true);
		
		// A lighting filter multiplies pixel colours by the given colour, so bitmaps drawn with
		// redPaint or blackPaint come out tinted.
		ColorFilter filter = new LightingColorFilter(Color.RED, 1);
		redPaint.setColorFilter(filter);

		blackPaint.setColor(Color.BLACK);
		blackPaint.setAntiAlias(true);
		
		ColorFilter filter2 = new LightingColorFilter(Color.BLACK, 1);
		blackPaint.setColorFilter(filter2);
		
		renderBodies.setAntiAlias(true);
		renderBodies.setColor(Color.WHITE);
		renderBodies.setTextSize(20);
		renderSpring.setColor(0xFFF0F0F0);
		renderLandscape.setColor(0xFFC0C0C0);
		renderParticles.setColor(0xFFA0A0A0);
		renderWaterParticles.setColor(0xAA0000CC);
		beerPaint1.setColor(0xFFFFB000);
		beerPaint2.setColor(0xFFFFD800);
		beerPaint3.setColor(0xFFF56600);
		beerPaint4.setColor(0xFFEDEDE7);
		whitePaint.setColor(Color.WHITE);
		brownPaint.setColor(0xBBAC7F24);
	}

	/**
	 * Reused for every drawn body to avoid allocating a matrix per frame.
	 */
	private Matrix matrix = new Matrix();
	
	/**
	 * Draws one body by bitmap when its shape's user data has an image, as the pong ball bitmap
	 * for a visible one-vertex PongBallBody, or else as a white outline.
	 */
	public final void drawBody(Canvas c, Body body, int xTranslate, int yTranslate)
	{
		// Only draw bodies whose bounding box overlaps the visible area
		if (body.getAABBMinXFX() <= ((c.getWidth() + xTranslate) << 12))
		{
			// Each test compares the body's fixed-point box with the view rectangle shifted into
			// fixed point; failing any one skips the body.
			if (body.getAABBMaxXFX() >= (xTranslate << 12))
			{
				if (body.getAABBMinYFX() <= ((c.getHeight() + yTranslate) << 12))
				{
					if (body.getAABBMaxYFX() >= (yTranslate << 12))
					{
						Shape shape = body.shape();
						Bitmap image = null;
						String id = null;
						// Assumes shape user data is null or a WorldUserData; any other type fails
						// this cast.
						WorldUserData userdata = (WorldUserData)shape.getUserData();
						
						if (userdata != null)
						{
							image = userdata.getImage();
							id = userdata.getIdentifier();
						}
						
						if (image != null)
						{
							FXVector position = body.positionFX();
							
							// Order matters: rotations are about the bitmap centre, and the final
							// translate moves that centre onto the body position.
							matrix.reset();
							
							// rotation2FX() / 1.0541435E08f gives full turns
							if ((id.equals("red_plastic_cup")) && (victory))
								if (shakeCupClockwise)
									matrix.postRotate(5, image.getWidth()/2, image.getHeight()/2);
								else
									matrix.postRotate(-5, image.getWidth()/2, image.getHeight()/2);
							
							else if ((id.equals("slime1")) || (id.equals("fan1")))
							{
								// Loop through animated objects and set image
								for (int ii = 0; ii < animatedObjects.size(); ii++)
								{
									AnimatedGameObject ao = animatedObjects.get(ii);
									if (ao.id.equals(id))
									{
										// Get correct frame of body 
										image = ao.frames[ao.currentFrame];
										// Records that the animation's frame was shown this pass,
										// then stops at the first animation with a matching
										// identifier.
										ao.isPainted = true;
										break;
									}
								}
							}
							
							matrix.postRotate(body.rotation2FX()*360.0f/1.0541435E08f, image.getWidth()/2, image.getHeight()/2);
							matrix.postTranslate((position.xFX >> 12)-image.getWidth()/2, (position.yFX >> 12)-image.getHeight()/2);
							c.drawBitmap(image, matrix, drawPaint);
						}
						else
						{
							FXVector[] positions = body.getVertices();
							if ((positions.length == 1) && (body instanceof PongBallBody))
							{
								if (((PongBallBody)body).visible)
								{
									FXVector position = body.positionFX();
									
									matrix.reset();
									matrix.postTranslate((position.xFX >> 12)-ballBm.getWidth()/2, (position.yFX >> 12)-ballBm.getHeight()/2);
									c.drawBitmap(ballBm, matrix, drawPaint);
								}
							}
							else
							{
								// Starts j at the last vertex so the first segment closes the
								// polygon; a triangle draws edges 0-2, 1-0 and 2-1.
								int j = positions.length - 1;
								for (int ii = 0; ii < positions.length; ii++)
								{
									c.drawLine(positions[ii].xFX >> 12, positions[ii].yFX >> 12, positions[j].xFX >> 12, positions[j].yFX >> 12, renderBodies);
									j = ii;
								}
							}
						}
					}
				}
			}
		}
	}
	
	private boolean drawOnce;
	
	public boolean victory = false;
	/**
	 * Direction for the 5-degree tilt applied to cups after victory.
	 */
	public boolean shakeCupClockwise = true;
	
	/**
	 * Touching
	 */
	private boolean touchPhysicsWorld;
	/**
	 * Set by a down touch on the base; tells move events to drag the cannon sideways rather than
	 * aim it.
	 */
	private boolean touchCannonBase;
	private FXVector touchPos = new FXVector();
	private FXVector movePos = new FXVector();
	// Firing direction and the acceleration scaled by powerLevel
	private FXVector cannonAccel = new FXVector(0, -400);
	private FXVector accel = new FXVector();
	
	public void drawPause(Canvas c)
	{
		// Overlay panel at a fixed position; each button switches to its pressed image while
		// doTouchPause holds its flag.
		c.drawBitmap(pauseBack, 115, 175, null);
		if (rsbPressed)
			c.drawBitmap(resumeButtonP, pauseResumeButtonObj.x, pauseResumeButtonObj.y, null);
		else
			c.drawBitmap(resumeButton, pauseResumeButtonObj.x, pauseResumeButtonObj.y, null);
		if (lbPressed)
			c.drawBitmap(levelsButtonP, pauseLevelsButtonObj.x, pauseLevelsButtonObj.y, null);
		else
			c.drawBitmap(levelsButton, pauseLevelsButtonObj.x, pauseLevelsButtonObj.y, null);
		if (mbPressed)
			c.drawBitmap(menuButtonP, pauseMenuButtonObj.x, pauseMenuButtonObj.y, null);
		else
			c.drawBitmap(menuButton, pauseMenuButtonObj.x, pauseMenuButtonObj.y, null);
		
		
	}
	
	/**
	 * Lays out rows downward from y 116, with labels at x 16 and values right-aligned to end at x
	 * 304. Value strings are rebuilt only while initScoreboard is true and reused on later frames,
	 * so that flag must be set again to show new totals.
	 */
	public void drawScoreboard(Canvas c)
	{
		c.drawBitmap(scoreboardBack, 10, 100, null);
		
		float y = 100 + 8 + 8;
		
		float ascent = Math.abs(fontPaint.getFontMetrics().ascent + fontPaint.getFontMetrics().descent);
		y += ascent;
		if (initScoreboard) pointsText = levelPoints + "";
		float strWidth = fontPaint.measureText(pointsText);
		c.drawText(gameActivity.getString(R.string.points), 16, y, fontPaint);
		c.drawText(pointsText, 310 - strWidth - 6, y, fontPaint);

		ascent = Math.abs(fontPaint.getFontMetrics().ascent + fontPaint.getFontMetrics().descent);
		y += ascent + (8);
		if (initScoreboard) bonusText = bonusPoints + "";
		strWidth = fontPaint.measureText(bonusText);
		c.drawText(gameActivity.getString(R.string.bonus), 16, y, fontPaint);
		c.drawText(bonusText, 310 - strWidth - 6, y, fontPaint);
		
		y += 8;
		c.drawLine(220, y, 220 + 84, y, blackPaint);
		y += 8 + ascent;
		if (initScoreboard) levelTotalText = totalLevelPoints + "";
		strWidth = fontPaint.measureText(levelTotalText);
		
		// Level total turns red when it beats the level's stored best points.
		if (totalLevelPoints > levelID.highPoints)
		{
			c.drawText(gameActivity.getString(R.string.level), 16, y, redFontPaint);
			c.drawText(levelTotalText, 310 - strWidth - 6, y, redFontPaint);
		}
		else
		{
			c.drawText(gameActivity.getString(R.string.level), 16, y, fontPaint);
			c.drawText(levelTotalText, 310 - strWidth - 6, y, fontPaint);
		}
				
		y += 12 + 12;
		if (initScoreboard) totalText = totalPoints + "";
		strWidth = fontPaint.measureText(totalText);
		c.drawText(gameActivity.getString(R.string.total), 16, y, fontPaint);
		c.drawText(totalText, 310 - strWidth - 6, y, fontPaint);
		
		y += 12 + ascent;

		if (initScoreboard) timeText = gameActivity.getString(R.string.time) + " " + df.format(levelTime) + gameActivity.getString(R.string.s);
		strWidth = fontPaint.measureText(timeText);
		
		// Time turns red when it is below the stored best time.
		if (levelTime < levelID.bestTime)
		{
			c.drawText(timeText, WORLD_HALF_WIDTH - strWidth/2, y, redFontPaint);
		}
		else
		{
			c.drawText(timeText, WORLD_HALF_WIDTH - strWidth/2, y, fontPaint);
		}
		
		if (mbPressed)
			c.drawBitmap(menuButtonP, menuButtonObj.x, menuButtonObj.y, null);
		else
			c.drawBitmap(menuButton, menuButtonObj.x, menuButtonObj.y, null);
		
		if (lbPressed)
			c.drawBitmap(levelsButtonP, levelsButtonObj.x, levelsButtonObj.y, null);
		else
			c.drawBitmap(levelsButton, levelsButtonObj.x, levelsButtonObj.y, null);

		if (rbPressed)
			c.drawBitmap(replayButtonP, replayButtonObj.x, replayButtonObj.y, null);
		else
			c.drawBitmap(replayButton, replayButtonObj.x, replayButtonObj.y, null);

		// Next is offered after a victory or when the level was cleared before, and only if
		// another level follows.
		if ((victory) || (levelID.highPoints > 0))
		{
			if (levelID.level < StaticResIDs.LEVELS.length)
			{
				if (nbPressed)
					c.drawBitmap(nextButtonP, nextButtonObj.x, nextButtonObj.y, null);
				else
					c.drawBitmap(nextButton, nextButtonObj.x, nextButtonObj.y, null);
			}
		}
		
		// new trophy message
		if (newTrophy)
			c.drawBitmap(newTrophyBm, WORLD_HALF_WIDTH - newTrophyBm.getWidth()/2, 100 - newTrophyBm.getHeight(), null);
		
		// time bonus message
		if (this.timeBonus)
			c.drawBitmap(timeBonusBm, WORLD_HALF_WIDTH - timeBonusBm.getWidth()/2, PHYSICS_WORLD_HEIGHT - 100, null);
		
		// Freezes the cached texts after the first drawn frame.
		initScoreboard = false;
	}
	
	/**
	 * Returns -1 for no action, 0 when a ball was fired and 1 when pause was pressed; reset only
	 * changes state or sets touchedReset.
	 */
	public int doTouch(MotionEvent ev)
	{
		int returnType = -1;
		
		int action = ev.getAction();
		
		// Maps screen pixels into logical space: with translate (0, 40) and scale 0.8, a touch at
		// (100, 60) becomes (125, 25).
		float x = (ev.getX() - translateX)*iScale;
		float y = (ev.getY() - translateY)*iScale;
		
		// Height of the band between the cannon pivot and the bottom of the physics area, where
		// the base can be grabbed.
		float cannonArea = PHYSICS_WORLD_HEIGHT - cannon.ry;

		if (action == MotionEvent.ACTION_DOWN)
		{
			// Touches above the pivot aim; subtracting the pivot makes x and y relative to it,
			// with y negative above it.
			if ((y > 0) && (y < PHYSICS_WORLD_HEIGHT - cannonArea))
			{
				touchPhysicsWorld = true;
				x -= cannon.rx;
				y += cannonArea - PHYSICS_WORLD_HEIGHT;

				touchPos.assignFX(FXUtil.toFX((int)x), FXUtil.toFX((int)y));
				cannonAccel.assignFX(FXUtil.toFX((int)x), FXUtil.toFX((int)y));
				cannonAccel.normalize();
				accel.assign(cannonAccel);
				accel.multFX(FXUtil.toFX(powerLevel));
				// Also updates the degree counter as a side effect of angle().
				cannon.angle = angle(x, y);
			}
			else if ((y > PHYSICS_WORLD_HEIGHT - cannonArea) && (y < PHYSICS_WORLD_HEIGHT)) 
			{
				touchPos.assignFX((int)x, (int)y);
				// Dragging only starts if the touch lands inside the base rectangle.
				touchCannonBase = touchPos.isInRect(cannonBase.ul, cannonBase.lr);

				if (touchCannonBase)
				{
					movePos.assign(touchPos);
				}
			}
			else if (y > PHYSICS_WORLD_HEIGHT) 
			{
				touchPos.assignFX((int)x, (int)y);
	
				// Fires only when canFire is set, which blocks a second shot until reset or
				// setCanFire re-enables it.
				if ((touchPos.isInRect(redButtonObj.ul, redButtonObj.lr)) && (canFire))
				{
					returnType = 0;
					canFire = false;

					// The ball spawns at the pivot and gets the current accel, so aim and power at
					// this moment decide the shot.
					ballSprite = new PongBallBody(cannon.rx, cannon.ry, spriteCircle, true);
					ballSprite.setRotatable(true);
					ballSprite.setGravityAffected(true);
					ballSprite.applyAcceleration(accel);

					addBody(ballSprite);
					
					numBalls--;
				}
				else if (touchPos.isInRect(resetButtonObj.ul, resetButtonObj.lr))
				{
					// With a ball in flight and balls left, hides that ball, turns off its
					// collisions, re-arms firing and drops any bonus; otherwise reset means
					// restart.
					if ((!canFire) && (numBalls > 0))
					{
						if (ballSprite != null)
						{
							ballSprite.visible = false;
							ballSprite.setInteracting(false);
						}
						canFire = true;
						bonusPoints = 0;
					}
					else
					{
						// This is a restart
						touchedReset = true;
					}
				}
				else if (touchPos.isInRect(pauseButtonObj.ul, pauseButtonObj.lr))
				{
					returnType = 1;
				}
				else if ((x > 180) && (x < 316) && (y < 440))
				{
					powerX = (int)x;
					float xpos = (powerX - 180);
					float powerPercentage = xpos/MAX_POWER_LEVEL_X;
					powerLevel = (int)(MAX_POWER_LEVEL * powerPercentage);
					accel.assign(cannonAccel);
					accel.multFX(FXUtil.toFX(powerLevel));
					powerPercent.setScore((int)(powerPercentage*100));
				}
			}
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{
			// Aiming continues only for a drag that began above the pivot, not one that began on
			// the base.
			if ((y > 0) && (y < PHYSICS_WORLD_HEIGHT - cannonArea) && (!touchCannonBase) && (touchPhysicsWorld))
			{
				x -= cannon.rx;

				y += cannonArea - PHYSICS_WORLD_HEIGHT;

				touchPos.assignFX(FXUtil.toFX((int)x), FXUtil.toFX((int)y));
				cannonAccel.assignFX(FXUtil.toFX((int)x), FXUtil.toFX((int)y));
				cannonAccel.normalize();
				accel.assign(cannonAccel);
				accel.multFX(FXUtil.toFX(powerLevel));
				cannon.angle = angle(x, y);
			}
			else if ((y > PHYSICS_WORLD_HEIGHT - cannonArea) && (y < PHYSICS_WORLD_HEIGHT) && (touchCannonBase)) 
			{
				// At scale 0.8 the base does not follow drags whose x is outside translateX to
				// WORLD_WIDTH minus translateX.
				if ((scale == 0.8f) && ((x < translateX) || (x > (WORLD_WIDTH - translateX))))
					returnType = -1;
				else
				{
					y += cannonArea - PHYSICS_WORLD_HEIGHT;

					// Undo the previous offset, then apply the new horizontal drag offset
					cannon.translateX(-tx.xFX);
					cannonBase.translateX(-tx.xFX);

					movePos.assignFX((int)x, (int)y);
					tx.assign(movePos);
					tx.subtract(touchPos);
					// Only horizontal movement is kept, so the cannon slides along the floor.
					tx.yFX = 0;
					cannon.translateX(tx.xFX);
					cannonBase.translateX(tx.xFX);
				}
			}
			else if ((y > PHYSICS_WORLD_HEIGHT) && (!touchCannonBase) && (!touchPhysicsWorld)) 
			{
				if ((x > 180) && (x < 316) && (y < 440))
				{
					powerX = (int)x;
					float xpos = (powerX - 180);
					float powerPercentage = xpos/MAX_POWER_LEVEL_X;
					powerLevel = (int)(MAX_POWER_LEVEL * powerPercentage);
					accel.assign(cannonAccel);
					accel.multFX(FXUtil.toFX(powerLevel));
					powerPercent.setScore((int)(powerPercentage*100));
				}
			}
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			// Clearing the offsets means the next drag is measured from the cannon's new place
			// instead of jumping back.
			touchPhysicsWorld = false;
			touchCannonBase = false;
			movePos.assignFX(0, 0);
			tx.assignFX(0, 0);
		}

		return returnType;
	}

	/**
	 * Down presses only set highlight flags; up clears them and returns 0 for resume, 1 for levels
	 * and 2 for menu, or -1 when no button is under the finger.
	 */
	public int doTouchPause(MotionEvent ev)
	{
		int returnType = -1;
		
		int action = ev.getAction();
		
		float x = (ev.getX() - translateX)*iScale;
		float y = (ev.getY() - translateY)*iScale;
		
		if (action == MotionEvent.ACTION_UP)
		{
			mbPressed = false;
			lbPressed = false;
			rsbPressed = false;

			touchPos.assignFX((int)x, (int)y);
			if (touchPos.isInRect(pauseResumeButtonObj.ul, pauseResumeButtonObj.lr))
			{
				returnType = 0;
			}		
			else if (touchPos.isInRect(pauseLevelsButtonObj.ul, pauseLevelsButtonObj.lr))
			{
				returnType = 1;
			}		
			else if (touchPos.isInRect(pauseMenuButtonObj.ul, pauseMenuButtonObj.lr))
			{
				returnType = 2;
			}		
		}
		else if (action == MotionEvent.ACTION_DOWN)
		{

			touchPos.assignFX((int)x, (int)y);
			if (touchPos.isInRect(pauseResumeButtonObj.ul, pauseResumeButtonObj.lr))
			{
				rsbPressed = true;
			}		
			else if (touchPos.isInRect(pauseMenuButtonObj.ul, pauseMenuButtonObj.lr))
			{
				mbPressed = true;
			}		
			else if (touchPos.isInRect(pauseLevelsButtonObj.ul, pauseLevelsButtonObj.lr))
			{
				lbPressed = true;
			}		
		}
		return returnType;
	}

	/**
	 * Same press-then-release pattern: 0 menu, 1 levels, 2 replay, 3 next, and -1 otherwise; next
	 * needs the same conditions drawScoreboard uses to show it.
	 */
	public int doTouchScoreboard(MotionEvent ev)
	{
		int returnType = -1;
		
		int action = ev.getAction();
		
		float x = (ev.getX() - translateX)*iScale;
		float y = (ev.getY() - translateY)*iScale;
		
		if (action == MotionEvent.ACTION_UP)
		{
			nbPressed = false;
			rbPressed = false;
			lbPressed = false;
			mbPressed = false;

			touchPos.assignFX((int)x, (int)y);
			if (touchPos.isInRect(menuButtonObj.ul, menuButtonObj.lr))
			{
				returnType = 0;
			}		
			else if (touchPos.isInRect(levelsButtonObj.ul, levelsButtonObj.lr))
			{
				returnType = 1;
			}		
			else if (touchPos.isInRect(replayButtonObj.ul, replayButtonObj.lr))
			{
				returnType = 2;
			}					
			else if ((victory) || (levelID.highPoints > 0))
			{
				if (touchPos.isInRect(nextButtonObj.ul, nextButtonObj.lr))
				{
					if (levelID.level < StaticResIDs.LEVELS.length)
						returnType = 3;
				}
			}
		}
		else if (action == MotionEvent.ACTION_DOWN)
		{
			touchPos.assignFX((int)x, (int)y);

			if (touchPos.isInRect(menuButtonObj.ul, menuButtonObj.lr))
			{
				mbPressed = true;
			}		
			else if (touchPos.isInRect(levelsButtonObj.ul, levelsButtonObj.lr))
			{
				lbPressed = true;
			}		
			else if (touchPos.isInRect(replayButtonObj.ul, replayButtonObj.lr))
			{
				rbPressed = true;
			}			
			else if ((victory) || (levelID.highPoints > 0))
			{
				if (touchPos.isInRect(nextButtonObj.ul, nextButtonObj.lr))
				{
					if (levelID.level < StaticResIDs.LEVELS.length)
						nbPressed = true;
				}				
			}
		}

		return returnType;
	}
	
	private Typeface typeface;
	private Paint fontPaint;
	private Paint redFontPaint;
	/**
	 * True makes the next drawScoreboard rebuild its value strings from the current totals.
	 */
	public boolean initScoreboard = true;
	
	/**
	 * Converts an offset from the pivot into a canvas rotation, with y growing downward. Straight
	 * up (0, -1) gives 270, which maps to 0; (1, -1) gives 315, so the result and counter are 45.
	 * (-1, -1) gives 225: the counter shows 45 flagged negative and the result is 315, a
	 * counter-clockwise tilt.
	 */
	private float angle(float x, float y)
	{
		float angle = (float)Math.atan2(y, x) * TO_DEGREES;
		
		// Correct for negative y region
		if (angle < 0)
			angle += 360.0f;
		
		// Degrees relative to straight up; left of vertical is shown as negative
		if (angle > 270.0f)
		{
			angle -= 270.0f;
			degrees.setScore((int)angle);
			degrees.setIsNegative(false);
		}
		else
		{
			angle -= 270.0f;
			degrees.setScore((int)(-angle));
			angle += 360.0f;
			degrees.setIsNegative(true);
		}
		return angle;
	}

	public void setCanFire(boolean canFire)
	{
		this.canFire = canFire;
	}
	
	@Override
	public void tick()
	{
		// Removal runs after the physics step completes, between steps.
		super.tick();
		if (bodyToRemove != null)
		{
			removeBody(bodyToRemove);
			bodyToRemove = null;
		}
	}
	
	public void scheduleBodyRemove(Body b)
	{
		bodyToRemove = b;
	}
	
	public void resetBallSprite()
	{
		// Takes the current ball out of the world and re-arms firing; the ballSprite field still
		// refers to the removed body.
		removeBody(ballSprite);
		canFire = true;
	}
	
	public boolean isDrawLandscape()
	{
		return drawLandscape;
	}
	
	public void setDrawLandscape(boolean drawLandscape)
	{
		this.drawLandscape = drawLandscape;
	}
	
	private String timeText, totalText, levelTotalText, bonusText, pointsText;
	private DecimalFormat df;
}
