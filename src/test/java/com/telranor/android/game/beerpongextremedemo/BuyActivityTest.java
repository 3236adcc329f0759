/*
 * Checks BuyActivity in its two modes: opened plainly, and opened as an ad carrying "isAd",
 * "level" and "levelResID" extras. Plain mode opens the store and goes back to the menu. Ad mode
 * forwards to GameActivity with the same level extras after it has been shown for six seconds, and
 * going back from it leads to PickLevelActivity.
 */
package com.telranor.android.game.beerpongextremedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {

	private static String next(BuyActivity buy) {
		// Class name of the next intent the activity started; throws a NullPointerException if it
		// started none.
		return shadowOf(buy).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void buyOpensTheStoreAndBackGoesToTheMenu() {
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();

		buy.findViewById(R.id.imageButtonBuy).performClick();
		Intent store = shadowOf(buy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(buy.getString(R.string.paid_version_uri)), store.getData());

		buy.onBackPressed();
		assertEquals(BeerPongExtremeActivity.class.getName(), next(buy));
	}

	@Test
	public void anAdForwardsToTheGameAfterSixSecondsOfBeingShown() {
		// Level 5 pairs with LEVELS[4] because the array is zero-based.
		Intent ad = new Intent(RuntimeEnvironment.getApplication(), BuyActivity.class).putExtra("isAd", true)
				.putExtra("level", 5).putExtra("levelResID", StaticResIDs.LEVELS[4]);
		ActivityController<BuyActivity> controller = Robolectric.buildActivity(BuyActivity.class, ad).setup();
		BuyActivity buy = controller.get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Pausing and resuming after 4 s restarts the wait: 4 s after the resume nothing has
		// started, and the game opens only once 6 s have passed since the resume.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(buy).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent game = shadowOf(buy).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(5, game.getIntExtra("level", 0));
		assertEquals(StaticResIDs.LEVELS[4], game.getIntExtra("levelResID", 0));

		// A fresh ad screen backed out of before its six seconds are up goes to the level picker
		// instead of the game.
		BuyActivity another = Robolectric.buildActivity(BuyActivity.class, ad).setup().get();
		another.onBackPressed();
		assertEquals(PickLevelActivity.class.getName(), next(another));
	}
}
