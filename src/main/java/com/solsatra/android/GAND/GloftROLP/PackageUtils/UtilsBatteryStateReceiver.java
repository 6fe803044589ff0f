/*
 * Turns battery broadcasts into native calls: a low-battery broadcast becomes NotifyLowBattery,
 * and any other delivered intent becomes one SetBatteryInfo call.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Sends the battery state to native. */
public class UtilsBatteryStateReceiver extends BroadcastReceiver {
	/**
	 * ACTION_BATTERY_CHANGED is not delivered to receivers declared in the manifest, so this
	 * filter must be registered in code.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter f = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		f.addAction(Intent.ACTION_BATTERY_LOW);
		return f;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
			JNIBridge.NotifyLowBattery();
			return;
		}
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// A full battery counts as charging; wireless charging sets neither the USB flag nor the
		// AC flag.
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		// The percentage is level*100/scale, so level 45 of scale 50 gives 90; without a positive
		// scale the raw level, possibly -1, is passed.
		JNIBridge.SetBatteryInfo(charging, plugged == BatteryManager.BATTERY_PLUGGED_USB,
				plugged == BatteryManager.BATTERY_PLUGGED_AC, scale > 0 ? level * 100 / scale : level);
	}
}
