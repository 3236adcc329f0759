package com.telranor.android.game.beerpongextremedemo;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's surface: it owns the engine and runs a GameThread while the surface exists.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	private GameActivity gameActivity;
	private GameEngine gameEngine;
	private GameThread gameThread;

	public GameView(GameActivity gameActivity, int level, int levelResID) {
		super(gameActivity);
		this.gameActivity = gameActivity;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		gameEngine = new GameEngine(gameActivity, holder, level, levelResID);
		gameThread = new GameThread(holder, gameActivity, gameEngine);
		setFocusable(true);
	}

	public GameEngine gameEngine() {
		return gameEngine;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gameThread.doTouch(event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A thread starts only once, so a surface created again gets a new one.
		if (gameThread.getState() != Thread.State.NEW)
			gameThread = new GameThread(holder, gameActivity, gameEngine);
		gameThread.setRunning(true);
		gameThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		gameThread.setRunning(false);
		boolean retry = true;
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
				// try again until the thread has ended
			}
		}
	}
}
