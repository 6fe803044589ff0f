package com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * Defines the interface for Activity plugins. ActivityLifecycleDelegate calls onStop before the
 * game's native pause and onPause after it, onDestroy before the native resume and onResume after
 * it; nothing calls them when the activity is destroyed.
 */
public interface ActivityPlugin {
    
	public void onResume() ;
	public void onPause() ;
	public void onStop() ;
	public void onDestroy();
	/**
	 * Return true to claim the result; PluginManager then stops offering it to later plugins.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) ;
    public void init(Activity activity, ViewGroup root) ;
    
}
