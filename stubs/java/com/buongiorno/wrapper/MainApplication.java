// Stand-in for the distribution wrapper library's Application (com.buongiorno.wrapper, not served):
// keeps the application context and enables the app's receivers once it is created.
package com.buongiorno.wrapper;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
	public static Context context;
	private static boolean receiversEnabled = false;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		receiversEnabled = true;
	}

	public static boolean GetReceiversEnabled() {
		return receiversEnabled;
	}
}
