/*
 * Consumes the SKU picked in the billing test list on a background thread, through
 * MainActivity.consumePurchase, which then reloads the purchases into the shared list.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class ConsumePurchaseClickListener implements View.OnClickListener {
    final MainActivity activity;
    final ListView listView;

    @Override
    public void onClick(View v) {
        // The selection is checked on the UI thread, but the runnable reads selectedSkuDetails
        // again later, so it sees whatever row is selected when it runs.
        if (activity.selectedSkuDetails != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    activity.consumePurchase("com.buongiorno.android.billingtest.trivialdrivesample.huawei",
                            activity.selectedSkuDetails.title, activity.selectedSkuDetails.productId, listView);
                }
            });
        }
    }

    ConsumePurchaseClickListener(MainActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }
}
