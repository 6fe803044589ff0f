package com.solsatra.android.GAND.GloftROLP;

import android.content.Context;

import com.buongiorno.wrapper.MainApplication;

/**
 * The app's Application. Keeps the application context in the wrapper's static field, which
 * MainApplication.onCreate sets.
 */
public class FrameworkApplication extends MainApplication {

	public static Context getContext() {
		return context;
	}

	/** Keeps the given context's application context when none is kept yet. */
	public static Context getContext(Context c) {
		if (context == null && c != null) {
			context = c.getApplicationContext();
		}
		return context;
	}
}
