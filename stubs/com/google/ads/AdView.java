/*
 * Stand-in for the old AdMob SDK, which no package registry serves: an ad service is not rebuilt
 * here, so there is no network and no ad ever arrives. Only what this game uses.
 */
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * An empty banner, so it takes no room: every request fails with NETWORK_ERROR.
 */
public class AdView extends RelativeLayout implements Ad {
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Used when a layout inflates it.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null)
			adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
	}

	public void destroy() {
		adListener = null;
	}
}
