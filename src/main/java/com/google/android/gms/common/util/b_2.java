/*
 * Empty marker interface; zzh implements it and hands out a shared instance.
 */
package com.google.android.gms.common.util;

public interface b_2 {
}
