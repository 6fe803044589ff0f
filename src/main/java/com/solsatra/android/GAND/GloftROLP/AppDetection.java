package com.solsatra.android.GAND.GloftROLP;

import android.app.Activity;

/** App detection: keeps the game activity, handed over by AppDetectionPlugin. */
public class AppDetection {
	static Activity activity;

	public static void init(Activity a) {
		activity = a;
	}
}
