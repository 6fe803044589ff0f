/*
 * Key listener for the first-time prompt dialog. It returns true for every key so none can dismiss
 * the dialog, and on Back it shows the given text as a short toast using the application context
 * of the runnable's GamePermission.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

class PromptKeyListener implements DialogInterface.OnKeyListener
{
	final PromptRunnable runnable;
	final String message;
	
	PromptKeyListener(PromptRunnable runnable, String message)
	{
		this.runnable = runnable;
		this.message = message;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Toast.makeText(runnable.permission.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        
        return true;
	}	
}
