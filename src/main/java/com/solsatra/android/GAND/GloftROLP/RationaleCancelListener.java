/*
 * Cancel handler used by the rationale dialog when some permission still passes the state-1 check;
 * finishes GamePermission with result -2, the same code as Cancel in the stricter denied dialog.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.content.DialogInterface;

class RationaleCancelListener implements DialogInterface.OnClickListener
{
	final RationaleRunnable runnable;
	
	RationaleCancelListener(RationaleRunnable runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		runnable.permission.setResult(-2);
		runnable.permission.finish();		
	}	
}
