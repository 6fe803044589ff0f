package com.solsatra.android2d.AutoUpdate;

/**
 * This class is the one which groups the options for the autoupdate
 *
 */
public class AutoUpdateOptions
{
	/**
	 * Sets Wi-Fi limitation on the auto-update 
	 */
	public static boolean wifiRequired = false;
	
	public static float dialogTitleFontSize = 0;
	public static boolean updateEnabled = false;
}
