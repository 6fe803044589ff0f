package com.solsatra.igp;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.buongiorno.wrapper.StartActivity;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;

/**
 * Plugin that keeps the current activity and starts the IGP activity from game code.<br>
 */
public class InGamePromotionPlugin implements ActivityPlugin {

	private static Activity activity;
	
	/**
	 * Public static method used to start the IGP from any part of your game code
     * @param language the language to be used in the IGP activity.
     * @param portrait if true the activity is used in portrait
     * @return true if the operation completed successfully
	 */
	public static boolean launchIGP(int language, boolean portrait )
		{
			if (activity == null)
				return false;
			
			if (language < 0 && language != -1)
				language = 0;
			
    		Intent igpIntent=new Intent(activity, IGPFreemiumActivity.class);
		    igpIntent.putExtra("language", language);
		    igpIntent.putExtra("isPortrait", portrait);    
		    StartActivity.startActivityForResult(activity,igpIntent, 400);
	    	
			return true;
		}
		
		public static void retrieveItems(int i_priceTag, String purchaseStatusString)
		{
		}
		
		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data)
		{
			if(requestCode == 400)
			{
				return true;
			}
			return false;
		}
		@Override
		public void init(Activity act, ViewGroup layout)
			{
				
				activity = act;
			}
		
		@Override
		public void onPause() {}
		@Override
		public void onStop() {}
		@Override
		public void onResume() {}
		@Override
		public void onDestroy() {}

}
