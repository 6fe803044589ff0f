/*
 * Reads whole raw resources or asset files into byte arrays through the application context from
 * SUtils. Asset names are normalised first, and every exception is swallowed, so callers see null
 * or zero instead of an error.
 */
package com.solsatra.android.GAND.GloftROLP.GLUtils;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.InputStream;

class ResLoader {
	public static byte[] getBytes(int id)
	{
		try
		{
			Resources resources = SUtils.getApplicationContext().getResources();
			InputStream stream = resources.openRawResource(id);
			// The array is sized from available() and filled by a single read call.
			int length = stream.available();
			byte[] bytes = new byte[length];
			stream.read(bytes, 0, length);
			stream.close();
			return bytes;
		}
		catch(Exception e) {}
		// Any failure while opening or reading the resource ends here with null.
		return null;
	}

	public static byte[] getBytes(String fName)
	{
		byte[] data = null;
		InputStream is = getInputStream(fName);
		if(is != null)
		{
			try
			{
				int length = is.available();
				data = new byte[length];
				is.read(data, 0, length);
				is.close();
			}catch(Exception e) {}
		}
		// Stays null when the asset can't be opened; if reading throws, the already allocated
		// array is returned as it is.
		return data;
	}

	private static InputStream getInputStream(String fName)
	{
		fName = trimName(fName);
		
		try
		{
			AssetManager manager = SUtils.getApplicationContext().getAssets();
			InputStream is = manager.open(fName);
			
			if(is != null)
			{
				return is;
			}
		}catch(Exception e) {}
		
		return null;
	}

	public static int getLength(String fName)
	{
		InputStream is = getInputStream(fName);
		try
		{
			if(is != null)
			{
				int length = is.available();
				is.close();
				return length;
			}
		}catch(Exception e) {}
		// Zero covers a missing asset and a read failure alike, so neither can be told apart from
		// an empty file.
		return 0;
	}

	private static String trimName(String fName)
	{
		// The prefix check runs before the trim, so ".//data/a.bin " becomes "data/a.bin", while "
		// ./a" keeps its "./".
		if(fName.startsWith(".//"))			fName = fName.substring(3);
		else if(fName.startsWith("./"))		fName = fName.substring(2);
		
		return fName.trim();
	}
}
