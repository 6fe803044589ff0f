/*
 * Retry button of the rationale dialog. It asks again for the runnable's list, the still-missing
 * permissions from handlePermissions, and the answers come back through
 * onRequestPermissionsResult.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.content.DialogInterface;

class RationaleRetryListener implements DialogInterface.OnClickListener
{
	final RationaleRunnable runnable;
	
	RationaleRetryListener(RationaleRunnable runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		runnable.permission.requestPermissions(runnable.permissions, GamePermission.PERM_REQUEST_CODE);		
	}	
}
