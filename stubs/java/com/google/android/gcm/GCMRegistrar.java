// Stand-in for the GCM client library's registrar (com.google.android.gcm, not served): tells whether
// the app marked its registration id as registered on its server.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getBoolean("onServer", false);
	}
}
