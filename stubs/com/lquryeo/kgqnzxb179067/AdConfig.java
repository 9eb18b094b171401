package com.lquryeo.kgqnzxb179067;

/**
 * Stand-in for the ad SDK's settings: it takes the reader's settings and uses none, as no ad is
 * shown.
 */
public class AdConfig {

	public static void setAppId(int appId) {
	}

	public static void setApiKey(String apiKey) {
	}

	public static void setCachingEnabled(boolean enabled) {
	}

	public static void setPlacementId(int placementId) {
	}
}
