package com.telranor.android.game.beerpongextremedemo;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class GameThread extends Thread { // game loop thread

	private SurfaceHolder surfaceHolder;
	private Context context;
	private volatile boolean isRunning;
	private boolean startCountdown;
	private double countdownTime;
	private GameEngine gameEngine;
	private double time;
	private boolean cupClockwise;
	private double timeDelay;

	public GameThread(SurfaceHolder surfaceHolder, Context context, GameEngine gameEngine) {
		this.surfaceHolder = surfaceHolder; // reference to surfaceview
		this.context = context;
		this.gameEngine = gameEngine;
		isRunning = false;
		startCountdown = true;
		cupClockwise = true;
		timeDelay = 0.05;

	}

	public void setRunning(boolean run) {
		this.isRunning = run;
	}

	/**
	 * Sleeps 1 ms on the calling thread before passing the event on. An interrupt is ignored.
	 */
	public boolean doTouch(MotionEvent event) {
		try {
			sleep(1);
		} catch (Exception e) {
		}
		return gameEngine.doTouch(event);
	}

	public SurfaceHolder getSurfaceHolder() {
		return this.surfaceHolder;
	}

	@Override
	public void run() {

		// Physics advances in 0.05 s steps whatever the frame rate. Example: a 0.12 s frame runs
		// two steps and carries 0.02 s into the next frame.
		final double dt = 0.05; // update physics at a
		// fixed time step
		double currentTime = System.currentTimeMillis() / 1000.0;
		double accumulator = 0.0;
		double alpha = 0.0;

		Canvas c = null;

		while (isRunning) {
			try { // make sure the canvas is always unlocked
				// The canvas is locked before the surfaceHolder lock is taken. The finally block
				// posts it even when a frame throws.
				c = surfaceHolder.lockCanvas(null); // get canvas on game thread
				synchronized (surfaceHolder) {

					if (gameEngine.getGameState() == GameEngine.STATE_COUNTDOWN) { // countdown

						if (startCountdown) {
							// In milliseconds, while currentTime is in seconds.
							countdownTime = System.currentTimeMillis();
							startCountdown = false;
						}
						// Calculate state and simulate physics with the given time step
						double newTime = System.currentTimeMillis() / 1000.0;
						double frameTime = newTime - currentTime; // delta between game time and system time
						currentTime = newTime;
						// A stall, such as a pause or a slow frame, adds at most 0.1 s. That is
						// two physics steps.
						if (frameTime > 0.1) { // place the max frameTime at 0.1
							frameTime = 0.1; // avoid spiral of death
						}
						accumulator += frameTime;

						// Strict '>' means an accumulator of exactly dt waits for the next frame.
						while (accumulator > dt) { // allows many physics object
													// updates without drawing
							gameEngine.updatePhysics(0.0f); // (Can't update
															// physics every
															// cycle since
															// physics and
															// graphics are
															// independent)
							accumulator -= dt;
						}
						alpha = accumulator / dt;

						// Draw the world (graphical updates)
						if ((System.currentTimeMillis() - countdownTime) > 3000.0) {
							gameEngine.updateCountdownGameView(c, "1", 128.0f);
							// currentTime is reset so the three seconds of countdown are not
							// simulated on the first playing frame.
							gameEngine.setGameState(GameEngine.STATE_RUNNING);
							// In seconds, matching currentTime.
							gameEngine.world.levelTime = System.currentTimeMillis() / 1000.0;
							currentTime = System.currentTimeMillis() / 1000.0;
						} else if ((System.currentTimeMillis() - countdownTime) > 2000.0) {
							gameEngine.updateCountdownGameView(c, "1", 128.0f);
						} else if ((System.currentTimeMillis() - countdownTime) > 1000.0) {
							gameEngine.updateCountdownGameView(c, "2", 96.0f);
						} else if ((System.currentTimeMillis() - countdownTime) > 0.0) {
							gameEngine.updateCountdownGameView(c, "3", 80.0f);
						}
					} else if (gameEngine.getGameState() == GameEngine.STATE_RUNNING) { // playing
						// Calculate state and simulate physics with the given time step
						double newTime = System.currentTimeMillis() / 1000.0;
						double frameTime = newTime - currentTime; // delta between game time and system time
						currentTime = newTime;
						if (frameTime > 0.1) { // place the max frameTime at 0.1
							frameTime = 0.1; // avoid spiral of death
						}
						accumulator += frameTime;

						while (accumulator > dt) { // allows many physics object
													// updates without drawing
							gameEngine.updatePhysics(0.0f); // (Can't update
															// physics every
															// cycle since
															// physics and
															// graphics are
															// independent)
							accumulator -= dt;
						}
						alpha = accumulator / dt;

						// Draw the world (graphical updates)
						gameEngine.updateGameView(c);
					} else if (gameEngine.getGameState() == GameEngine.STATE_VICTORY) { // drinking cup
						//Calculate state and simulate physics with the given time step
						double newTime = System.currentTimeMillis() / 1000.0;
						double frameTime = newTime - currentTime; // delta between game time and system time
						currentTime = newTime;
						if (frameTime > 0.1) { // place the max frameTime at 0.1
							frameTime = 0.1; // avoid spiral of death
						}
						// Frame time is clamped but not accumulated for physics. Physics does not
						// step while the cup is drinking.
						time += frameTime;
						
						//Shake cup back and forth for two seconds
						if (time < timeDelay && cupClockwise) {
							gameEngine.setShakeCupClockwise(true);
						} else {
							if (cupClockwise) {
								timeDelay += 0.05;
								cupClockwise = false;
								// Set the direction of cup translation when shaking
								gameEngine.setShakeCupClockwise(false);
							}
							if (time > timeDelay) {
								cupClockwise = true;
								timeDelay += 0.05;

								// Set the direction of cup translation when shaking
								gameEngine.setShakeCupClockwise(true);
							}
						}
						
						//End drinking cup game state after two seconds
						if (time > 2.0) {
							timeDelay = 0.0;
							time = 0.0;
							gameEngine.setGameState(GameEngine.STATE_ANIMATE_SCOREBOARD);
						}
						
						//Draw the world (graphical updates)
						gameEngine.updateGameView(c);
					} else if (gameEngine.getGameState() == GameEngine.STATE_ANIMATE_SCOREBOARD) { // show scores
						//Calculate game time and system time delta
						double newTime = System.currentTimeMillis() / 1000.0; // get game time here
						double frameTime = newTime - currentTime;
						// Keeps currentTime current, so leaving this state does not feed a large
						// frameTime into physics.
						currentTime = newTime;

						//Draw the world (graphical updates)
						gameEngine.updateGameView(c);
					} else if (gameEngine.getGameState() == GameEngine.STATE_LOADING) { // loading
						// The next countdown re-reads the clock, so the 3-2-1 starts fresh after each
						// load.
						startCountdown = true; // Ready to start next countdown
						currentTime = System.currentTimeMillis() / 1000.0;
						// Loading, pause and scoreboard drop leftover time, so no physics catches
						// up when play resumes.
						accumulator = 0.0;
						
						//Draw the world (graphical updates)
						gameEngine.updateGameView(c);
					} else if (gameEngine.getGameState() == GameEngine.STATE_PAUSE) {
						currentTime = System.currentTimeMillis() / 1000.0;
						accumulator = 0.0;

						//Draw the world (graphical updates)
						gameEngine.updateGameView(c);
					} else if (gameEngine.getGameState() == GameEngine.STATE_SCOREBOARD) {
						currentTime = System.currentTimeMillis() / 1000.0;
						accumulator = 0.0;

						//Draw the world (graphical updates)
						gameEngine.updateGameView(c);
					}
				}
			} catch (Exception e) {
			} finally {
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		} // end outer while
	}// end run
}
