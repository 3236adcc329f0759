/*
 * Opens CreditsActivity and checks that five text views, views[i] paired with texts[i], show their
 * credit strings in a typeface other than the default.
 */
package com.telranor.android.game.beerpongextremedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditsActivityTest {

	@Test
	public void showsTheCreditsInTheGamesFont() {
		CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();

		int[] views = { R.id.textView1, R.id.textView2, R.id.textView6, R.id.textView8, R.id.textView10 };
		int[] texts = { R.string.credits, R.string.about, R.string.emini_physics_engine, R.string.sound_effects,
				R.string.partners_in_rhyme };
		for (int i = 0; i < views.length; i++) {
			TextView view = (TextView) credits.findViewById(views[i]);
			assertEquals(credits.getString(texts[i]), view.getText().toString());
			// This only proves the font was changed, not which font was set.
			assertNotEquals(Typeface.DEFAULT, view.getTypeface());
		}
	}
}
