/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package com.solsatra.android.GAND.GloftROLP.GLUtils;

public interface MarkerInterface {
}
