/*
 * Holds a sprite's animation frames and steps a frame index over time. The index either loops
 * without end or stops after a set number of loops. The caller feeds `updateFrame` the current
 * time, in milliseconds judging by the 1000 divisor. It then reads `currentFrame` and `frameRow`
 * to choose which bitmap or cell to draw. `isAnimating` is only a flag for callers, because
 * `updateFrame` advances whether or not it is set.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.graphics.Bitmap;

public class AnimatedGameObject {

	public String id;
	public Bitmap[] frames;
	public int frameWidth;
	public int frameHeight;
	public int FPS;
	/**
	 * Milliseconds per frame, from integer division. For example, FPS 12 gives 1000 / 12 = 83, and
	 * a value of 0 lets the frame advance on every update where time has moved past `frameTimer`.
	 */
	public int mFPS;
	public int maxFPS;
	public boolean isPainted;
	private boolean isAnimating;

	public long frameTimer;
	public int currentFrame;
	public int frameRow;
	
	public int loopCount;
	public int loopIndex;
	public boolean infiniteLoop;

	public AnimatedGameObject(String id, Bitmap[] frames, int frameWidth, int frameHeight, int frameCount, int FPS) {
		this.id = id;

		this.frames = frames;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;

		this.FPS = FPS;
		if(FPS > 0)
			this.mFPS = 1000 / FPS;
		else
			this.mFPS = 0;
		maxFPS = 0;

		isPainted = false;
		isAnimating = false;
		frameTimer = 0;
		currentFrame = 0;
		frameRow = 0;
		
		loopCount = 0;
		loopIndex = 0;
		infiniteLoop = true;
	}
	
	/**
	 * Zeroes FPS and `mFPS`, so after a reset frames advance on every update until `setFPS` is
	 * called again.
	 */
	public void reset() {
		this.FPS = 0;
		this.mFPS = 0;
		maxFPS = 0;

		isPainted = false;
		isAnimating = false;
		frameTimer = 0;
		currentFrame = 0;
		frameRow = 0;
		
		loopCount = 0;
		loopIndex = 0;
		infiniteLoop = true;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public int getFrameRow() {
		return frameRow;
	}
	
	public void setFrameRow(int row) {
		this.frameRow = row;
	}
	
	/**
	 * A column at or past `frames.length` wraps to 0. For example, 5 with four frames becomes 0.
	 */
	public void setFrameColumn(int col) {
		this.currentFrame = col;
		if(currentFrame >= frames.length) 
			currentFrame = 0;
	}

	public int getFPS() {
		return FPS;
	}

	public void setFPS(int FPS) {
		// FPS values of zero or below leave `mFPS` at its previous value.
		this.FPS = FPS;
		if(FPS > 0) 
			this.mFPS = 1000 / FPS;
	}

	public int getMaxFPS() {
		return maxFPS;
	}

	public void setMaxFPS(int maxFPS) {
		this.maxFPS = maxFPS;
	}

	public boolean isAnimating() {
		return isAnimating;
	}

	public void setIsAnimating(boolean isAnimating) {
		this.isAnimating = isAnimating;
	}
	
	public void setLoop(int loopCount, boolean infiniteLoop, boolean hideAfterLoop) {
		this.loopCount = loopCount;
		this.infiniteLoop = infiniteLoop;
	}

	public void updateFrame(long gameTime) {
		// Cleared on each update so the drawer can tell that this step has not been painted yet.
		isPainted = false;
		
		// The comparison is strict, so a frame advances only once more than `mFPS` ms have passed
		// since the last advance.
		if(gameTime > (frameTimer + mFPS)) {
			frameTimer = gameTime;
			currentFrame++;
			
			if(currentFrame >= frames.length) {
				// Example with four frames and `loopCount` 2: the first wrap sets `loopIndex` to
				// 1. The second wrap reaches 2, clears `isAnimating` and puts `loopIndex` back to
				// 0. A `loopCount` of 0 stops on the first wrap.
				if(!infiniteLoop) {
					loopIndex++;
					if(loopIndex >= loopCount) {
						loopIndex = 0;
						isAnimating = false;
					}
				}
				
				currentFrame = 0;
			}
		}
	}
	
	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}
}
