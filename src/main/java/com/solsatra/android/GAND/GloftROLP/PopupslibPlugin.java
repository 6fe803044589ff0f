/*
 * Adapts the popup library to the host's activity plugin interface: init passes the activity and
 * container to the bridge, and the remaining lifecycle hooks do nothing.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;

public class PopupslibPlugin implements ActivityPlugin {

  @Override
  public void init(Activity activity, ViewGroup container) {
    // The container must be a RelativeLayout, or the cast throws ClassCastException.
    PopUpsBridgeClass.InitBridgeLibrary(activity, (RelativeLayout) container);
  }


  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returning false leaves activity results to other handlers.
    return false;
  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onStop() {

  }
}
