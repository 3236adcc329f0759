/*
 * Holds one level's scores, times, play count and lock flag. A new instance starts locked with
 * zeroed values, and copy overwrites every field from another instance.
 */
package com.telranor.android.game.beerpongextremedemo;

public class LevelID {
	public int level;
	public String text;
	public int points;
	public int highPoints;
	public double time;
	public double bestTime;
	public int numPlays;
	public boolean locked;

	public LevelID() {
		level = 0;
		text = "";
		points = 0;
		highPoints = 0;
		time = 0.0f;
		bestTime = 0.0f;
		numPlays = 0;
		locked = true;
	}
	
	public void copy(LevelID li) {
		level = li.level;
		text = li.text;
		points = li.points;
		highPoints = li.highPoints;
		time = li.time;
		bestTime = li.bestTime;
		numPlays = li.numPlays;
		locked = li.locked;
	}
}
