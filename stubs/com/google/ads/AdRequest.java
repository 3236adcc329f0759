/*
 * Stand-in for the old AdMob SDK, which no registry serves: no ad network, so no ad arrives.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NETWORK_ERROR
	}
}
