/*
 * Checks that MusicManager keeps one track across the screens using it: the menu starts one
 * looping player, the scoreboard opened from the menu keeps that same player, and a pause that
 * hands nothing on ends it. setUp records every MediaPlayer created, so a count of one proves no
 * second player was made.
 */
package com.telranor.android.game.beerpongextremedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// Every source reports 1000 ms and no preparation delay, so MediaPlayer.create succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The track is kept across screens, so one left by an earlier test is let go.
		MusicManager.release();
	}

	@Test
	public void theMenuTrackCarriesOnIntoTheScoreboardAndStopsOnAnyOtherExit() {
		ActivityController<BeerPongExtremeActivity> menu = Robolectric.buildActivity(BeerPongExtremeActivity.class).setup();
		// Exactly one player, started and looping.
		assertEquals(1, players.size());
		ShadowMediaPlayer track = shadowOf(players.get(0));
		assertEquals(State.STARTED, track.getState());
		assertTrue(players.get(0).isLooping());

		menu.get().findViewById(R.id.ImageButtonScoreboard).performClick();
		menu.pause().stop();
		ActivityController<ScoreboardActivity> board = Robolectric.buildActivity(ScoreboardActivity.class,
				shadowOf(menu.get()).getNextStartedActivity()).setup();
		// Still one player: the scoreboard asks for the same track, which is already playing.
		assertEquals(1, players.size());
		assertEquals(State.STARTED, track.getState());

		board.pause();
		// END is the state after release, so pausing the scoreboard let the track go.
		assertEquals(State.END, track.getState());
	}

	@Test
	public void theMenuReadsTheSoundSettingAgainWhenSettingsReturns() {
		ActivityController<BeerPongExtremeActivity> menu = Robolectric.buildActivity(BeerPongExtremeActivity.class).setup();
		ShadowMediaPlayer track = shadowOf(players.get(0));
		menu.get().findViewById(R.id.ImageButtonSettings).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(menu.get()).getNextStartedActivityForResult();
		menu.pause();
		// Leaving for settings also releases the track.
		assertEquals(State.END, track.getState());

		RuntimeEnvironment.getApplication().getSharedPreferences(BeerPongExtremeActivity.PREFS_NAME, 0).edit()
				.putBoolean("settingsSound", false).commit();
		shadowOf(menu.get()).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
		menu.resume();
		// With sound turned off while away, neither the returning menu nor the credits screen
		// creates a player.
		assertEquals(1, players.size());
		Robolectric.buildActivity(CreditsActivity.class).setup();
		assertEquals(1, players.size());
	}
}
