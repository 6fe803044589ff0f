/*
 * Builds and shows the rationale dialog after a denial, on the UI thread. The message joins one
 * explanation per still-missing permission, or the combined SMS-and-phone text, with a closing
 * allow paragraph, and Retry requests the same list again. The title and Cancel action come from
 * recomputing GamePermission.pendingPermissions with state 1. With nothing left it shows the
 * request title and Cancel finishes with RESULT_OK; otherwise it shows the denied title and Cancel
 * finishes with -2. All text and context come from GamePermission's static fields.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

class RationaleRunnable implements Runnable
{
	final GamePermission permission;
	/**
	 * The still-missing list passed in by handlePermissions; Retry requests exactly these.
	 */
	final String [] permissions;
	
	RationaleRunnable(GamePermission permission, String [] permissions)
	{
		this.permission = permission;
		this.permissions = permissions;
	}

	@Override
	public void run()
	{
		String message = "";
		
		// When the combined SMS-and-phone flag is set, a single combined text replaces the
		// per-permission paragraphs.
		if(!UtilsWrapper.smsAndPhoneRequested) {
			for(int i = 0; i < permissions.length; ++i)
			{
		    	if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
		    	{
		    		message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_EXPLAIN_PHONE]);
		    	}
		    	
		    	if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
		    	{
		    		message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_EXPLAIN_STORAGE]);
		    	}
		    	
		    	if(permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
		    	{
		    		message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_EXPLAIN_LOCATION]);
		    	}
		    	
		    	if(permissions[i].equals(Manifest.permission.SEND_SMS))
		    	{
		    		message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_EXPLAIN_SMS]);
		    	}
		    	
		    	if(permissions[i].equals(Manifest.permission.GET_ACCOUNTS))
		    	{
		    		message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_EXPLAIN_CONTACTS]);
		    	}
		    	
		    	if(permissions[i].equals(Manifest.permission.CAMERA))
		    	{
		    		message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_EXPLAIN_CAMERA]);
		    	}
		    	
		    	// A blank line after each permission, so the allow paragraph appended below starts
		    	// on its own.
		    	message += "\n\n";	
	    	}
		} else {
			message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_EXPLAIN_SMS_AND_PHONE]);
		}

	    // Set new title
	    TextView myTitleBar = new TextView(GamePermission.activity);
	    // Styled like the other dialogs' titles; its text is set later, once the state-1 check has
	    // chosen it.
	    myTitleBar.setBackgroundColor(Color.GRAY);
	    myTitleBar.setPadding(10, 10, 10, 10);
	    myTitleBar.setGravity(Gravity.CENTER);
	    myTitleBar.setTextColor(Color.WHITE);
	    myTitleBar.setTextSize(20);
	    
	    message = message + GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_DESCRIPTION_ALLOW]);
	    final String toastMessage = GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_CANNOT_GO_BACK]);
	    
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GamePermission.activity, android.R.style.Theme_DeviceDefault_Dialog_Alert);

	    // Retry is set before the check because it does not depend on the outcome; only the title
	    // and Cancel action do.
	    alertDialogBuilder.setPositiveButton(GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_RETRY]), new RationaleRetryListener(this));

	    DialogInterface.OnClickListener negative = null;
		// Recomputed from the static pending list, not from the list this dialog explains, so a
		// permission granted since then no longer counts.
		String [] missingPermissions = permission.getMissingPermissions(GamePermission.pendingPermissions, 1);
	    if(missingPermissions == null)
	    {
	    	myTitleBar.setText(GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_REQUEST_TITLE]));
	    	// Nothing passes the stricter check, so Cancel lets the flow end with RESULT_OK.
	    	negative = new RationaleExitListener(this);
	    }
	    else
	    {
	    	myTitleBar.setText(GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_DENIED]));
	    	// Some permission still passes the stricter check, so Cancel reports -2 instead.
	    	negative = new RationaleCancelListener(this);
	    }
	    
    	alertDialogBuilder.setNegativeButton(GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_CANCEL]), negative);
	    
	    alertDialogBuilder.setIcon(GamePermission.activity.getDrawable(R.drawable.icon)).setCustomTitle(myTitleBar).setMessage(message);
	    AlertDialog alertDialog = alertDialogBuilder.create();
	    
	    // Only the buttons can close the dialog; RationaleKeyListener consumes every key and shows
	    // a toast on Back.
	    alertDialog.setCancelable(false);
	    alertDialog.setCanceledOnTouchOutside(false);
	    
	    alertDialog.setOnKeyListener(new RationaleKeyListener(this, toastMessage));
	    
	    alertDialog.show();
	}
}
