/*
 * Checks that the settings screen saves its sound and vibrate toggles and its graphics level to
 * preferences when paused, and that switching sound off releases the music player. It also checks
 * that the reset button wipes progress only once its confirm dialog is accepted: points, plays,
 * trophies and unlocks in the database, and the points preference.
 */
package com.telranor.android.game.beerpongextremedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void togglesAndGraphicsLevelAreSavedOnPause() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		ToggleButton sound = (ToggleButton) settings.findViewById(R.id.toggleButtonSound);
		ToggleButton vibrate = (ToggleButton) settings.findViewById(R.id.toggleButtonVibrate);
		RadioGroup graphics = (RadioGroup) settings.findViewById(R.id.radioGroupGraphicsLevel);
		assertTrue(sound.isChecked());
		assertTrue(vibrate.isChecked());
		// Defaults on first run: both toggles on, lowest graphics level.
		assertEquals(R.id.radioGraphics0, graphics.getCheckedRadioButtonId());

		// Gives every source a 1000 ms length so ShadowMediaPlayer can play it, and records each
		// player created so its state can be checked after the pause.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The test reads the first recorded player, so it relies on this start creating it.
		MusicManager.release();
		MusicManager.start(settings, 0);

		sound.setChecked(false);
		vibrate.setChecked(false);
		graphics.check(R.id.radioGraphics2);
		controller.pause();

		SharedPreferences prefs = settings.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
		// END is the state a released player reaches, so turning sound off and pausing stopped the
		// music.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertFalse(prefs.getBoolean("settingsSound", true));
		assertFalse(prefs.getBoolean("vibrate", true));
		assertEquals(2, prefs.getInt("graphicsLevel", 0));
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((ToggleButton) settings.findViewById(R.id.toggleButtonSound)).isChecked());
		assertFalse(((ToggleButton) settings.findViewById(R.id.toggleButtonVibrate)).isChecked());
		assertEquals(R.id.radioGraphics2,
				((RadioGroup) settings.findViewById(R.id.radioGroupGraphicsLevel)).getCheckedRadioButtonId());
	}

	/**
	 * Sums across all score rows: points, plays, locked flags, and won plus count over every
	 * trophy row.
	 */
	private static int[] totals(SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT SUM(points), SUM(number_of_plays), SUM(locked), "
				+ "(SELECT SUM(won) + SUM(count) FROM trophies) FROM scores", null);
		c.moveToFirst();
		int[] sums = { c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3) };
		c.close();
		return sums;
	}

	@Test
	public void resetAllProgressAsksFirst() {
		Robolectric.buildActivity(BeerPongExtremeActivity.class).setup();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		DbOpenHelper helper = new DbOpenHelper(settings);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(helper.getUpdateScoreQuery(1, 1500, 1500, 3.0, 3.0, 2, 0));
		db.execSQL(helper.getUpdateScoreQuery(2, 500, 750, 9.0, 8.0, 3, 0));
		db.execSQL(helper.getUpdateTrophyQuery("Ace", 2, 2, 0));
		SharedPreferences prefs = settings.getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
		prefs.edit().putInt("points", 2000).commit();

		settings.findViewById(R.id.buttonReset).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running queued main-thread work lets anything the button posts finish before the totals
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel leaves it all: 1500+500 points, 2+3 plays, 97 locked of 99 rows with levels 1 and
		// 2 open, and trophy sums of 2.
		assertArrayEquals(new int[] { 2000, 5, 97, 2 }, totals(db));
		assertEquals(2000, prefs.getInt("points", 0));

		settings.findViewById(R.id.buttonReset).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming zeroes points, plays and trophies and locks every row but one, 98 of 99;
		// column 6 of level 1's row, its locked flag, stays 0 so the first level remains playable.
		assertArrayEquals(new int[] { 0, 0, 98, 0 }, totals(db));
		Cursor first = db.rawQuery(helper.getSelectScoreQuery(1), null);
		first.moveToFirst();
		assertEquals(0, first.getInt(6));
		first.close();
		db.close();
		// The default of -1 shows the key was rewritten to 0, not just removed.
		assertEquals(0, prefs.getInt("points", -1));
	}
}
