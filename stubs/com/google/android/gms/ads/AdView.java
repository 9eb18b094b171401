package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad service's banner view: an empty View that shows no ad.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Empty here; the real AdView.destroy releases the ad.
	 */
	public void destroy() {
	}
}
