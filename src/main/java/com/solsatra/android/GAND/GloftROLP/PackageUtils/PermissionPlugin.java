package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftROLP.UtilsWrapper;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;

/**
 * Ends the wait of UtilsWrapper.checkAndRequestPermission: the GamePermission screen it starts
 * returns with request code 60, and this plugin claims that result.
 */
public class PermissionPlugin implements ActivityPlugin
{
	public static final int PERMISSION_REQUEST_CODE = 60;

	private static Activity activity;

	/**
	 * False before init has given the plugin an activity.
	 */
	public static boolean isLocationPermissionEnabled()
	{
		return activity != null && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode != PERMISSION_REQUEST_CODE)
		{
			return false;
		}
		try
		{
			UtilsWrapper.updateStatusListPermission();
		}
		finally
		{
			// The waiting caller is released even if the refresh fails.
			UtilsWrapper.permissionRequestPending = false;
		}
		return true;
	}

	@Override
	public void init(Activity mainActivity, ViewGroup root)
	{
		activity = mainActivity;
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onDestroy()
	{
	}
}
