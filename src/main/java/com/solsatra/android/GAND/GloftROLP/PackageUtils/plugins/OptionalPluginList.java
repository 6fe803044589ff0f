/*
 * Names the plugin classes PluginManager loads after the core list; names that fail to load are
 * skipped.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins;

/**
 * Contains the list of optional plugins
 *
 */
public class OptionalPluginList {
    
  public static String classNames[] = {"com.solsatra.GLSocialLib.SocialPlugin","com.solsatra.android.GAND.GloftROLP.AndroidLayerUtils","com.solsatra.igp.InGamePromotionPlugin","com.solsatra.android.GAND.GloftROLP.PopupslibPlugin"};
    
}
