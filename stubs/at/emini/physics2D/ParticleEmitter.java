/*
 * Stand-in for the Emini Physics Engine, which no registry serves: only what this game calls.
 */
package at.emini.physics2D;

import at.emini.physics2D.util.FXUtil;

/**
 * Particles that start at the emitter, move with its velocity (spread a little sideways), lose
 * one life unit a step and start again when spent.
 */
public class ParticleEmitter {
	private static final int SPREAD = 8;
	private final UserData userData;
	private final int xFX, yFX, vxFX, vyFX;
	private final short maxLife;
	private final int[] xPosFX, yPosFX;
	private final short[] lifeTimes;

	/**
	 * Position in pixels, velocity in pixels per second, life in steps.
	 */
	ParticleEmitter(UserData userData, int x, int y, int vx, int vy, int count, int life) {
		this.userData = userData;
		xFX = FXUtil.toFX(x);
		yFX = FXUtil.toFX(y);
		vxFX = FXUtil.toFX(vx);
		vyFX = FXUtil.toFX(vy);
		maxLife = (short) life;
		xPosFX = new int[count];
		yPosFX = new int[count];
		lifeTimes = new short[count];
		// Lives are staggered, so the particles do not all start again at once.
		for (int i = 0; i < count; i++) {
			xPosFX[i] = xFX;
			yPosFX[i] = yFX;
			lifeTimes[i] = (short) (1 + i * life / count);
		}
	}

	void tick() {
		for (int i = 0; i < lifeTimes.length; i++) {
			if (--lifeTimes[i] <= 0) {
				xPosFX[i] = xFX;
				yPosFX[i] = yFX;
				lifeTimes[i] = maxLife;
			} else {
				xPosFX[i] += (vxFX + FXUtil.toFX((i % 5 - 2) * SPREAD)) / World.STEPS_PER_SECOND;
				yPosFX[i] += vyFX / World.STEPS_PER_SECOND;
			}
		}
	}

	public UserData getUserData() {
		return userData;
	}

	public int[] getXPosFX() {
		return xPosFX;
	}

	public int[] getYPosFX() {
		return yPosFX;
	}

	public short[] getLifeTimes() {
		return lifeTimes;
	}
}
