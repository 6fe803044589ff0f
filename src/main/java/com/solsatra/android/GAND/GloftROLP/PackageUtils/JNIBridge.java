package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.view.Surface;

/**
 * Bodies live in the native library, which must be loaded before any call or an
 * UnsatisfiedLinkError is thrown. Class, package and method names plus signatures form the JNI
 * link, so renaming or moving anything here breaks lookup.
 */
public class JNIBridge
{
  public static native void NativeAudioFocusChanged(boolean paramBoolean);

  public static native void NativeInit();

  public static native void NativeKeyAction(int paramInt, boolean paramBoolean);

  public static native void NativeOnPause();

  public static native void NativeOnResume();

  public static native void NativeOnTouch(int paramInt1, float paramFloat1, float paramFloat2, int paramInt2);

  public static native void NativeSendKeyboardData(String paramString);

  public static native void NativeSurfaceChanged(Surface paramSurface, int paramInt1, int paramInt2);

  public static native void NativeUserMusicIsPlaying(boolean paramBoolean);

  public static native void NativeVolumeAction(boolean paramBoolean);

  public static native void NotifyLowBattery();

  public static native void NotifyTrimMemory(int paramInt);

  public static native void SetBatteryInfo(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, int paramInt);

  public static native void SetConnectionType(int paramInt);

  public static native void SetUserLocation(int paramInt, double paramDouble1, double paramDouble2, float paramFloat, String paramString);

  public static native void SetWifiScannerResult(int paramInt, String paramString);
}
