/*
 * Static entry points that pass the game activity to SUtils and UtilsWrapper, and forward pause
 * and resume to the native side through JNIBridge.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.app.Activity;

import com.solsatra.android.GAND.GloftROLP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftROLP.UtilsWrapper;

/** Hands the game activity on and tells native about pause and resume. */
public class AndroidUtils {
	public static void SetActivityRef(Activity activity) {
		// Both holders get the same activity; until this runs, SUtils.getApplicationContext falls
		// back to FrameworkApplication's context.
		SUtils.setActivity(activity);
		UtilsWrapper.setContext(activity);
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
