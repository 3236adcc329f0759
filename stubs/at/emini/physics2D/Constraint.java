/*
 * Stand-in for the Emini Physics Engine, which no registry serves: only what this game calls.
 */
package at.emini.physics2D;

/**
 * A link between bodies. The game's level files hold none.
 */
public abstract class Constraint {
}
