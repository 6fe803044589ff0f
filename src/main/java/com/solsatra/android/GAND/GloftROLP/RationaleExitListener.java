/*
 * Cancel handler used by the rationale dialog when nothing passes the state-1 check; it finishes
 * GamePermission with RESULT_OK, the same code as a completed flow.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.app.Activity;
import android.content.DialogInterface;

class RationaleExitListener implements DialogInterface.OnClickListener
{
	final RationaleRunnable runnable;
	
	RationaleExitListener(RationaleRunnable runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		runnable.permission.setResult(Activity.RESULT_OK);
		runnable.permission.finish();		
	}	
}
