/*
 * Keeps an integer score together with a fixed-width array of its decimal digits, most significant
 * first, and draws those digits as bitmaps. Both add and setScore change the total and then
 * rebuild the digit array, so draw shows the latest value padded with leading zeros.
 */
package com.telranor.android.game.beerpongextremedemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

	public class Score {

	    
	    /**
	     * One entry per display position, leftmost first; each value from 0 to 9 indexes into
	     * digits, so digits needs a bitmap for every decimal digit.
	     */
	    private int[] scoreDigits;
	    private int score; 
	    private Bitmap[] digits;
	    private boolean isNegative;
	    private int digitWidth;
	    private int digitHeight; 
	    private int scoreWidth;
	    
		public Score(Bitmap[] digits, int numDigits, boolean black) {
			scoreDigits = new int[numDigits];
			score = 0;
			isNegative = false;
			
			this.digits = digits;

			// Every digit is placed using the size of the first bitmap, so all bitmaps are
			// expected to share it.
			digitWidth = digits[0].getWidth();
			digitHeight = digits[0].getHeight();
			scoreWidth = digitWidth*numDigits;
			
		}
		
		public void add (int add) {
		
			score += add;

			int tempScore = score;
			// Example with three positions and score 42: index 2 gets 2, index 1 gets 4, and the
			// second loop zeroes index 0, giving 0,4,2. Higher digits that do not fit are dropped
			// (1234 shows 234), and a zero or negative score skips the first loop and shows all
			// zeros.
			int i = scoreDigits.length-1;
			//set scoreDigits up to last non-zero digit
			while (tempScore > 0 && i >= 0) {
				scoreDigits[i--] = tempScore%10;
				tempScore /= 10;
			}
			//set scoreDigits after last non-zero digit to zero
			while (i >= 0) scoreDigits[i--] = 0;
		}

		public int getScore() {
			return score;
		}
		
		public void setScore(int score) {
			this.score = score;
			if (score == 0) {
				for (int i = 0; i < scoreDigits.length; i++) {
					scoreDigits[i] = 0;
				}
			}

			int i = scoreDigits.length-1;
			int tempScore = score;
			//set scoreDigits up to last non-zero digit
			while (tempScore > 0 && i >= 0) {
				scoreDigits[i--] = tempScore%10;
				tempScore /=10;
			}

			//set scoreDigits after last non-zero digit to zero
			while (i >= 0) scoreDigits[i--] = 0;
		}

		public boolean isNegative() {
			return isNegative;
		}

		public void setIsNegative(boolean isNegative) {
			this.isNegative = isNegative;
		}

		public int getScoreWidth() {
			return scoreWidth;
		}

		/**
		 * Draws left to right from x, with y as the top edge, advancing one digit width per
		 * position so the total span equals getScoreWidth.
		 */
		public void draw(Canvas c, Paint paint, float x, float y) {
			//don't need to support negative sign
			for (int i = 0; i < scoreDigits.length; i++) {
				c.drawBitmap(digits[scoreDigits[i]], x, y, paint);
				x += digitWidth;
			}
			
		}
	}
