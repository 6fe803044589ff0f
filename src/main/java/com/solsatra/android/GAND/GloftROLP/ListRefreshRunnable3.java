package com.solsatra.android.GAND.GloftROLP;

import android.widget.ListView;

import java.util.ArrayList;

class ListRefreshRunnable3 implements Runnable {
    final MainActivity activity;
    final ListView listView;
    final ArrayList items;

    ListRefreshRunnable3(MainActivity activity, ListView listView, ArrayList items) {
        this.activity = activity;
        this.listView = listView;
        this.items = items;
    }

    @Override
    public void run() {
        activity.refreshLvContent(listView, items);
    }
}
