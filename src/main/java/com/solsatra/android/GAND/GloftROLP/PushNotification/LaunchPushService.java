/*
 * Handles each incoming intent on the IntentService worker thread by passing it to
 * SimplifiedAndroidUtils.LaunchAppFromPN.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.app.IntentService;
import android.content.Intent;

public class LaunchPushService extends IntentService {

	public LaunchPushService() {
		super("hello");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SimplifiedAndroidUtils.LaunchAppFromPN(this, intent);
	}
}
