package com.google.android.gms.common.util;

public final class zzh implements b_2 {
    private static zzh a = null;

    public static synchronized b_2 zzavm() {
        if (a == null) {
            a = new zzh();
        }
        return a;
    }
}
