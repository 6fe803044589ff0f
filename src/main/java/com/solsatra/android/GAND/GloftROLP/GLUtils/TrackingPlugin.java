/*
 * Hooks Tracking into the activity plugin lifecycle. init starts Tracking, and each resume sets
 * flag 17 and then reports a launch with value 2. The remaining callbacks do nothing, and
 * onActivityResult returns false.
 */
package com.solsatra.android.GAND.GloftROLP.GLUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;

public class TrackingPlugin implements ActivityPlugin {

    @Override
    public void init(Activity activity, ViewGroup root) {
        Tracking.init();
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        Tracking.setFlag(17);
        Tracking.onLaunchGame(2);
    }

    @Override
    public void onDestroy() {
    }

}
