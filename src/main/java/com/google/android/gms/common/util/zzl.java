package com.google.android.gms.common.util;

/**
 * Utility class containing some time conversion functions
 */
public final class zzl {
	/**
	 * Converts milliseconds to seconds
	 */
	public static int zzha(int millis) {
		return millis / 1000;
	}
}
