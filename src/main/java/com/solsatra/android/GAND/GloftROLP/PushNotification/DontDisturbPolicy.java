/*
 * Decides, from the stored don't-disturb preference and the local clock, whether the current time
 * counts as quiet hours.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.content.Context;

import java.util.Calendar;

public class DontDisturbPolicy {
	static boolean isDontDisturbEnable(Context mContext) {
		return Prefs.isDontDisturbEnable(mContext);

	}

	public static boolean isDontDisturbeTime(Context mContext) {
		if (Prefs.isDontDisturbEnable(mContext)) {
			Calendar instance = Calendar.getInstance();
			int min = instance.get(Calendar.HOUR_OF_DAY) * 60
					+ instance.get(Calendar.MINUTE);
			// min is minutes since midnight: at 12:00 it is 720, so the result is false; at 08:00
			// it is 480, which fails min > 480, so the result is true.
			if (min > 480 && min < 1380) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	static void setDontDisturbEnable(Context mContext, boolean flag) {
		Prefs.setDontDisturbEnable(mContext, flag);
	}
}
