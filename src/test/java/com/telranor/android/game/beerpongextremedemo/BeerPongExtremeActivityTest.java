/*
 * Runs the app's launcher screen under Robolectric and checks its start-up and its buttons: it
 * fills the scores and trophies tables, opens the other screens, and asks before opening the
 * store. Each test launches the menu through the manifest's launcher intent. The database is then
 * read through a fresh DbOpenHelper in count. The second test writes a short scores table before
 * launching, so the launch has to extend it rather than create it.
 */
package com.telranor.android.game.beerpongextremedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BeerPongExtremeActivityTest {

	/** Starts the activity that the manifest names as the launcher. */
	@SuppressWarnings("unchecked")
	static Activity launch() throws ClassNotFoundException {
		// The launcher is resolved from the manifest instead of being named, so the first test's
		// instanceof check also proves the manifest points at BeerPongExtremeActivity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup() runs create, start, post-create and resume, so the menu's start-up database work
		// has finished when this returns.
		return Robolectric.buildActivity(launcher, main).setup().get();
	}

	/**
	 * Returns the first column of the first row, which fits COUNT queries and single-value
	 * selects; it opens and closes its own database on each call, so it sees whatever the activity
	 * committed.
	 */
	private static int count(String query, String... args) {
		SQLiteDatabase db = new DbOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery(query, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void firstStartFillsScoresAndTrophies() throws Exception {
		Activity menu = launch();

		assertTrue(menu instanceof BeerPongExtremeActivity);
		// 99 locked rows spread over 99 distinct levels.
		assertEquals(99, count("SELECT COUNT(*) FROM scores WHERE locked = 1"));
		assertEquals(99, count("SELECT COUNT(DISTINCT level) FROM scores"));
		String[] names = menu.getResources().getStringArray(R.array.trophy_names);
		// One unwon trophy row per name in trophy_names, and the first name appears exactly once,
		// so the fill adds no duplicates.
		assertEquals(names.length, count("SELECT COUNT(*) FROM trophies WHERE won = 0"));
		assertEquals(1, count("SELECT COUNT(*) FROM trophies WHERE name = ?", names[0]));
	}

	@Test
	public void aShortScoresTableGetsLevelsTenToNinetyNineAndTheFullTrophyReset() throws Exception {
		DbOpenHelper helper = new DbOpenHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// A table holding only levels 1 to 9 at 1500 points each, plus a '100%' trophy marked won
		// (the 1 before the last argument).
		for (int level = 1; level <= 9; level++)
			db.execSQL(helper.getInsertScoreQuery(level, 1500, 1500, 2.0, 2.0, 1, 0));
		db.execSQL(helper.getInsertTrophyQuery("100%", "", 9, 1, 1));
		db.close();

		launch();

		assertEquals(99, count("SELECT COUNT(DISTINCT level) FROM scores"));
		// The nine existing rows keep their 1500 points, and the 90 missing levels are added
		// locked.
		assertEquals(9, count("SELECT COUNT(*) FROM scores WHERE points = 1500 AND level <= 9"));
		assertEquals(90, count("SELECT COUNT(*) FROM scores WHERE locked = 1 AND level >= 10"));
		// The won '100%' trophy is back to 0, so the trophies table is reset in full even though
		// it already had a row.
		assertEquals(0, count("SELECT won FROM trophies WHERE name = '100%'"));
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		Activity menu = launch();
		ShadowActivity shadow = shadowOf(menu);

		menu.findViewById(R.id.ImageButtonScoreboard).performClick();
		assertEquals(ScoreboardActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.ImageButtonTrophyRoom).performClick();
		assertEquals(TrophyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.ImageButtonCredits).performClick();
		assertEquals(CreditsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.ImageButtonSettings).performClick();
		// Settings is started for a result under SETTINGS_RESULT_CODE and the menu stays open;
		// only Play below finishes it.
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(BeerPongExtremeActivity.SETTINGS_RESULT_CODE, settings.requestCode);
		assertFalse(menu.isFinishing());

		menu.findViewById(R.id.ImageButtonPlay).performClick();
		assertEquals(PickLevelActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void buyAsksBeforeOpeningTheStore() throws Exception {
		Activity menu = launch();

		menu.findViewById(R.id.ImageButtonBuy).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's click handling is posted to the main looper, so the looper is idled before
		// the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Declining starts nothing.
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		menu.findViewById(R.id.ImageButtonBuy).performClick();
		// The positive button is clicked on the dialog object found after the first click.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Accepting fires an ACTION_VIEW intent at the paid_version_uri string.
		assertEquals(Uri.parse(menu.getString(R.string.paid_version_uri)), store.getData());
	}
}
