/*
 * Opens the local `game_scores` SQLite database and creates its `scores` and `trophies` tables the
 * first time. It also builds SQL text for callers to pass to `rawQuery` or `execSQL`. Numbers are
 * joined into the SQL as Java prints them, while text values are quoted with single quotes doubled
 * by `escape`. No method here runs a query itself, so callers open, use and close the database
 * handles.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

	// game scores database
	private static final String DATABASE_NAME = "game_scores";
	/**
	 * `onUpgrade` is empty, so raising this version calls it without changing the schema.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String SCORES_TABLE_NAME = "scores";
	private static final String LEVEL = "level";
	private static final String POINTS = "points";
	private static final String HIGH_POINTS = "high_points";
	private static final String TIME = "time";
	private static final String BEST_TIME = "best_time";
	private static final String NUMBER_OF_PLAYS = "number_of_plays";
	private static final String LOCKED = "locked";
	/**
	 * One row per level. `locked` is an INT flag, and new rows are seeded with 1.
	 */
	private static final String SCORES_TABLE_CREATE = 
            "CREATE TABLE " + SCORES_TABLE_NAME + " (" +
            		LEVEL + " INT, " +
            		POINTS + " INT, " +
            		HIGH_POINTS + " INT, " +
            		TIME + " DOUBLE, " +
            		BEST_TIME + " DOUBLE, " +
            		NUMBER_OF_PLAYS + " INT, " +
            		LOCKED + " INT);";
	
	// trophies database
	private static final String TROPHY_TABLE_NAME = "trophies";
	private static final String NAME = "name";
	private static final String DESC = "description";
	private static final String LEVEL_WON = "level_won";
	private static final String COUNT = "count";
	private static final String WON = "won";
	/**
	 * No key or unique constraint exists, so the name-based SELECT and UPDATE statements affect
	 * every row with a matching name.
	 */
	private static final String TROPHIES_TABLE_CREATE = 
            "CREATE TABLE " + TROPHY_TABLE_NAME + " (" +
            		NAME + " VARCHAR(32), " +
            		DESC + " VARCHAR(64), " +
            		LEVEL_WON + " INT, " +
            		COUNT + " INT, " +
            		WON + " INT);";
	
	
    /**
     * The database file is not opened here. It opens on the first `getReadableDatabase` or
     * `getWritableDatabase` call, which is when `onCreate` runs for a new file.
     */
    DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SCORES_TABLE_CREATE);
        db.execSQL(TROPHIES_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    // doubles single quotes so the text can sit inside an SQL string literal
    private static String escape(String value) {
    	// Example: "Champ's Cup" becomes "Champ''s Cup". A null returns null, which string
    	// concatenation writes into the SQL as the text 'null'.
    	return value == null ? null : value.replace("'", "''");
    }
    
    //////////////////////////////////////////// SCORES
    
    public String getSelectAllQuery() {
    	return "SELECT * FROM " + SCORES_TABLE_NAME;
    }
    
    public String getSelectScoreQuery(int level) {
    	return "SELECT * FROM " + SCORES_TABLE_NAME +
    			" WHERE " + LEVEL + " = " + level;
    }
    
    /**
     * Doubles print in Java form, so 0d becomes 0.0. For example, (3, 0, 0, 0d, 0d, 0, 1) gives
     * "... VALUES (3, 0, 0, 0.0, 0.0, 0, 1);".
     */
    public String getInsertScoreQuery(int level, int points, int highPoints, double time, double bestTime, int numPlays, int locked) {
    	return "INSERT INTO " + SCORES_TABLE_NAME + 
    						"(" + LEVEL + ", " + 
    						POINTS + ", " +
    						HIGH_POINTS + ", " +
    						TIME + ", " +
    						BEST_TIME + ", " +
    						NUMBER_OF_PLAYS + ", " +
    						LOCKED + ") " +
    						"VALUES (" + level + ", " + 
    						points + ", " +
    						highPoints + ", " +
    						time + ", " +
    						bestTime + ", " +
    						numPlays + ", " +
    						locked + ");";
    }
    
    /**
     * Overwrites every column of the rows for that level. If no row has that level, nothing
     * changes and no row is inserted.
     */
    public String getUpdateScoreQuery(int level, int points, int highPoints, double time, double bestTime, int numPlays, int locked) {
    	return "UPDATE " + SCORES_TABLE_NAME +
    			" SET " + POINTS + " = " + points + ", " +
    			HIGH_POINTS + " = " + highPoints + ", " +
    			TIME + " = " + time + ", " +
    			BEST_TIME + " = " + bestTime + ", " +
    			NUMBER_OF_PLAYS + " = " + numPlays + ", " +
    			LOCKED + " = " + locked + " " +
    			"WHERE " + LEVEL + " = " + level + ";";
		
    }
    
    /**
     * Has no WHERE clause, so every level row gets the same values.
     */
    public String getUpdateAllScoreQuery(int points, int highPoints, double time, double bestTime, int numPlays, int locked) {
    	return "UPDATE " + SCORES_TABLE_NAME +
    			" SET " + POINTS + " = " + points + ", " +
    			HIGH_POINTS + " = " + highPoints + ", " +
    			TIME + " = " + time + ", " +
    			BEST_TIME + " = " + bestTime + ", " +
    			NUMBER_OF_PLAYS + " = " + numPlays + ", " +
    			LOCKED + " = " + locked + ";";
    }
    
    //////////////////////////////////////////// TROPHIES
    
    public String getSelectAllTrophiesQuery() {
    	return "SELECT * FROM " + TROPHY_TABLE_NAME;
    }
    
    /**
     * The name is wrapped in quotes after escaping, so names containing an apostrophe still form
     * valid SQL.
     */
    public String getSelectTrophyQuery(String name) {
    	return "SELECT * FROM " + TROPHY_TABLE_NAME +
    			" WHERE " + NAME + " = '" + escape(name) + "'";
    }
    
    public String getInsertTrophyQuery(String name, String desc, int level, int count, int won) {
    	return "INSERT INTO " + TROPHY_TABLE_NAME + 
    						"(" + NAME + ", " + 
    						DESC + ", " +
    						LEVEL_WON + ", " +
    						COUNT + ", " +
    						WON + ") " +
    						"VALUES ('" + escape(name) + "', '" + escape(desc) + "', " +
    						level + ", " +
    						count + ", " +
    						won + ");";
		
    }
    
    /**
     * Keeps the name and description and overwrites only the won level, count and won flag.
     */
    public String getUpdateTrophyQuery(String name, int level, int count, int won) {
    	return "UPDATE " + TROPHY_TABLE_NAME +
    			" SET " + LEVEL_WON + " = " + level + ", " +
    			COUNT + " = " + count + ", " +
    			WON + " = " + won + " " +
    			"WHERE " + NAME + " = '" + escape(name) + "';";		
    }
    
    
    /**
     * Has no WHERE clause, so every trophy row is overwritten.
     */
    public String getUpdateAllTrophyQuery(int level, int count, int won) {
    	return "UPDATE " + TROPHY_TABLE_NAME +
    			" SET " + LEVEL_WON + " = " + level + ", " +
    			COUNT + " = " + count + ", " +
    			WON + " = " + won + ";";		
    }
}
