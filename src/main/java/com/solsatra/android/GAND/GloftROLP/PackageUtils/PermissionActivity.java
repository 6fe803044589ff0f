/*
 * Requests one runtime permission named by the permissionType extra and finishes with result code
 * 1 if granted, 2 otherwise. The state field tracks resumes: the resume right after the request is
 * expected, but a second resume with no result in between counts as a refusal. A missing extra,
 * the back key, or an empty grant array also give 2.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;

import com.buongiorno.wrapper.SuperStartActivity;

public class PermissionActivity extends SuperStartActivity
  implements ActivityCompat.OnRequestPermissionsResultCallback
{
  // 1: request sent, 2: first resume seen, 3: result received
  private int state = 1;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      // 701 is the request code checked again in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, new String[] { extras.getString("permissionType") }, 701);
      this.state = 1;
      return;
    }
    setResult(2);
    finish();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      setResult(2);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    this.state = 3;
    if (grantResults.length < 1)
    {
      setResult(2);
      finish();
      return;
    }
    // Results for any other request code return without setting a result or finishing.
    switch (requestCode)
    {
    default:
      return;
    case 701:
    }
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      setResult(1);
    else
      setResult(2);
    finish();
  }

  protected void onResume()
  {
    super.onResume();
    if (this.state == 1)
      this.state = 2;
    else if (this.state == 2)
    {
      setResult(2);
      finish();
    }
  }
}
