/*
 * Wraps each activity callback in AndroidUtils pre- and post-native hooks, with the plugin
 * dispatch between them. init must run first, because it hands the activity to AndroidUtils and
 * the plugins.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils.delegate;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.AndroidUtils;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.PluginManager;

// Forwards the activity's lifecycle events to AndroidUtils and the plugins
public class ActivityLifecycleDelegate
{
	private PluginManager plugins;

	// Ctor
	public ActivityLifecycleDelegate()
	{

		plugins = new PluginManager();
	}

	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		plugins.dispatchActivityResult(requestCode, resultCode, data);
	}
	
	public void onPause()
	{
		// Plugin stop runs before the native pause and plugin pause after it, both between the pre
		// and post hooks.
		AndroidUtils.onPreNativePause();
		plugins.stopPlugins();
		AndroidUtils.onPause();
		plugins.pausePlugins();
		AndroidUtils.onPostNativePause();
	}

	public void onResume()
	{
		// As in onPause, one plugin call comes before the native resume and resumePlugins after
		// it.
		AndroidUtils.onPreNativeResume();
		plugins.destroyPlugins();
		AndroidUtils.onResume();		
		plugins.resumePlugins();
		AndroidUtils.onPostNativeResume();
	}

	public void init(Activity activity , ViewGroup root)
	{
		AndroidUtils.SetActivityRef(activity);
		plugins.initPlugins(activity, root);
	}
}
