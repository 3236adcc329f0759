/*
 * A physics library Body that adds a visible flag, which starts true.
 */
package com.telranor.android.game.beerpongextremedemo;

import at.emini.physics2D.Body;
import at.emini.physics2D.Shape;

public class PongBallBody extends Body {
	public boolean visible;
	
	public PongBallBody(int x, int y, Shape shape, boolean rotate) {
		super(x, y, shape, rotate);
		visible = true;
	}

}
