/*
 * Records the tapped row of the billing list as the activity's selected SKU, which the buy and
 * consume listeners read later.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

class SkuItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        // The cast assumes the adapter holds SkuDetail items, which refreshLvContent fills from
        // the billing helper's lists.
        activity.selectedSkuDetails = (SkuDetail) parent.getItemAtPosition(position);
    }

    SkuItemClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
