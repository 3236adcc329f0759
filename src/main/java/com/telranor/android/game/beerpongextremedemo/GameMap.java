/*
 * Keeps per-level map state and draws the static background: a solid black fill when no background
 * bitmap is present, otherwise that bitmap at the top-left corner. loadLevel only records the
 * level number, and the physics, animation and foreground hooks do nothing, so calling them each
 * frame has no effect.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class GameMap {

	private Paint redPaint;
	private float xSpeed;
	private float ySpeed;
	private float scaleX;
	private float scaleY;
	private int canvasWidth;
	private int canvasHeight;
	private Random random;

	private Bitmap backgroundBm;
	private int bgColor;
	private int level;

	public GameMap(int canvasWidth, int canvasHeight, float scaleX, float scaleY) {
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		ySpeed = 0.0f;
		xSpeed = 0.0f;
		bgColor = Color.BLACK;
		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		redPaint.setStyle(Paint.Style.STROKE);
	}

	public void loadLevel(Context context, int level) {
		this.level = level;
	}

	public void updatePhysics(float elapsedTime) {

	}

	public void updateAnimations(long currentTime) {
	}

	public void drawMap(Canvas canvas) { // draw the static background
		// drawColor fills the whole canvas, so nothing from the previous frame stays visible.
		if (backgroundBm == null) {
			canvas.drawColor(bgColor);

		} else {
			canvas.drawBitmap(backgroundBm, 0.0f, 0.0f, null);
		}

	}

	public void drawMapForeground(Canvas canvas) { // draw the dynamic background

	}
}
