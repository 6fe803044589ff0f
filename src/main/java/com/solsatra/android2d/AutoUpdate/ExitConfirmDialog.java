package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The question asked on Back in the downloading dialog; DownloadingDialog sets its title, buttons and listeners.
 */
public class ExitConfirmDialog extends AlertDialog
{
	public ExitConfirmDialog(Activity activity)
	{
		super(activity);
	}
}
