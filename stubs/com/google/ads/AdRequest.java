/*
 * Stand-in for the old AdMob SDK, which no package registry serves: an ad service is not rebuilt
 * here, so there is no network and no ad ever arrives. Only what this game uses.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NETWORK_ERROR
	}
}
