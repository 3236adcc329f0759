/*
 * Stand-in for the Emini Physics Engine, which no registry serves: only what this game calls.
 */
package at.emini.physics2D;

/**
 * Data a game hangs on shapes, events and emitters. World.loadWorld asks it for the data of each
 * identifier that a level file names.
 */
public interface UserData {
	UserData copy();

	/**
	 * Null when the identifier means nothing to the game.
	 */
	UserData createNewUserData(String identifier, int index);
}
