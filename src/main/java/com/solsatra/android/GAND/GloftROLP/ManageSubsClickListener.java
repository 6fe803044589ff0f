/*
 * Forwards the panel's manage-subscriptions click to MainActivity.manageSubs on the UI thread.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.view.View;

class ManageSubsClickListener implements View.OnClickListener {
    final MainActivity activity;

    ManageSubsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.manageSubs();
    }
}
