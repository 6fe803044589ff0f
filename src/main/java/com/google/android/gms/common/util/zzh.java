/*
 * Lazily builds a single shared instance, returned as b_2 under a class lock.
 */
package com.google.android.gms.common.util;

public final class zzh implements b_2 {
    private static zzh instance = null;

    public static synchronized b_2 zzavm() {
        if (instance == null) {
            instance = new zzh();
        }
        return instance;
    }
}
