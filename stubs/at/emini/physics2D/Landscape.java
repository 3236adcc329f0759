/*
 * Stand-in for the Emini Physics Engine, which no registry serves: only what this game calls.
 */
package at.emini.physics2D;

import at.emini.physics2D.util.FXVector;

import java.util.ArrayList;

/**
 * Fixed line segments of the world. The game's level files hold none.
 */
public class Landscape {
	private final ArrayList<FXVector[]> segments = new ArrayList<>();

	public int segmentCount() {
		return segments.size();
	}

	public FXVector startPoint(int index) {
		return segments.get(index)[0];
	}

	public FXVector endPoint(int index) {
		return segments.get(index)[1];
	}
}
