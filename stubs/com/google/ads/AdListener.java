/*
 * Stand-in for the old AdMob SDK, which no package registry serves: an ad service is not rebuilt
 * here, so there is no network and no ad ever arrives. Only what this game uses.
 */
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
