package com.telranor.android.game.beerpongextremedemo;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one looping background track for the menu screens. Screens that hand the music on start
 * the same track again, which leaves it playing.
 */
public class MusicManager {
	// Track number is the index
	private static final int[] TRACKS = { R.raw.hard_rock_with_synth, R.raw.techno_beat_with_bass };
	private static MediaPlayer player;
	private static int playing = -1;

	public static void start(Context context, int music) {
		if (player != null && playing == music)
			return;
		release();
		player = MediaPlayer.create(context, TRACKS[music]);
		// No player when the device cannot play the track
		if (player == null)
			return;
		playing = music;
		player.setLooping(true);
		player.start();
	}

	public static void release() {
		if (player == null)
			return;
		player.stop();
		player.release();
		player = null;
		playing = -1;
	}
}
