/*
 * Stand-in for the Emini Physics Engine, which no registry serves: only what this game calls.
 */
package at.emini.physics2D;

import at.emini.physics2D.util.FXUtil;
import at.emini.physics2D.util.FXVector;

/**
 * A shape at a position. Dynamic bodies move under gravity and their own velocity; static ones
 * stay. Bodies do not turn.
 */
public class Body {
	private final Shape shape;
	private final FXVector position;
	/** Fixed-point pixels per second. */
	final FXVector velocity = new FXVector();
	private boolean dynamic = true;
	boolean gravityAffected = true;
	private boolean interacting = true;

	/**
	 * x and y are the centre in pixels.
	 */
	public Body(int x, int y, Shape shape, boolean rotatable) {
		this.shape = shape;
		position = FXVector.newVector(x, y);
	}

	public Shape shape() {
		return shape;
	}

	/**
	 * The live position: changing it moves the body.
	 */
	public FXVector positionFX() {
		return position;
	}

	/**
	 * The centre for a circle, the four corners for a rectangle.
	 */
	public FXVector[] getVertices() {
		if (shape.isCircle())
			return new FXVector[] { new FXVector(position.xFX, position.yFX) };
		return new FXVector[] { new FXVector(getAABBMinXFX(), getAABBMinYFX()),
				new FXVector(getAABBMaxXFX(), getAABBMinYFX()),
				new FXVector(getAABBMaxXFX(), getAABBMaxYFX()),
				new FXVector(getAABBMinXFX(), getAABBMaxYFX()) };
	}

	public int getAABBMinXFX() {
		return position.xFX - FXUtil.toFX(shape.width) / 2;
	}

	public int getAABBMaxXFX() {
		return position.xFX + FXUtil.toFX(shape.width) / 2;
	}

	public int getAABBMinYFX() {
		return position.yFX - FXUtil.toFX(shape.height) / 2;
	}

	public int getAABBMaxYFX() {
		return position.yFX + FXUtil.toFX(shape.height) / 2;
	}

	/**
	 * Bodies here do not turn.
	 */
	public int rotation2FX() {
		return 0;
	}

	/**
	 * Bodies here do not turn.
	 */
	public void setRotatable(boolean rotatable) {
	}

	public void setGravityAffected(boolean gravityAffected) {
		this.gravityAffected = gravityAffected;
	}

	/**
	 * Adds the acceleration (fixed-point pixels per second squared) for one step, 1/20 s,
	 * to the velocity, once.
	 */
	public void applyAcceleration(FXVector acceleration) {
		velocity.xFX += acceleration.xFX / World.STEPS_PER_SECOND;
		velocity.yFX += acceleration.yFX / World.STEPS_PER_SECOND;
	}

	public boolean isInteracting() {
		return interacting;
	}

	/**
	 * A body that does not interact neither collides nor triggers events.
	 */
	public void setInteracting(boolean interacting) {
		this.interacting = interacting;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	/**
	 * A static body does not move.
	 */
	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
		if (!dynamic)
			velocity.assignFX(0, 0);
	}
}
