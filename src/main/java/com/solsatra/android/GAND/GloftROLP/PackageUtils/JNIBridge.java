/*
 * Declares the static native entry points through which Java code forwards events to native code:
 * lifecycle, surface size, touch, key and volume input, keyboard text, audio focus, music
 * playback, battery state, memory trimming, connection type, location and Wi-Fi scan results.
 * Calls throw UnsatisfiedLinkError unless a loaded native library supplies these methods.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.view.Surface;

public class JNIBridge
{
  public static native void NativeAudioFocusChanged(boolean hasFocus);

  public static native void NativeInit();

  public static native void NativeKeyAction(int keyCode, boolean pressed);

  public static native void NativeOnPause();

  public static native void NativeOnResume();

  public static native void NativeOnTouch(int action, float x, float y, int pointerId);

  public static native void NativeSendKeyboardData(String paramString);

  public static native void NativeSurfaceChanged(Surface surface, int width, int height);

  public static native void NativeUserMusicIsPlaying(boolean isPlaying);

  public static native void NativeVolumeAction(boolean volumeUp);

  public static native void NotifyLowBattery();

  public static native void NotifyTrimMemory(int level);

  public static native void SetBatteryInfo(boolean charging, boolean usbPlugged, boolean acPlugged, int levelPercent);

  public static native void SetConnectionType(int paramInt);

  public static native void SetUserLocation(int paramInt, double paramDouble1, double paramDouble2, float paramFloat, String paramString);

  public static native void SetWifiScannerResult(int status, String json);
}
