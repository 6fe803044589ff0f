package com.solsatra.android2d.AutoUpdate;

/**
 * All the available settings of the autoupdate provided as public static fields
 * 
 */
public class AutoUpdateSettings
{
	public static String downloadDirectory = "/Android/data/com.solsatra.android/files/download/";
	
	public static boolean updateAvailable = false;
	public static boolean installRequested = false; 	
	public static boolean restartRequired = false;		
	public static boolean prompted = false;
}
