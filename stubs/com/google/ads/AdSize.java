/*
 * Stand-in for the old AdMob SDK, which no registry serves: no ad network, so no ad arrives.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
