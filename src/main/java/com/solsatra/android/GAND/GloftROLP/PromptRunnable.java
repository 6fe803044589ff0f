/*
 * Builds and shows the first-time permission prompt on the UI thread. The message joins one
 * explanation string per requested permission, under a grey custom title and above a single OK
 * button that starts the request. Text comes from GamePermission's static tables at the static
 * languageIndex, and the static activity is the context. Both must therefore be set before run is
 * posted.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

class PromptRunnable implements Runnable
{
	final GamePermission permission;
	/**
	 * The list the OK button will request; showPromptDialog is given the full requested list, not
	 * only the missing ones.
	 */
	final String [] permissions;
	
	PromptRunnable(GamePermission permission, String [] permissions)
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
			    	message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_FIRST_EXPLAIN_PHONE]);
				}
			    	
			    if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			    {
			    	message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_FIRST_EXPLAIN_STORAGE]);
			    }
			    	
			    if(permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
			    {
			    	message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_FIRST_EXPLAIN_LOCATION]);
			    }
			    
			    if(permissions[i].equals(Manifest.permission.SEND_SMS))
			    {
			    	message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_FIRST_EXPLAIN_SMS]);
			    }

			    if(permissions[i].equals(Manifest.permission.GET_ACCOUNTS))
			    {
			    	message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_FIRST_EXPLAIN_CONTACTS]);
			    }
			    
			    if(permissions[i].equals(Manifest.permission.CAMERA))
		    	{
		    		message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_FIRST_EXPLAIN_CAMERA]);
		    	}
				
				// Each permission adds a blank line after its text; a name not among the six adds
				// only the blank line.
				message += "\n\n";	
			}
		} else {
			message += GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_FIRST_EXPLAIN_SMS_AND_PHONE]);
		}
		
		// Shown by PromptKeyListener when Back is pressed, since the dialog cannot be dismissed.
		String toastMessage = GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_CANNOT_GO_BACK]);
		
		TextView title = new TextView(GamePermission.activity);
		title.setText(GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_REQUEST_TITLE]));
		title.setBackgroundColor(Color.GRAY);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
				
		// OK is the only button, so the dialog can end only by starting the permission request.
		AlertDialog alertDialog = new AlertDialog.Builder(GamePermission.activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
		.setPositiveButton(GamePermission.activity.getString(GamePermission.textResourceIds[GamePermission.languageIndex][GamePermission.GP_OK]), new PromptRetryListener(this)).setIcon(GamePermission.activity.getDrawable(R.drawable.icon)).setCustomTitle(title).setMessage(message).create();
		
		// Back and outside touch cannot dismiss the dialog, and PromptKeyListener consumes every
		// key.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
	    
	    alertDialog.setOnKeyListener(new PromptKeyListener(this, toastMessage));
	    
	    alertDialog.show();
	}
}
