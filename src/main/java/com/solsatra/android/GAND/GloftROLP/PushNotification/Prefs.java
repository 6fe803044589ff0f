package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

/** The push settings: on/off, quiet time, and the types the game blocks ("block_" + type). */
public class Prefs {
	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences("pn_prefs", Context.MODE_PRIVATE);
	}

	public static boolean isEnabled(Context context) {
		return get(context).getBoolean("enabled", true);
	}

	public static boolean isDontDisturbEnable(Context context) {
		return get(context).getBoolean("dont_disturb", false);
	}

	public static void setDontDisturbEnable(Context context, boolean flag) {
		get(context).edit().putBoolean("dont_disturb", flag).commit();
	}
}
