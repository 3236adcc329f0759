/*
 * Stand-in for the Emini Physics Engine, which no registry serves: only what this game calls.
 */
package at.emini.physics2D;

/**
 * A circle or an axis-aligned rectangle, sizes in pixels.
 */
public class Shape {
	final int radius;
	final int width;
	final int height;
	int elasticity = 50;
	private UserData userData;

	private Shape(int radius, int width, int height) {
		this.radius = radius;
		this.width = width;
		this.height = height;
	}

	public static Shape createCircle(int radius) {
		return new Shape(radius, 2 * radius, 2 * radius);
	}

	public static Shape createRectangle(int width, int height) {
		return new Shape(0, width, height);
	}

	boolean isCircle() {
		return radius > 0;
	}

	/**
	 * Bodies here do not push each other, so mass has no effect.
	 */
	public void setMass(int mass) {
	}

	/**
	 * 0 to 100: the share of the speed into a surface that a bounce keeps.
	 */
	public void setElasticity(int elasticity) {
		this.elasticity = elasticity;
	}

	/**
	 * Friction is not modelled.
	 */
	public void setFriction(int friction) {
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}
}
