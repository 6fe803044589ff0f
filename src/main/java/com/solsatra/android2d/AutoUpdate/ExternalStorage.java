/*
 * Returns a new map with the single entry sdCard, the primary external storage directory.
 */
package com.solsatra.android2d.AutoUpdate;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExternalStorage
{
	public static Map<String, File> getAllStorageLocations()
	{
		Map<String, File> map = new HashMap<String, File>();
		map.put("sdCard", Environment.getExternalStorageDirectory());
		return map;
	}
}
