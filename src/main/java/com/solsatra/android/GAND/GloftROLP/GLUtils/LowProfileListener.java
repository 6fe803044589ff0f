package com.solsatra.android.GAND.GloftROLP.GLUtils;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/** Keeps the system bars hidden while the game runs. */
public class LowProfileListener {
	static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	public static void ActivateImmersiveMode(Activity a) {
		a.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
	}

	/** A volume key shows the system bars again, so they are hidden once more. */
	public static void onKeyDown(Activity a, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			ActivateImmersiveMode(a);
		}
	}
}
