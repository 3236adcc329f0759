/*
 * Checks the scoreboard list built from the scores table and the saved total. The first setup must
 * fill an empty table with all 99 level rows at zero points. After a level-2 row and a points
 * preference of 3500 are written, a freshly built board shows them with each label's wording, and
 * times in seconds to two places.
 */
package com.telranor.android.game.beerpongextremedemo;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardActivityTest {

	/**
	 * Reads a label's text from a row view the adapter builds on demand.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTotalAndEachLevelsScoresFillingAnEmptyTableFirst() {
		ScoreboardActivity board = Robolectric.buildActivity(ScoreboardActivity.class).setup().get();
		ListView list = board.getListView();
		assertEquals(99, list.getAdapter().getCount());
		assertEquals("Points: 0", text(list.getAdapter().getView(98, null, list), R.id.textViewPoints));

		DbOpenHelper helper = new DbOpenHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Arguments run level, points, high score, time, best time, plays, then the locked flag,
		// as the row checks below bear out.
		db.execSQL(helper.getUpdateScoreQuery(2, 2000, 2500, 3.25, 2.5, 4, 0));
		db.close();
		board.getSharedPreferences(ScoreboardActivity.PREFS_NAME, 0).edit().putInt("points", 3500).commit();
		board = Robolectric.buildActivity(ScoreboardActivity.class).setup().get();
		list = board.getListView();

		assertEquals("Total points: 3500", ((TextView) board.findViewById(R.id.textViewTotalPoints)).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Level 2", text(row, R.id.textViewLevel));
		assertEquals("Points: 2000", text(row, R.id.textViewPoints));
		assertEquals("Time: 3.25s", text(row, R.id.textViewTime));
		assertEquals("Plays: 4", text(row, R.id.textViewPlays));
		assertEquals("High score: 2500", text(row, R.id.textViewHighScore));
		assertEquals("Best time: 2.50s", text(row, R.id.textViewBestTime));
	}
}
