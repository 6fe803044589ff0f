/*
 * Handles GCM callbacks. A new, non-empty registration id is passed to SimplifiedAndroidUtils,
 * which flags the token as ready, sends the registration data and adds an endpoint record. Each
 * incoming message goes through onReceiveOnlinePush, which filters it, fills in defaults, sets
 * per-message icon, image and sound fields on SimplifiedAndroidUtils, shows a notification and
 * rebroadcasts the raw data as JSON. onReceiveOnlinePush is static, so it works from any context
 * with an intent and needs no service instance.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftROLP.PushNotification.PNImageHelper;
import com.solsatra.android.GAND.GloftROLP.PushNotification.Prefs;
import com.solsatra.android.GAND.GloftROLP.PushNotification.RemoteImageManager;
import com.solsatra.android.GAND.GloftROLP.PushNotification.SimplifiedAndroidUtils;
import com.google.android.gcm.GCMRegistrar;

import java.util.Iterator;

import org.json.JSONObject;

public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService
{
    public GCMIntentService()
    {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onError(Context context, String errorId)
    {
        if (!GCMRegistrar.isRegisteredOnServer(context))
            return;
    }

    @Override
    protected void onRegistered(final Context context, final String regId)
    {
        // Null or empty ids are ignored, so none of the three registration steps run for them.
        if(regId != null && regId.length() > 0)
        {
            SimplifiedAndroidUtils.setTokenReady();
            SimplifiedAndroidUtils.nativeSendRegistrationData(regId);
            SimplifiedAndroidUtils.AddEndpointRecordToDB(regId);
        }
    }

    /**
     * Returns silently at each gate: no extras, no "id" extra, push disabled in Prefs, no body, or
     * a blocked type.
     */
    public static void onReceiveOnlinePush(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();

        if (extras == null)
            return;

        if (extras.getString("id")==null)
        {
            return;
        }

        //Check if its Authorized to do PUSH notification
        if (!Prefs.isEnabled(context)){
            return;
        }
        // Copies every extra into JSON before any defaults are applied. Keys whose values
        // JSONObject rejects are skipped one by one, and the friend_id added below is never part
        // of this snapshot.
        Iterator<String> iter = extras.keySet().iterator();
        JSONObject jsonData = new JSONObject();
          while(iter.hasNext())
          {
            String key = iter.next();
            try
            {
              jsonData.put(key, extras.get(key));
            }
            catch (Exception e)
            {
            }
          }
        if (extras != null && !extras.isEmpty())
        {
            String subject = extras.getString("subject");
            String from = extras.getString("reply_to");
            String title = extras.getString("title");
            
            String type = extras.getString("type");
            String msgBody = extras.getString("body");
            String url = extras.getString("url");

            //If it has no subject, fall back to the title or the app name
            if (subject==null || subject.length() == 0){
                if(title != null && title.length() > 0) {
                    subject = title;
                } else {
                    subject = context.getString(R.string.app_name);
                }
            }
            // A missing or empty type becomes "info", so only a missing body can stop the message
            // at the next check.
            if(type == null || type.length() == 0) {
                type="info";
            }
            // check if the message is correct
            if (type != null && msgBody != null)
            {
                // A blocked type returns before any static field is touched, so the fields keep
                // the values from the previous message.
                if (SimplifiedAndroidUtils.isTypeBlock(type))
                    return;

                // For "play" messages, reply_to is copied into the extras as friend_id, and those
                // extras go to both the launch intent and the notification.
                if (type.equals("play") && from != null)
                    extras.putString("friend_id", from);
                
                //Check if there is a customIcon available
                if(extras.containsKey("customIcon")) {
                    SimplifiedAndroidUtils.hasCustomIcon=true;
                    SimplifiedAndroidUtils.customIconName=extras.getString("customIcon");
                } else {
                    SimplifiedAndroidUtils.hasCustomIcon=false;
                    SimplifiedAndroidUtils.customIconName=null;
                }
                //Check if there is a image to be download.
                if(extras.containsKey("image")) {
                    SimplifiedAndroidUtils.hasImage=true;
                    SimplifiedAndroidUtils.assetName=extras.getString("image");

                    // When the asset is not cached locally, the image map is loaded, pruned of
                    // expired entries and then of entries beyond the amount limit, and saved
                    // before the remote download starts.
                    boolean AlreadyCached=RemoteImageManager.GetLocalAsset(context);
                    if(!AlreadyCached) {
                        PNImageHelper.loadMap(context);
                        PNImageHelper.checkAndRemoveExpiredResouce(context);
                        PNImageHelper.checkAndRemoveIfReachLimitedResourceAmount(context);
                        PNImageHelper.saveMap(context);
                        RemoteImageManager.GetRemoteAsset(context);
                    }
                } else {
                    SimplifiedAndroidUtils.hasImage=false;
                    SimplifiedAndroidUtils.assetName=null;
                }

                //Check if there is a sound to play
                if(extras.containsKey("sound")) {
                    SimplifiedAndroidUtils.hasSound=true;
                    SimplifiedAndroidUtils.soundName=extras.getString("sound");
                } else {
                    SimplifiedAndroidUtils.hasSound=false;
                    SimplifiedAndroidUtils.soundName=null;
                }

                // Runs only after the icon, image and sound fields have been set for this message.
                SimplifiedAndroidUtils.generateNotification(context, msgBody, subject, type,
                        SimplifiedAndroidUtils.getLaunchIntent(context, msgBody, type, url, extras), extras);

                //Send broadcast with the push data.
                try {
                  // Receivers get the JSON snapshot under "get_broadcast_push". Any failure while
                  // sending is swallowed after the notification has already been shown.
                  Intent pushBroadcast = new Intent("com.solsatra.android.GAND.GloftROLP_pushbroadcast");
                  pushBroadcast.putExtra("get_broadcast_push", jsonData.toString());
                  context.sendBroadcast(pushBroadcast);
                } catch (Exception e) {

                }
              
            }
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Service delivery and direct static calls share the same handling.
        onReceiveOnlinePush(context, intent);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        
    }
}
