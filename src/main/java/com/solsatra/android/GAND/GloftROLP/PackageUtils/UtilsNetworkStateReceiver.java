package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import com.solsatra.android.GAND.GloftROLP.GLUtils.NetworkStateReceiver;

/** MainActivity's name for the connectivity receiver; the work is NetworkStateReceiver's. */
public class UtilsNetworkStateReceiver extends NetworkStateReceiver {
}
