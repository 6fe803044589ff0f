/*
 * Sends back and menu key presses, optional volume presses and touch pointers to native code,
 * returning true where the event counts as handled. Touch actions map to codes 0 down, 1 move, 2
 * up and 3 cancel, each sent with the pointer's position and id.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils.delegate;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftROLP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.JNIBridge;

//
// Forwards key and touch events to native code.
//
public class InputEventHandler
{
	public boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		// Only back and menu are consumed; any other key returns false, so default handling still
		// runs.
		if ( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU )
		{
			JNIBridge.NativeKeyAction(keyCode, true);
			return true;
		}
		return false;
	}

	public boolean handleKeyUp(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU )
		{
			JNIBridge.NativeKeyAction(keyCode, false);
			return true;
		}

		// Reads an override setting from a file on external storage on every key release that is
		// not back or menu. When it is "1", volume keys also go to native code, true for up, yet
		// the event still is not consumed.
		String setting = SUtils.getOverriddenSetting("/sdcard/Android/data/com.solsatra.android.GAND.GloftROLP/files/qaTestingConfigs.txt", "LANGUAGE_WITH_VOLUME");
		if (setting!= null && setting.equals("1") && ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ))
		{
			JNIBridge.NativeVolumeAction( keyCode == KeyEvent.KEYCODE_VOLUME_UP );
		}
		return false;
	}

	// handle touch events passed as MotionEvent
	public boolean handleTouch(MotionEvent event)
	{
		boolean processed = false;

		// Index and id of the pointer that changed, used by the down and up cases.
		int index = event.getActionIndex();
		int pID   = event.getPointerId(index);

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				JNIBridge.NativeOnTouch( 0, event.getX(index), event.getY(index), pID);
				processed = true;
				break;

			case MotionEvent.ACTION_UP:
				JNIBridge.NativeOnTouch( 2, event.getX(index), event.getY(index), pID);
				processed = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				JNIBridge.NativeOnTouch( 2, event.getX(index), event.getY(index), pID);
				processed = true;
				break;
			// Move events carry every active pointer, so each one is sent, not just the one at the
			// action index.
			case MotionEvent.ACTION_MOVE:
			{
				float x, y;
				int pCount = event.getPointerCount();
				for( int i = 0; i < pCount; ++i )
				{
					index = i;
					x = event.getX( index );
					y = event.getY( index );
					pID = event.getPointerId( index );
										
					JNIBridge.NativeOnTouch( 1, x, y, pID);
				}
			}
			processed=true;
				break;

			// Cancel ends every pointer, so each one gets code 3.
			case MotionEvent.ACTION_CANCEL:
			{
				float x, y;
				int pCount = event.getPointerCount();
				for( int i = 0; i < pCount; ++i )
				{
					index = i;
					x = event.getX( index );
					y = event.getY( index );
					pID = event.getPointerId( index );
										
					JNIBridge.NativeOnTouch( 3, x, y, pID);
				}
			}
			processed=true;
				break;
			}

		// Any other action, such as hover, returns false.
		return processed;
	}

	/**
	 * Generic motion events are never handled here.
	 */
	public boolean handleGenericMotion(MotionEvent event)
	{
		return false;
	}
}
