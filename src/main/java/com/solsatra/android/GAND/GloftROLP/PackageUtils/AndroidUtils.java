package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.app.Activity;

import com.solsatra.android.GAND.GloftROLP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftROLP.UtilsWrapper;

/** Hands the game activity on and tells native about pause and resume. */
public class AndroidUtils {
	public static void SetActivityRef(Activity a) {
		SUtils.setActivity(a);
		UtilsWrapper.setContext(a);
	}

	public static void onPause() {
		JNIBridge.NativeOnPause();
	}

	public static void onResume() {
		JNIBridge.NativeOnResume();
	}

	public static void onPreNativePause() {
	}

	public static void onPostNativePause() {
	}

	public static void onPreNativeResume() {
	}

	public static void onPostNativeResume() {
	}
}
