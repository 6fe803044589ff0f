// Stand-in for the distribution wrapper library's billing client (com.buongiorno.wrapper.billing, not served):
// no store is reached. The store's products are the list below (empty unless a test fills it), nobody is
// signed in, nothing is ever bought, so there are no purchases and nothing to consume.
package com.buongiorno.wrapper.billing;

import android.app.Activity;

import java.util.ArrayList;

public class BillingHelper {
	public static final ArrayList<SkuDetail> products = new ArrayList<SkuDetail>();
	public static String productId, type;

	// Keeps the product last asked for; BillingActivity_ answers unpaid whatever it is.
	public static void setInfo(int mode, String packageName, String productId, String type, String payload) {
		BillingHelper.productId = productId;
		BillingHelper.type = type;
	}

	public static void doAuthActions(Activity activity) {
	}

	public static ArrayList<SkuDetail> getSkuDetails(String packageName) {
		return new ArrayList<SkuDetail>(products);
	}

	public static ArrayList<SkuDetail> getPurchases(String packageName) {
		return new ArrayList<SkuDetail>();
	}

	public static boolean consumePurchase(String packageName, String productId) {
		return false;
	}
}
