/*
 * Loads the fixed test package's purchases on a background thread when clicked.
 * MainActivity.retrievePurchases fetches them there and posts the list refresh to the UI thread.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class RetrievePurchasesClickListener implements View.OnClickListener {
    final MainActivity activity;
    final ListView listView;

    RetrievePurchasesClickListener(MainActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        // AsyncTask.execute runs the runnable on the shared serial executor, so a click made while
        // another billing call is still running waits for it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                activity.retrievePurchases("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
            }
        });
    }
}
