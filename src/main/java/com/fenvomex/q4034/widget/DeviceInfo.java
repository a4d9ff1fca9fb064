package com.fenvomex.q4034.widget;

import android.content.Context;

/**
 * Converts between dip and pixels at the screen's density.
 */
public class DeviceInfo {

	public static int DipToPixels(Context context, int dip) {
		// Adding 0.5 before truncating rounds to the nearest value, e.g. 3 dip at density 1.5 is
		// 4.5, which becomes 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
