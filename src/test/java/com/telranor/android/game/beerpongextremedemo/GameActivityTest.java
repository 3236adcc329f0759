/*
 * Plays levels by calling the engine's frame, physics and touch paths directly, then checks
 * scores, trophies, saved points, sounds and the screens the game opens. setUp runs the menu once
 * so the tables exist, and it records every MediaPlayer created. start loads a level through its
 * intent plus one frame, countdown stands in for the end of the countdown, touch maps board points
 * to screen points, and playOut steps physics until the state changes. Only the last test runs the
 * real GameThread, on a fake surface.
 */
package com.telranor.android.game.beerpongextremedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import at.emini.physics2D.Body;
import at.emini.physics2D.Shape;
import at.emini.physics2D.util.FXVector;

/**
 * Plays levels as GameThread drives them: frames through updateGameView, steps through
 * updatePhysics, touches through the GameView. On this 320x480 screen the engine draws the board
 * at scale 0.8 from (32, 48).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class GameActivityTest {
	/**
	 * The index in this list is the digit a bitmap shows, so Frame turns each drawn digit bitmap
	 * back into its value; any other bitmap becomes -1.
	 */
	private static final List<Integer> DIGITS = Arrays.asList(R.drawable.zero_white, R.drawable.one_white,
			R.drawable.two_white, R.drawable.three_white, R.drawable.four_white, R.drawable.five_white,
			R.drawable.six_white, R.drawable.seven_white, R.drawable.eight_white, R.drawable.nine_white);
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Shadows of every MediaPlayer created, in creation order; setUp clears the menu's, so index 0
	 * is the first sound the game loads.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private GameView view;
	private GameEngine engine;

	/** Notes the digits drawn on the readout row (y 412) by x, and counts circles. */
	private static class Frame extends Canvas {
		/**
		 * Keyed by x so readout reads digits left to right; a second bitmap drawn at the same x
		 * replaces the first.
		 */
		final TreeMap<Float, Integer> digits = new TreeMap<>();
		int circles;
		/**
		 * Paint of the last bitmap drawn through a matrix, which the graphics-level test takes as
		 * the paint bodies are drawn with.
		 */
		Paint bodyPaint;

		Frame() {
			// A real 320x480 bitmap backs the canvas so draws that are not overridden still work;
			// the overridden ones only record.
			super(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// An exact float match, so only bitmaps drawn with their top at 412 count as readout
			// digits.
			if (top == 412)
				digits.put(left, DIGITS.indexOf(shadowOf(bitmap).getCreatedFromResId()));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
			bodyPaint = paint;
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			circles++;
		}

		String readout(float fromX, float toX) {
			StringBuilder text = new StringBuilder();
			// subMap includes fromX and excludes toX: readout(100, 160) joins the digits whose
			// left edge lies in [100, 160).
			for (int digit : digits.subMap(fromX, toX).values())
				text.append(digit);
			return text.toString();
		}
	}

	@Before
	public void setUp() {
		// Every source reports a 1000 ms duration and no preparation delay, so sounds load and
		// start without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The menu fills the tables as on a first start.
		Robolectric.buildActivity(BeerPongExtremeActivity.class).setup().pause().stop().destroy();
		players.clear();
	}

	/** Starts a level as PickLevelActivity does, and loads it. */
	private void start(int level) {
		Intent intent = new Intent(app, GameActivity.class).putExtra("level", level)
				.putExtra("levelResID", StaticResIDs.LEVELS[level - 1]);
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		// The content view's first child is a FrameLayout holding the GameView first and the ad
		// banner second.
		FrameLayout frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		view = (GameView) frame.getChildAt(0);
		engine = view.gameEngine();
		assertEquals(GameEngine.STATE_LOADING, engine.getGameState());
		// The first frame performs the load, moving the engine from LOADING to COUNTDOWN.
		frame();
		assertEquals(GameEngine.STATE_COUNTDOWN, engine.getGameState());
	}

	/** The end of the 3-2-1 countdown, as GameThread runs it. */
	private void countdown() {
		engine.updateCountdownGameView(new Frame(), "1", 128f);
		engine.setGameState(GameEngine.STATE_RUNNING);
		// levelTime now holds the wall clock in seconds; the level's time is measured from it.
		engine.world.levelTime = System.currentTimeMillis() / 1000.0;
	}

	private Frame frame() {
		Frame frame = new Frame();
		engine.updateGameView(frame);
		return frame;
	}

	private void touch(int action, float x, float y) {
		// Board point to screen point at scale 0.8 from (32, 48): board (160, 425) lands at screen
		// (160, 388).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 32 + x * 0.8f, 48 + y * 0.8f, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void fire() {
		// The fire button's board point.
		tap(160, 425);
	}

	/** Steps until the state changes, at most 20 s of play. */
	private void playOut() {
		int state = engine.getGameState();
		// Stops at the first state change, such as a victory or a lost ball; if none comes within
		// 400 steps, the state is left as it is and the caller's assertion reports it.
		for (int i = 0; i < 400 && engine.getGameState() == state; i++)
			engine.updatePhysics(0f);
	}

	/** A shot that sinks level 1's cup: 13 degrees right of straight up, at the default power. */
	private void sinkLevelOne() {
		countdown();
		// The aim tap that aimPowerAndFire shows reading 13 degrees.
		tap(200, 210);
		fire();
		playOut();
		assertEquals(GameEngine.STATE_VICTORY, engine.getGameState());
	}

	/** The victory scene ends after 2 s, then the scoreboard grows in over six frames. */
	private void toScoreboard() {
		// Jumps past the victory wait by setting the state directly.
		engine.setGameState(GameEngine.STATE_ANIMATE_SCOREBOARD);
		for (int i = 0; i < 6; i++)
			frame();
		assertEquals(GameEngine.STATE_SCOREBOARD, engine.getGameState());
	}

	/** The first event area with this identifier in a level's file: x1, y1, x2, y2. */
	private int[] area(int level, String id) throws Exception {
		BufferedReader in = new BufferedReader(
				new InputStreamReader(app.getResources().openRawResource(StaticResIDs.LEVELS[level - 1])));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.split(" ");
			// Level lines are split on single spaces; an event line carries its identifier and
			// then four numbers, and words 2 to 5 are parsed, so such a line needs at least six
			// words.
			if (words[0].equals("event") && words[1].equals(id))
				return Arrays.stream(words, 2, 6).mapToInt(Integer::parseInt).toArray();
		}
		throw new AssertionError(id + " is not in level " + level);
	}

	/** A ball put at the middle of an area. */
	private PongBallBody ballIn(int[] area, boolean falls) {
		// Integer midpoint: the area (100, 200, 140, 260) gives (120, 230).
		return ballAt((area[0] + area[2]) / 2, (area[1] + area[3]) / 2, falls);
	}

	/** A ball put dy px below the centre of the level's first body with this identifier. */
	private PongBallBody ballOn(String id, int dy, boolean falls) {
		FXVector at = body(id).positionFX();
		// Positions are fixed point with 12 fraction bits, so shifting right by 12 gives whole
		// pixels: xFX 819200 gives 200.
		return ballAt(at.xFX >> 12, (at.yFX >> 12) + dy, falls);
	}

	private PongBallBody ballAt(int x, int y, boolean falls) {
		// A circle of radius 8; with falls false, gravity leaves it where it was put, so zone
		// tests keep it inside the zone.
		PongBallBody ball = new PongBallBody(x, y, Shape.createCircle(8), true);
		ball.setGravityAffected(falls);
		engine.world.addBody(ball);
		return ball;
	}

	private Body body(String id) {
		GraphicsWorld world = engine.world;
		// Only the bodies from the start index up to the end index are scanned; bodies with no
		// user data are skipped, and null comes back when nothing matches.
		for (int i = world.getBodyStartIndex(); i < world.getBodyEndIndex(); i++) {
			WorldUserData data = (WorldUserData) world.getBodies()[i].shape().getUserData();
			if (data != null && data.getIdentifier().equals(id))
				return world.getBodies()[i];
		}
		return null;
	}

	private int[] scoreRow(int level) {
		SQLiteDatabase db = new DbOpenHelper(app).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM scores WHERE level = " + level, null);
		c.moveToFirst();
		// Result holds columns 1, 2, 3, 5 and 6 in that order; column 3 is a double, kept here in
		// thousandths so its fraction survives the int array.
		int[] row = { c.getInt(1), c.getInt(2), (int) (c.getDouble(3) * 1000), c.getInt(5), c.getInt(6) };
		c.close();
		db.close();
		return row;
	}

	private int[] trophy(String name) {
		SQLiteDatabase db = new DbOpenHelper(app).getReadableDatabase();
		// The name is bound as an argument because trophy names hold commas, spaces and percent
		// signs.
		Cursor c = db.rawQuery("SELECT level_won, count, won FROM trophies WHERE name = ?", new String[] { name });
		c.moveToFirst();
		int[] row = { c.getInt(0), c.getInt(1), c.getInt(2) };
		c.close();
		db.close();
		return row;
	}

	private void execSQL(String sql) {
		SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	private int points() {
		return app.getSharedPreferences(BeerPongExtremeActivity.PREFS_NAME, 0).getInt("points", 0);
	}

	private String nextStarted() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void levelLoadsFromItsExtrasUnderABanner() {
		start(1);

		assertEquals("Level 1", engine.world.levelID.text);
		assertNotNull(body("red_plastic_cup"));
		// Level 1 gives three balls.
		assertEquals(3, engine.world.numBalls);
		FrameLayout frame = (FrameLayout) view.getParent();
		assertTrue(frame.getChildAt(1) instanceof AdView);
		countdown();
		assertEquals(GameEngine.STATE_RUNNING, engine.getGameState());
	}

	@Test
	public void aimPowerAndFire() {
		start(1);
		countdown();
		// The x range 100 to 160 holds the angle readout, and 200 to 260 the power readout: 00
		// degrees and power 029 at the start.
		assertEquals("00", frame().readout(100, 160));
		assertEquals("029", frame().readout(200, 260));

		tap(200, 210);
		assertEquals("13", frame().readout(100, 160));
		// Tapping the power bar at x 250 raises the power from 029 to 051.
		tap(250, 420);
		assertEquals("051", frame().readout(200, 260));
		// Dragging the base 40 px right moves the cannon, where the ball starts.
		touch(MotionEvent.ACTION_DOWN, 160, 385);
		touch(MotionEvent.ACTION_MOVE, 200, 385);
		touch(MotionEvent.ACTION_UP, 200, 385);

		int bodies = engine.world.getBodyCount();
		fire();
		// Firing adds one ball body and uses a ball, leaving two of three.
		assertEquals(bodies + 1, engine.world.getBodyCount());
		// The ball starts at x 200 because the cannon was dragged there.
		assertEquals(200, engine.world.ballSprite.positionFX().xFX >> 12);
		assertEquals(2, engine.world.numBalls);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Each shot vibrates for 75 ms.
		assertEquals(75, shadowOf(vibrator).getMilliseconds());
		// The cannon's sound is the first the game loads.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		engine.updatePhysics(0f);
		// After one step, the ball has moved right, as the 13 degree aim sends it.
		assertTrue(engine.world.ballSprite.positionFX().xFX >> 12 > 200);

		// Firing again while the ball is in play does nothing: neither the body count nor the ball
		// count changes.
		fire();
		assertEquals(bodies + 1, engine.world.getBodyCount());
		assertEquals(2, engine.world.numBalls);
	}

	@Test
	public void sinkingTheCupScoresAndSaves() {
		start(1);
		sinkLevelOne();

		// 1500 level points plus a 500 bonus make 2000, which becomes level 1's points and high
		// points and raises the saved total from 0 to 2000.
		assertEquals(1500, engine.world.levelPoints);
		assertEquals(500, engine.world.bonusPoints);
		assertEquals(2000, engine.world.totalLevelPoints);
		int[] row = scoreRow(1);
		assertEquals(2000, row[0]);
		assertEquals(2000, row[1]);
		assertEquals(1, row[3]);
		assertEquals(0, row[4]);
		assertEquals(2000, points());
		toScoreboard();

		PickLevelActivity picker = Robolectric.buildActivity(PickLevelActivity.class).setup().get();
		// Adapter items are zero-based: item 1 is level 2, now unlocked, and item 2, level 3, is
		// still locked.
		assertFalse(((LevelID) picker.getListView().getAdapter().getItem(1)).locked);
		assertTrue(((LevelID) picker.getListView().getAdapter().getItem(2)).locked);
	}

	@Test
	public void threeMissesEndTheGameAndTakeTheLevelsPointsOffTheTotal() {
		// Level 1's old best of 1000 is part of a saved total of 5000.
		execSQL("UPDATE scores SET points = 1000, high_points = 1000 WHERE level = 1");
		app.getSharedPreferences(BeerPongExtremeActivity.PREFS_NAME, 0).edit().putInt("points", 5000).commit();
		start(1);
		countdown();

		// Each shot leaves one ball fewer, and play goes on after each of the first two misses.
		for (int ball = 2; ball >= 0; ball--) {
			fire();
			assertEquals(ball, engine.world.numBalls);
			playOut();
			if (ball > 0)
				assertEquals(GameEngine.STATE_RUNNING, engine.getGameState());
		}
		assertEquals(GameEngine.STATE_ANIMATE_SCOREBOARD, engine.getGameState());
		// Losing all three balls takes level 1's 1000 off the total, 5000 to 4000, and zeroes its
		// points while its high points stay 1000.
		assertEquals(4000, points());
		assertEquals(0, scoreRow(1)[0]);
		assertEquals(1000, scoreRow(1)[1]);
	}

	@Test
	public void zonesScorePushStopAndKill() throws Exception {
		start(14);
		countdown();
		// One step with a still ball in the bonus area gives 100 bonus points; it then stops
		// interacting so it cannot score again.
		PongBallBody bonus = ballIn(area(14, "bonus"), false);
		engine.updatePhysics(0f);
		assertEquals(100, engine.world.bonusPoints);
		bonus.setInteracting(false);

		fire();
		// A ball 10 px above slime1's centre; after two steps the slime has made it static and
		// cleared the bonus to 0.
		PongBallBody slimed = ballOn("slime1", -10, false);
		engine.updatePhysics(0f);
		engine.updatePhysics(0f);
		assertFalse(slimed.isDynamic());
		assertEquals(0, engine.world.bonusPoints);
		// The slime gives the shot back.
		fire();
		// Two of the three shots are now used, so one is left.
		assertEquals(1, engine.world.numBalls);

		// A ball 24 px above fire_burner1's centre is hidden after one step, the next frame draws
		// at least one circle, and every animated object has left frame 0.
		PongBallBody burnt = ballOn("fire_burner1", -24, false);
		engine.updatePhysics(0f);
		assertFalse(burnt.visible);
		assertTrue(frame().circles > 0);
		for (AnimatedGameObject animation : engine.world.animatedObjects)
			assertNotEquals(0, animation.currentFrame);

		// Level 3 is loaded in a new activity for its fan zone.
		start(3);
		countdown();
		int[] fan = area(3, "fan_blow_right");
		PongBallBody blown = ballIn(fan, false);
		int x = blown.positionFX().xFX;
		// Four steps inside fan_blow_right move a ball that gravity does not touch to the right;
		// level 3's first animated object, fan1, is animating.
		for (int i = 0; i < 4; i++)
			engine.updatePhysics(0f);
		assertTrue(blown.positionFX().xFX > x);
		assertEquals("fan1", engine.world.animatedObjects.get(0).id);
		assertNotEquals(0, engine.world.animatedObjects.get(0).currentFrame);
	}

	@Test
	public void scoreboardButtons() {
		start(1);
		sinkLevelOne();
		toScoreboard();

		// Scoreboard buttons on board row 280: x 200 replays, 270 goes to the next level, 120
		// opens the level picker and 50 opens the menu and finishes the game.
		tap(200, 280);
		assertEquals(GameEngine.STATE_LOADING, engine.getGameState());
		frame();
		assertEquals("Level 1", engine.world.levelID.text);
		// The replay keeps the 2000 high points from the first win.
		assertEquals(2000, engine.world.levelID.highPoints);

		countdown();
		sinkLevelOne();
		toScoreboard();
		tap(270, 280);
		frame();
		assertEquals("Level 2", engine.world.levelID.text);

		countdown();
		// Level 2 ends here without a win, and next at x 270 then leaves the scoreboard showing.
		engine.setGameState(GameEngine.STATE_ANIMATE_SCOREBOARD);
		toScoreboard();
		tap(270, 280);
		assertEquals(GameEngine.STATE_SCOREBOARD, engine.getGameState());
		tap(120, 280);
		assertEquals(PickLevelActivity.class.getName(), nextStarted());
		tap(50, 280);
		assertEquals(BeerPongExtremeActivity.class.getName(), nextStarted());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBannerReloadsEvery45SecondsInOneChain() {
		start(1);
		AdView ad = (AdView) ((FrameLayout) view.getParent()).getChildAt(1);
		// An array so the anonymous listener can change the count.
		int[] loads = { 0 };
		ad.setAdListener(new AdListener() {
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) { loads[0]++; }
			public void onReceiveAd(Ad ad) {}
			public void onPresentScreen(Ad ad) {}
			public void onDismissScreen(Ad ad) {}
			public void onLeaveApplication(Ad ad) {}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		// Loads fail under test, each calling onFailedToReceiveAd: four in 180 s, one per 45 s;
		// two timer chains would give eight.
		assertEquals(4, loads[0]);
	}

	@Test
	public void leavingDuringTheCountdownTakesNoTimeOffTheLevel() throws Exception {
		start(1);
		controller.pause();
		// Real time passes while paused in the countdown.
		Thread.sleep(300);
		controller.resume();
		frame();
		// The pause screen's resume spot; the countdown goes on instead of the level starting.
		tap(160, 205);
		assertEquals(GameEngine.STATE_COUNTDOWN, engine.getGameState());
		sinkLevelOne();
		// The level clock and the stored time stay non-negative, so the paused time was not taken
		// off a clock that had not started.
		assertTrue(engine.world.levelTime >= 0);
		assertTrue(scoreRow(1)[2] >= 0);
	}

	@Test
	public void pauseDoesNotCountItsTime() throws Exception {
		start(1);
		countdown();
		// The level started 5 s ago: the 1 s pause below would take it past 6 s.
		engine.world.levelTime -= 5.0;
		// The pause button.
		tap(255, 460);
		assertEquals(GameEngine.STATE_PAUSE, engine.getGameState());
		frame();
		Thread.sleep(1000);
		// Resume on the pause screen.
		tap(160, 205);
		assertEquals(GameEngine.STATE_RUNNING, engine.getGameState());

		tap(200, 210);
		fire();
		playOut();
		// The same 500 bonus as a quick win: 5 s plus the short play stays under 6 s only because
		// the paused second was not counted.
		assertEquals(500, engine.world.bonusPoints);

		controller.pause();
		// Pausing the activity pauses the engine; on the pause screen, (160, 240) opens the level
		// picker and (160, 275) the menu.
		assertEquals(GameEngine.STATE_PAUSE, engine.getGameState());
		controller.resume();
		tap(160, 240);
		assertEquals(PickLevelActivity.class.getName(), nextStarted());
		tap(160, 275);
		assertEquals(BeerPongExtremeActivity.class.getName(), nextStarted());
	}

	@Test
	public void resetRestartsOrDropsTheFlyingBall() {
		start(1);
		countdown();
		// The reset button before any shot reloads the level, putting the engine back in LOADING.
		tap(300, 460);
		assertEquals(GameEngine.STATE_LOADING, engine.getGameState());
		assertEquals(1, scoreRow(1)[3]);
		frame();
		countdown();

		fire();
		PongBallBody first = engine.world.ballSprite;
		tap(300, 460);
		// Reset while a ball is flying hides it and stops its interaction, but keeps the level
		// running; the next shot makes a new ball and uses another, 3 to 2 to 1.
		assertFalse(first.visible);
		assertFalse(first.isInteracting());
		fire();
		assertNotEquals(first, engine.world.ballSprite);
		assertEquals(1, engine.world.numBalls);
		assertEquals(GameEngine.STATE_RUNNING, engine.getGameState());
	}

	@Test
	public void resetTakesTheLevelsPointsOffTheTotal() {
		// 3000 plus the 2000 win is 5000; the reset after a replay takes that 2000 back off, and
		// winning again restores 5000, so the level is counted once.
		app.getSharedPreferences(BeerPongExtremeActivity.PREFS_NAME, 0).edit().putInt("points", 3000).commit();
		start(1);
		sinkLevelOne();
		assertEquals(5000, points());
		toScoreboard();
		tap(200, 280);
		frame();
		countdown();
		tap(300, 460);
		assertEquals(3000, points());
		frame();
		sinkLevelOne();
		assertEquals(5000, points());
	}

	@Test
	public void speedsterIsWonInSilenceWithSoundOff() {
		app.getSharedPreferences(GameEngine.PREFS_NAME, 0).edit().putBoolean("settingsSound", false).commit();
		// Count 48, so this one quick win brings the trophy to won.
		execSQL("UPDATE trophies SET count = 48 WHERE name = 'Speedster'");
		start(1);
		sinkLevelOne();
		assertEquals(1, trophy("Speedster")[2]);
		// With sound off, no player is ever started, trophy sounds included.
		for (ShadowMediaPlayer player : players)
			assertNotEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	@Test
	public void trophiesWonInPlay() throws Exception {
		// 9000 plus the 2000 win is 11000, past 9,999.
		app.getSharedPreferences(BeerPongExtremeActivity.PREFS_NAME, 0).edit().putInt("points", 9000).commit();
		start(1);
		sinkLevelOne();
		assertEquals(1, trophy("Speedster")[1]);
		assertEquals(1, trophy("9,999 points")[2]);
		assertTrue(engine.world.newTrophy);
		// Ace records level 1 as last won, with a count of 1.
		assertEquals(1, trophy("Ace")[0]);
		assertEquals(1, trophy("Ace")[1]);

		// A level out of turn restarts the streak.
		execSQL("UPDATE trophies SET level_won = 5, count = 3 WHERE name = 'Ace'");
		toScoreboard();
		tap(200, 280);
		frame();
		sinkLevelOne();
		// After a last win of level 5, winning level 1 sets the count to 0.
		assertEquals(0, trophy("Ace")[1]);

		execSQL("UPDATE scores SET locked = 0 WHERE level = 99");
		// Level 99 is unlocked, and 98000 plus the win passes 99,999.
		app.getSharedPreferences(BeerPongExtremeActivity.PREFS_NAME, 0).edit().putInt("points", 98000).commit();
		start(99);
		countdown();
		fire();
		// A ball 4 px above the cup's centre, under gravity, drops in.
		ballOn("red_plastic_cup", -4, true);
		playOut();
		assertEquals(1, trophy("100%")[2]);
		assertEquals(1, trophy("99,999 points")[2]);
		assertEquals(0, trophy("49,999 points")[2]);
		Intent buy = shadowOf(activity).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		// Winning level 99 opens BuyActivity with isAd false and finishes the game.
		assertFalse(buy.getBooleanExtra("isAd", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theGraphicsLevelSetsHowBodiesAreDrawn() {
		SharedPreferences prefs = app.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
		start(1);
		countdown();
		Paint paint = frame().bodyPaint;
		// Graphics level 0, the default, draws bodies with neither antialiasing nor bitmap
		// filtering; level 1 adds antialiasing, and level 2 adds filtering too.
		assertFalse(paint.isAntiAlias() || paint.isFilterBitmap());

		prefs.edit().putInt("graphicsLevel", 1).commit();
		start(1);
		countdown();
		paint = frame().bodyPaint;
		assertTrue(paint.isAntiAlias() && !paint.isFilterBitmap());

		prefs.edit().putInt("graphicsLevel", 2).commit();
		start(1);
		countdown();
		paint = frame().bodyPaint;
		assertTrue(paint.isAntiAlias() && paint.isFilterBitmap());
	}

	@Test
	public void theMapClearsTheLastFrame() {
		int[] fill = {0};
		new GameMap(320, 480, 1f, 1f).drawMap(new Canvas() {
			@Override
			public void drawColor(int color) {
				fill[0] = color;
			}
		});
		// Only an opaque fill covers what the last frame left.
		assertEquals(255, Color.alpha(fill[0]));
	}

	@Test
	public void theViewsThreadCountsDownThenRunsAndShowsTheScoreboardAfterTheCupShakes() throws Exception {
		start(1);
		view.surfaceCreated(view.getHolder());
		assertNotNull(gameThread());
		view.surfaceDestroyed(view.getHolder());
		// surfaceCreated starts a GameThread, and surfaceDestroyed joins it, so none is alive
		// afterwards.
		assertNull(gameThread());

		// A surface that gives the thread something to draw on.
		Frame frame = new Frame();
		SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				// save and restore pair up for each frame, so the canvas state does not build up
				// across frames.
				frame.save();
				return frame;
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				frame.restore();
			}
		};
		// Read before the thread starts its countdown clock.
		long started = System.currentTimeMillis();
		view.surfaceCreated(surface);
		await(GameEngine.STATE_RUNNING);
		// The thread's countdown takes at least 3 s before the level runs.
		assertTrue(System.currentTimeMillis() - started >= 3000);
		tap(200, 210);
		fire();
		await(GameEngine.STATE_VICTORY);
		long won = System.currentTimeMillis();
		await(GameEngine.STATE_SCOREBOARD);
		// The shake's 2 s count from the start of the frame that sank the ball, up to 0.1 s before
		// the win, and this poll sees the win late: so less than 2 s, but never near nothing.
		assertTrue(System.currentTimeMillis() - won >= 1500);
		view.surfaceDestroyed(surface);
		assertNull(gameThread());
	}

	/** Waits up to 10 s for the game thread to reach a state. */
	private void await(int state) throws InterruptedException {
		// Up to 1000 polls, 10 ms apart.
		for (int i = 0; i < 1000 && engine.getGameState() != state; i++)
			Thread.sleep(10);
		assertEquals(state, engine.getGameState());
	}

	private static Thread gameThread() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Finds any live GameThread among all the JVM's threads, since the view does not
			// expose its own.
			if (thread instanceof GameThread && thread.isAlive())
				return thread;
		}
		return null;
	}
}
