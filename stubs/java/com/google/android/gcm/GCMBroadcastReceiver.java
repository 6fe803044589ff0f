// Stand-in for the GCM client library's broadcast receiver (com.google.android.gcm, not served): hands each
// GCM broadcast that the manifest routes here to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent.getAction()).putExtras(intent)
				.setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
