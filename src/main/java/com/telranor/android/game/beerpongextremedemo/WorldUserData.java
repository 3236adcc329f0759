/*
 * Tags physics bodies of the physics2D library with a type that indexes Identifiers.
 * createNewUserData maps an identifier string to the index of its first match. Only the first 18
 * identifiers have bitmaps, in the same order as BitmapIds, so names from "bottom" onward have no
 * image. initBitmaps has to run before getImage can return a bitmap.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import at.emini.physics2D.UserData;

public class WorldUserData implements UserData {

	public static final String[] Identifiers = { "red_plastic_cup",
		"brown_bottle1", 
		"brick1",
		"board1",
		"board2", 
		"crate1",
		"rock1",
		"rock2",
		"rebar150",
		"rebar66",
		"wooden_wheel1_40",
		"sewer_pipe1",
		"bucket1",
		"fire_particle1", "slime_particle1",
		"fire_burner1","fan1","slime1",
		"bottom", "cup_inside", "death", "water_particle",
		"sewer_water_particle", "beer_particle", "bonus", 
		
		"fan_blow_right",
		"fan_blow_left",
		"fan_blow_down_right",
		"fan_blow_down_left",
		"fan_blow_down",
		"slime" };
	public static final int[] BitmapIds = { R.drawable.red_plastic_cup,
		R.drawable.brown_bottle1,
		R.drawable.brick1,
		R.drawable.board1,
		R.drawable.board2,
		R.drawable.crate1,
		R.drawable.rock1,
		R.drawable.rock2,
		R.drawable.rebar150,
		R.drawable.rebar66,
		R.drawable.wooden_wheel1_40,
		R.drawable.sewer_pipe1,
		R.drawable.bucket1,
		R.drawable.fire_particle1, R.drawable.slime_particle1,
		R.drawable.fire_burner1,
		R.drawable.fan1,
		R.drawable.slime1 };
	public static Bitmap[] bitmaps = new Bitmap[BitmapIds.length];

	/**
	 * This is -1 after the public constructor. getImage and getIdentifier index arrays with it, so
	 * they need a type of 0 or more.
	 */
	public int type = -1;

	public WorldUserData() {
	}

	private WorldUserData(int t) {
		type = t;
	}

	public int type() {
		return type;
	}

	public Bitmap getImage() {
		// For example, type 20 ("death") is not below 18, so it returns null.
		return type < bitmaps.length ? bitmaps[type] : null;
	}

	public String getIdentifier() {
		return Identifiers[type];
	}

	public static void initBitmaps(Resources res) {
		for (int i = 0; i < BitmapIds.length; i++) {
			bitmaps[i] = BitmapFactory.decodeResource(res, BitmapIds[i]);
		}
	}

	@Override
	public UserData copy() {
		// The copy keeps only the type, and bitmaps stay shared through the static array.
		return new WorldUserData(type);
	}

	@Override
	public UserData createNewUserData(String identifier, int type) {
		for (int i = 0; i < Identifiers.length; i++) {
			if (identifier.equals(Identifiers[i])) {
				return new WorldUserData(i);
			}
		}
		return null;
	}

}
