/*
 * Plain holder for one row of the trophy table.
 */
package com.telranor.android.game.beerpongextremedemo;

public class TrophyID {

	public String name = "";
	public String desc = "";
	public int level = 0, count = 0, won = 0;
	
}
