package com.solsatra.android.GAND.GloftROLP.GLUtils;

/** The game's tracking, implemented in the native game library (like JNIBridge). */
public class Tracking {
	public static native void init();

	public static native void setFlag(int flag);

	public static native void onLaunchGame(int type);
}
