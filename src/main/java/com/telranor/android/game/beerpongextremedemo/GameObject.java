/*
 * Tracks a rectangle by its top-left corner and size, mirrored as two physics-library vectors: ul
 * at (x, y) and lr at (x + width, y + height). Horizontal moves keep both corners in step with x.
 */
package com.telranor.android.game.beerpongextremedemo;

import at.emini.physics2D.util.FXVector;

public class GameObject {
	public int x;
	public int y;
	public int width;
	public int height;
	public FXVector ul;
	public FXVector lr;
	public float angle;
	public int ry; // Rotating object y location on map around pivot
	public int rx; // Rotating object x location on map around pivot

	public GameObject(int x, int y, int width, int height, float angle) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		ul = new FXVector(x, y);
		lr = new FXVector(x + width, y + height);
		this.angle = angle;
		ry = 0;
		rx = 0;
	}

	public void translateX(int xr) {
		this.x += xr;
		ul.assignFX(this.x, y);
		lr.assignFX(this.x + width, y + height);
		rx += xr;
	}

	public void setX(int x) {
		this.x = x;
		ul.assignFX(this.x, y);
		lr.assignFX(this.x + width, y + height);
		// Unlike translateX, rx is set to the absolute x rather than shifted: with x=10 and rx=3,
		// setX(20) gives rx=20, while translateX(10) gives rx=13.
		rx = x;
	}

}
