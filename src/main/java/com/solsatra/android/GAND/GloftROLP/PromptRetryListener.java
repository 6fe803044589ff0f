/*
 * OK-button handler of the first-time prompt. It requests the runnable's full permission list on
 * its GamePermission, and the answers come back through onRequestPermissionsResult.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.content.DialogInterface;

class PromptRetryListener implements DialogInterface.OnClickListener
{
	final PromptRunnable runnable;
	
	PromptRetryListener(PromptRunnable runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		runnable.permission.requestPermissions(runnable.permissions, GamePermission.PERM_REQUEST_CODE);		
	}	
}
