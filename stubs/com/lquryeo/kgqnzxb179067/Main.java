package com.lquryeo.kgqnzxb179067;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's entry point: it starts no ad.
 */
public class Main {

	public Main(Activity activity) {
	}

	public void start360BannerAd(Activity activity) {
	}
}
