/*
 * Handles broadcasts by reading the current connection type from SUtils and passing it to native
 * code through setConnectionType. It does this only when the application has receivers enabled and
 * connectionTypeEnabled is set.
 */
package com.solsatra.android.GAND.GloftROLP.GLUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.buongiorno.wrapper.MainApplication;

public class NetworkStateReceiver extends BroadcastReceiver {
   /**
    * Starts false, so nothing is forwarded until some caller sets it.
    */
   public static boolean connectionTypeEnabled = false;

   @Override
   public void onReceive(Context context, Intent intent) {
      // Skips all work while the application has receivers turned off.
      if (!MainApplication.GetReceiversEnabled()) {
         return;
      }
      if(connectionTypeEnabled){
          setConnectionType(SUtils.CheckConnectionType());
      }
   }

   public static native void setConnectionType(int connectionType);
   
}
