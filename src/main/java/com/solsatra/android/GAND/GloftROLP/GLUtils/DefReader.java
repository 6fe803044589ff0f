package com.solsatra.android.GAND.GloftROLP.GLUtils;

/**
 * Reader of the encrypted raw files hdv (properties) and nih (injected values). By the owner's rule
 * this project decodes neither: there is no decoder here, and no hdv or nih file ships. decrypt
 * therefore always throws, so UtilsWrapper finds no hidden property and no injected values.
 */
public class DefReader {

	private static final DefReader instance = new DefReader();

	public static DefReader getInstance() {
		return instance;
	}

	public String decrypt(String text, String key) {
		throw new UnsupportedOperationException("hdv/nih decoding is not part of this project");
	}
}
