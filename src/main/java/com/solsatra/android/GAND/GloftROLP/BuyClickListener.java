/*
 * Starts a purchase of the SKU picked in the billing test list by handing its product id and type
 * to the billing helper and then opening the billing activity for a result.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.BillingHelper;

class BuyClickListener implements View.OnClickListener {
    final MainActivity activity;

    @Override
    public void onClick(View v) {
        // selectedSkuDetails stays null until SkuItemClickListener records a tapped row, so clicks
        // before that do nothing.
        if (activity.selectedSkuDetails != null) {
            Intent intent = new Intent(MainApplication.context, BillingActivity_.class);
            BillingHelper.setInfo(3, "com.buongiorno.android.billingtest.trivialdrivesample.huawei",
                    activity.selectedSkuDetails.productId, activity.selectedSkuDetails.type, "d3v3l0p3r");
            // Request code 0 is fixed, and the helper is given the product before the activity is
            // launched.
            StartActivity.startActivityForResult(activity, intent, 0);
        }
    }

    BuyClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
