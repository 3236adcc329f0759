/*
 * Stand-in for the Emini Physics Engine, which no registry serves: only what this game calls.
 */
package at.emini.physics2D;

public interface PhysicsEventListener {
	/**
	 * Called after a step for each dynamic, interacting body (param) whose centre lies in the event's
	 * area, on every step it stays there.
	 */
	void eventTriggered(Event event, Object param);
}
