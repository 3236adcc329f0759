/*
 * Stand-in for the Emini Physics Engine, which no package registry serves: only what this game
 * calls, written from its callers. xFX and yFX are fixed point with 12 fraction bits.
 */
package at.emini.physics2D.util;

public class FXVector {
	public int xFX;
	public int yFX;

	public FXVector() {
	}

	/**
	 * Takes raw fixed-point values.
	 */
	public FXVector(int xFX, int yFX) {
		this.xFX = xFX;
		this.yFX = yFX;
	}

	/**
	 * Takes whole units.
	 */
	public static FXVector newVector(int x, int y) {
		return new FXVector(FXUtil.toFX(x), FXUtil.toFX(y));
	}

	public void assignFX(int xFX, int yFX) {
		this.xFX = xFX;
		this.yFX = yFX;
	}

	public void assign(FXVector v) {
		xFX = v.xFX;
		yFX = v.yFX;
	}

	public void add(FXVector v) {
		xFX += v.xFX;
		yFX += v.yFX;
	}

	public void subtract(FXVector v) {
		xFX -= v.xFX;
		yFX -= v.yFX;
	}

	/**
	 * Scales to length 1.0; a zero vector stays zero.
	 */
	public void normalize() {
		double length = Math.hypot(xFX, yFX);
		if (length == 0)
			return;
		double scale = FXUtil.ONE_FX / length;
		xFX = (int) Math.round(xFX * scale);
		yFX = (int) Math.round(yFX * scale);
	}

	/**
	 * Multiplies by a fixed-point factor; the products are taken in long.
	 */
	public void multFX(int factorFX) {
		xFX = (int) (((long) xFX * factorFX) >> FXUtil.DECIMAL);
		yFX = (int) (((long) yFX * factorFX) >> FXUtil.DECIMAL);
	}

	/**
	 * Compares raw values; the edges count as inside.
	 */
	public boolean isInRect(FXVector ul, FXVector lr) {
		return xFX >= ul.xFX && xFX <= lr.xFX && yFX >= ul.yFX && yFX <= lr.yFX;
	}
}
