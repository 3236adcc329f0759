/*
 * Stand-in for the Emini Physics Engine, which no registry serves: only what this game calls.
 */
package at.emini.physics2D;

import at.emini.physics2D.util.FXVector;

/**
 * An area of the world, from ul to lr in fixed point, with the game's data.
 */
public class Event {
	private final UserData userData;
	private final FXVector ul;
	private final FXVector lr;

	Event(UserData userData, int x1, int y1, int x2, int y2) {
		this.userData = userData;
		ul = FXVector.newVector(x1, y1);
		lr = FXVector.newVector(x2, y2);
	}

	public UserData getUserData() {
		return userData;
	}

	boolean contains(Body body) {
		return body.positionFX().isInRect(ul, lr);
	}
}
