/*
 * Stand-in for the Emini Physics Engine, which no package registry serves: only what this game
 * calls, written from its callers. Fixed-point numbers carry 12 fraction bits.
 */
package at.emini.physics2D.util;

public class FXUtil {
	public static final int DECIMAL = 12;
	public static final int ONE_FX = 1 << DECIMAL;

	/**
	 * Whole units to fixed point.
	 */
	public static int toFX(int value) {
		return value << DECIMAL;
	}
}
