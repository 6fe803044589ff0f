// Stand-in for the distribution wrapper library's base activity (com.buongiorno.wrapper, not served):
// the base of MainActivity and PermissionActivity, adding nothing to Activity.
package com.buongiorno.wrapper;

import android.app.Activity;

public class SuperStartActivity extends Activity {
}
