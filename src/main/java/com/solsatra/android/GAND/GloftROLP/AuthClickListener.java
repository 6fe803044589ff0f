/*
 * Runs the billing helper's authorization actions for the activity on a background thread when the
 * panel's auth button is clicked, and discards any exception so a failure only leaves the panel
 * unchanged.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.BillingHelper;

class AuthClickListener implements View.OnClickListener {
    final MainActivity activity;

    AuthClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BillingHelper.doAuthActions(activity);
                } catch (Exception ignored) {}
            }
        });
    }
}
