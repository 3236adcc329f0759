/*
 * Checks that the trophy room draws trophies the database marks as won in colour and the rest with
 * their white drawables. The 100% trophy sits in its own view with names[0], and the list holds
 * the other five, each row showing the next name and description from the string arrays. Rooms are
 * rebuilt after each write so they read the new rows.
 */
package com.telranor.android.game.beerpongextremedemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrophyActivityTest {

	/**
	 * Drawable resource id the image view's drawable was made from, read through its Robolectric
	 * shadow.
	 */
	private static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void wonTrophiesShowInColour() {
		BeerPongExtremeActivity menu = Robolectric.buildActivity(BeerPongExtremeActivity.class).setup().get();
		String[] names = menu.getResources().getStringArray(R.array.trophy_names);
		String[] descriptions = menu.getResources().getStringArray(R.array.trophy_desc);
		TrophyActivity room = Robolectric.buildActivity(TrophyActivity.class).setup().get();
		assertEquals(R.drawable.trophy005_white, image((ImageView) room.findViewById(R.id.imageViewTrophy100)));

		DbOpenHelper helper = new DbOpenHelper(menu);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Both writes end in 1, and afterwards the 100% trophy and the fourth list row show colour
		// while the others stay white.
		db.execSQL(helper.getUpdateTrophyQuery("100%", 99, 1, 1));
		db.execSQL(helper.getUpdateTrophyQuery("Speedster", 40, 49, 1));
		db.close();
		room = Robolectric.buildActivity(TrophyActivity.class).setup().get();
		ListView list = room.getListView();

		assertEquals(R.drawable.trophy005, image((ImageView) room.findViewById(R.id.imageViewTrophy100)));
		assertEquals(names[0], ((TextView) room.findViewById(R.id.textViewOneHundred)).getText().toString());
		assertEquals(5, list.getAdapter().getCount());
		// Expected drawable per row; only row 3 expects the coloured trophy004.
		int[] white = { R.drawable.trophy001_white, R.drawable.trophy002_white, R.drawable.trophy003_white,
				R.drawable.trophy004, R.drawable.trophy006_white };
		for (int row = 0; row < 5; row++) {
			View view = list.getAdapter().getView(row, null, list);
			assertEquals(names[row + 1], ((TextView) view.findViewById(R.id.textViewName)).getText().toString());
			assertEquals(descriptions[row + 1], ((TextView) view.findViewById(R.id.textViewDesc)).getText().toString());
			assertEquals(white[row], image((ImageView) view.findViewById(R.id.imageViewTrophy)));
		}
	}
}
