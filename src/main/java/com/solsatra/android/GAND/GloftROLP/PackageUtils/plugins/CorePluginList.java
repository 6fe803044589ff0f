/*
 * Lists, as fully qualified names, the plugin classes that PluginManager.initPlugins loads first;
 * the array's order is the order in which they are created, initialized and later receive
 * callbacks.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins;

/**
 * Contains the list of core plugins, loaded in this order.
 *
 */
public class CorePluginList {
    
  /**
   * Order matters because dispatchActivityResult stops at the first plugin that claims a result;
   * names missing at run time are skipped.
   */
  public static String classNames[] = {"com.solsatra.android.GAND.GloftROLP.PushNotification.PushNotificationPlugin","com.solsatra.android.GAND.GloftROLP.PackageUtils.VirtualKeyboardPlugin","com.solsatra.android.GAND.GloftROLP.PackageUtils.LogoViewPlugin","com.solsatra.android.GAND.GloftROLP.GLUtils.TrackingPlugin","com.solsatra.android.GAND.GloftROLP.PackageUtils.AppDetectionPlugin","com.solsatra.android.GAND.GloftROLP.PackageUtils.PermissionPlugin","com.solsatra.android.GAND.GloftROLP.PackageUtils.ClipboardPlugin","com.solsatra.android.GAND.GloftROLP.PackageUtils.AudioListenerPlugin","com.solsatra.android.GAND.GloftROLP.PackageUtils.QALogsPlugin","com.solsatra.android.GAND.GloftROLP.PackageUtils.AdBlockerPlugin","com.solsatra.android.GAND.GloftROLP.PackageUtils.WifiInfoPlugin"};
    
}
