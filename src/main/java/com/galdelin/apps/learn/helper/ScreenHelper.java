/*
 * Keeps one static screen size class, taken from an activity's configuration, and names it. Before
 * any setMetrics call, or for an undefined or unlisted size, getScreenSize gives "Normal".
 */
package com.galdelin.apps.learn.helper;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Keeps the screen size of the last activity given to setMetrics.
 */
public class ScreenHelper {

	private static int mScreenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;

	public static void setMetrics(Activity activity) {
		// The mask keeps only the size bits of screenLayout and drops the long and
		// layout-direction bits.
		mScreenSize = activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static String getScreenSize() {
		switch (mScreenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "Small";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "Large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "XLarge";
		default:
			return "Normal";
		}
	}
}
