package com.solsatra.android.GAND.GloftROLP.GLUtils;

import android.view.DisplayCutout;

/** Keeps the display cutout that MainActivity gets from the window insets (null without one). */
public class CutoutHelper {
	public final DisplayCutout cutout;

	public CutoutHelper(DisplayCutout c) {
		cutout = c;
	}
}
