/*
 * Gives static copy and paste access to the system clipboard, using the Activity stored by init as
 * the context, so init must run before either static call. Copy keeps the text in a shared static
 * field and sets the primary clip on the UI thread, while paste reads the first item of the
 * current primary clip directly.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.ActivityPlugin;

public class ClipboardPlugin implements ActivityPlugin
{
  private static Activity activity;

  public static String clipboardText;

  public static void CopyToClipboard(String text)
  {
    // Stored in a field because the Runnable reads it only when it later runs on the UI thread.
    clipboardText = text;
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // Any exception from the clipboard service is swallowed, so a failed copy gives the caller
        // no signal.
        try
        {
          ((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text label", clipboardText));
          return;
        }
        catch (Exception e)
        {
        }
      }
    });
  }

  public static String PasteFromClipboard()
  {
    try
    {
      // A missing clip or an item without text throws here and is caught, giving an empty string.
      return ((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }
    catch (Exception e)
    {
    }
    return "";
  }

  @Override
  public void init(Activity mainActivity, ViewGroup mainLayout)
  {
    activity = mainActivity;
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
