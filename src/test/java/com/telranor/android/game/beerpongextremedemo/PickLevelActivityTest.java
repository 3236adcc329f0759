/*
 * Drives the level picker through Robolectric the way a player reaches it, from the menu's Play
 * button, and checks which levels are open. Scores written straight into the database through
 * DbOpenHelper unlock levels, move the saved levelIndex and the list's scroll, and decide whether
 * a row click starts GameActivity. Each check of new data builds a fresh picker, since the list is
 * read when the activity is set up.
 */
package com.telranor.android.game.beerpongextremedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PickLevelActivityTest {

	/** Opens the picker as the menu's Play button does. */
	private static PickLevelActivity open() {
		BeerPongExtremeActivity menu = Robolectric.buildActivity(BeerPongExtremeActivity.class).setup().get();
		menu.findViewById(R.id.ImageButtonPlay).performClick();
		// The intent the Play button fired is reused, so the picker gets whatever extras the menu
		// puts on it.
		Intent play = shadowOf(menu).getNextStartedActivity();
		PickLevelActivity picker = Robolectric.buildActivity(PickLevelActivity.class, play).setup().get();
		// The scroll runs 20 ms after the list is filled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return picker;
	}

	/**
	 * Reads the lock flag off the LevelID the adapter holds for that row; row 0 is level 1.
	 */
	private static boolean locked(PickLevelActivity picker, int row) {
		return ((LevelID) picker.getListView().getAdapter().getItem(row)).locked;
	}

	@Test
	public void levelsOpenOneAfterAnother() {
		PickLevelActivity picker = open();
		ListView list = picker.getListView();

		assertEquals(99, list.getAdapter().getCount());
		assertFalse(locked(picker, 0));
		assertTrue(locked(picker, 1));
		assertTrue(picker.findViewById(R.id.adView) instanceof AdView);

		DbOpenHelper helper = new DbOpenHelper(picker);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The asserts below expect scores on levels 1 and 2 to open row 2, level 3, as well, while
		// row 3 stays locked.
		db.execSQL(helper.getUpdateScoreQuery(1, 1500, 1500, 3.0, 3.0, 1, 0));
		db.execSQL(helper.getUpdateScoreQuery(2, 750, 750, 4.0, 4.0, 1, 0));
		db.close();
		picker = open();
		list = picker.getListView();

		assertFalse(locked(picker, 1));
		assertFalse(locked(picker, 2));
		assertTrue(locked(picker, 3));
		assertEquals(2, picker.getSharedPreferences(PickLevelActivity.PREFS_NAME, 0).getInt("levelIndex", -1));
		// The saved levelIndex of 2 and the scroll to row 2 both point at the highest open level.
		assertEquals(2, list.getFirstVisiblePosition());

		// A locked row starts nothing; the open row 2 starts level 3, numbered from 1, with the
		// third entry of StaticResIDs.LEVELS.
		list.performItemClick(null, 3, 3);
		assertNull(shadowOf(picker).getNextStartedActivity());
		list.performItemClick(null, 2, 2);
		Intent game = shadowOf(picker).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(3, game.getIntExtra("level", 0));
		assertEquals(StaticResIDs.LEVELS[2], game.getIntExtra("levelResID", 0));
		assertEquals(R.raw.level3, game.getIntExtra("levelResID", 0));
	}

	@Test
	public void backGoesToTheMenu() {
		PickLevelActivity picker = open();

		picker.onBackPressed();

		assertEquals(BeerPongExtremeActivity.class.getName(),
				shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
		assertTrue(picker.isFinishing());
	}
}
