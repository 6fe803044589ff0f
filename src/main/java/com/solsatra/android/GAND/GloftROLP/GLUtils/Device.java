package com.solsatra.android.GAND.GloftROLP.GLUtils;

import java.util.UUID;

/**
 * The HDIDFV id: a random UUID, made once and kept by UtilsWrapper.getHDIDFV through DataSharing.
 */
public class Device {

	public static String getHDIDFV() {
		return UUID.randomUUID().toString();
	}

	public static String getHDIDFVVersion() {
		return "uuid4";
	}
}
