/*
 * Activity plugin that reports how the app was opened from a push notification. init hands the
 * activity to SimplifiedAndroidUtils, and each onResume scans SimplifiedAndroidUtils.pushExtras
 * and sends one tracking value together with the message text. onDestroy resets the native
 * tracking if hasPNTracking is set. The other lifecycle hooks do nothing, and onActivityResult
 * never claims a result.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftROLP.MainActivity;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;

import java.util.Iterator;

public class PushNotificationPlugin implements ActivityPlugin {
    @Override
    public void onResume() {
        Intent savedIntent = MainActivity.instance.savedIntent;
        try {
            // The defaults cover a push without these keys: -1 means no launch flag, and the
            // message stays empty.
            int pnLaunchGame = -1;
            boolean containsId = false;
            boolean containsPN_GID = false;
            String pushMessage = "";
            Iterator<String> it = SimplifiedAndroidUtils.pushExtras.keySet().iterator();
            while (true) {
                if (it.hasNext()) {
                    String key = it.next();
                    // If both subject and title are present, whichever one the key iteration
                    // reaches last wins.
                    if (key.equals("subject") || key.equals("title")) {
                        pushMessage = SimplifiedAndroidUtils.pushExtras.get(key).toString();
                    }
                    if (key.equals("pn_launch_game")) {
                        pnLaunchGame = Integer.parseInt(SimplifiedAndroidUtils.pushExtras.get(key).toString());
                    }
                    if (key.equals("id")) {
                        containsId = true;
                    }
                    if (key.equals("pn_group_ID")) {
                        containsPN_GID = true;
                    }
                } else {
                    // Value 2 is sent only when pn_launch_game is zero or more, an id is present
                    // and no pn_group_ID is present. For example, pn_launch_game 1 with an id and
                    // no group gives 2, and the same push with a group gives 1.
                    int trackingValue = (pnLaunchGame < 0 || !containsId || containsPN_GID) ? 1 : 2;
                    SimplifiedAndroidUtils.nativeSendPNDataToTracking(trackingValue, pushMessage);
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // Clearing the flag makes the reset run at most once until something sets the flag again.
        if (SimplifiedAndroidUtils.hasPNTracking) {
            SimplifiedAndroidUtils.nativeResetPNDataTracking();
            SimplifiedAndroidUtils.hasPNTracking = false;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public void init(Activity activity, ViewGroup rootView) {
        SimplifiedAndroidUtils.Init(activity);
    }
}
