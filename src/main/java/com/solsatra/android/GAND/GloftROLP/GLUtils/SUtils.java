package com.solsatra.android.GAND.GloftROLP.GLUtils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.GAND.GloftROLP.FrameworkApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SUtils {
	private static Activity activity;

	/** Called by AndroidUtils.SetActivityRef. */
	public static void setActivity(Activity a) {
		activity = a;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Context getApplicationContext() {
		return activity != null ? activity.getApplicationContext() : FrameworkApplication.getContext();
	}

	/** Posts to the main thread. */
	public static void runOnUiThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** The package's versionName, null when it cannot be read. */
	public static String getVersionInstalled() {
		try {
			Context c = getApplicationContext();
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/** 0 no network, 1 Wi-Fi, 2 another network. */
	public static int CheckConnectionType() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * The value of the KEY=VALUE line for key in that text file; null when the file or key is missing.
	 * A path under /sdcard/ is read from the device's external storage, which /sdcard names.
	 */
	public static String getOverriddenSetting(String file, String key) {
		File f = file.startsWith("/sdcard/") ? new File(Environment.getExternalStorageDirectory(), file.substring(8)) : new File(file);
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			String line;
			while ((line = in.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
					return line.substring(eq + 1).trim();
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
