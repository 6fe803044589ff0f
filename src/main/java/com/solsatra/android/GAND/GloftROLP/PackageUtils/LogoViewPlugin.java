/*
 * Shows and removes one logo image over the main layout, driven by static calls that route to the
 * single instance registered by init. Only one logo exists at a time: addLogo ignores calls while
 * a view is held, and removeLogo clears the field on the UI thread so a later ShowLogo can add
 * again. View changes go through runOnUiThread so the layout is touched only on the UI thread.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;
import com.solsatra.android.GAND.GloftROLP.R;

public class LogoViewPlugin implements ActivityPlugin
{
  /**
   * Set by init; both static methods dereference it, so init must run first.
   */
  private static LogoViewPlugin instance;
  private Activity activity = null;
  private ViewGroup container = null;
  private ScaledImageView logoView = null;

  public static void CloseLogo()
  {
    instance.removeLogo();
  }

  public static void ShowLogo(int resourceId, int width, int height)
  {
    // Zero or negative ids fall back to the bundled logo, e.g. ShowLogo(0, w, h) shows
    // solsatra_logo.
    if (resourceId <= 0)
      resourceId = R.drawable.solsatra_logo;
    instance.addLogo(resourceId, width, height);
  }

  private void addLogo(int resourceId, int width, int height)
  {
    if (this.logoView != null)
      return;
    // Created and assigned on the caller's thread, so a second ShowLogo before the UI task runs
    // already sees it and returns.
    this.logoView = new ScaledImageView(this.activity, resourceId, width, height);
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        container.addView(logoView);
        logoView.requestFocus();
      }
    });
  }

  private void removeLogo()
  {
    if (this.logoView == null)
      return;
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // A second close queued before the first ran finds the logo already removed.
        if (logoView == null)
          return;
        logoView.setVisibility(View.GONE);
        container.removeViewInLayout(logoView);
        // Clearing the image resource releases the drawable before the view reference is dropped.
        logoView.setImageResource(0);
        logoView = null;
      }
    });
  }

  @Override
  public void init(Activity mainActivity, ViewGroup mainLayout)
  {
    this.activity = mainActivity;
    this.container = mainLayout;
    instance = this;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    return false;
  }

  @Override
  public void onDestroy()
  {
  }

  @Override
  public void onPause()
  {
  }

  @Override
  public void onResume()
  {
  }

  @Override
  public void onStop()
  {
  }
}
