/*
 * Stand-in for the Emini Physics Engine, which no registry serves: only what this game calls.
 */
package at.emini.physics2D;

import at.emini.physics2D.util.FXVector;

/**
 * A constraint between two points, which the game draws as a line.
 */
public class Spring extends Constraint {
	private final FXVector point1;
	private final FXVector point2;

	public Spring(FXVector point1, FXVector point2) {
		this.point1 = point1;
		this.point2 = point2;
	}

	public void getPoint1(FXVector target) {
		target.assign(point1);
	}

	public void getPoint2(FXVector target) {
		target.assign(point2);
	}
}
