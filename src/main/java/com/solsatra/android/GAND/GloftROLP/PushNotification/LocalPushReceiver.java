/*
 * Turns a broadcast carrying alarm extras into a local push notification. On boot it either fires
 * one flagged alarm or reloads the stored alarms. For an ordinary alarm it reads the nested
 * content bundle, requires type and body, sets the static icon, image and sound fields of
 * SimplifiedAndroidUtils, and builds the notification. It then removes a delivered alarm from the
 * message store and rebroadcasts the content as JSON. A catch-all wraps the handler, so any
 * exception ends processing silently.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftROLP.R;

import org.json.JSONObject;

public class LocalPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		String subject = null;
		String body = null;
		String type = null;
		String url = null;
		String id = null;
		try {
			LocalPushManager.Init();
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
					|| "android.intent.action.ACTION_BOOT_COMPLETED"
							.equals(intent.getAction())) {
				// If the flag is missing or not "1", or reading it throws (a null getString makes
				// equals throw), the finally block reloads all alarm info instead.
				Boolean alarmTriggered = false;
				try {
					Bundle bundle = intent.getExtras();
					if (bundle != null
							&& bundle.containsKey("pn_ddms_flag")) {
						if (bundle.getString("pn_ddms_flag").equals("1")) {
							alarmTriggered = true;
							LocalPushManager.TriggerAlarm(ctx,
									bundle.getString("pn_alarm_id"));
						}
					}
				} catch (Exception e) {

				} finally {
					if (!alarmTriggered) {
						LocalPushManager.LoadAlarmInfo(ctx);
					}
				}
				return;
			}
			Bundle bundle = intent.getExtras();
			JSONObject intentInfo = new JSONObject();
			// Without extras nothing is posted or broadcast; the content must sit in a bundle
			// keyed by the package name plus ".alarm_content".
			if (bundle != null) {
				String alarm_content = ctx.getPackageName() + ".alarm_content";
				bundle = bundle.getBundle(alarm_content);
				if (bundle == null) {
					return;
				}
				String value = null;

				for (String key : bundle.keySet()) {
					if (key.equals("body")) {
						body = bundle.getString("body");
					} else if (key.equals("subject")) {
						subject = bundle.getString("subject");
					} else if (key.equals("type")) {
						type = bundle.getString("type");
					} else if (key.equals("url")) {
						url = bundle.getString("url");
					} else if (key.equals("lID")) {
						id = bundle.getString("lID");
					}
					try {
						// Bundle.getString returns null for values that are not strings, so only
						// string extras reach intentInfo.
						value = bundle.getString(key);
						if (value != null)
							try {
								intentInfo.put(key, value);
							} catch (Exception e2) {
							}
					} catch (Exception e) {
					}
				}

				// A push lacking type or body, or of a blocked type, is dropped before any static
				// field is touched.
				if (type == null || body == null) {
					return;
				}
				if (SimplifiedAndroidUtils.isTypeBlock(type)) {
					return;
				}

				/* empty check for subject */
				if (subject == null || subject.length() == 0) {
					subject = ctx.getString(R.string.app_name);
				}

				// Each branch clears its field when the key is absent, so an icon, image or sound
				// from an earlier push doesn't carry into this one.
				if (bundle.containsKey("customIcon")) {
					SimplifiedAndroidUtils.hasCustomIcon = true;
					SimplifiedAndroidUtils.customIconName = bundle.getString("customIcon");
				} else {
					SimplifiedAndroidUtils.hasCustomIcon = false;
					SimplifiedAndroidUtils.customIconName = null;
				}

				if (bundle.containsKey("image")) {
					SimplifiedAndroidUtils.hasImage = true;
					SimplifiedAndroidUtils.assetName = bundle.getString("image");
					RemoteImageManager.GetLocalAsset(ctx);
				} else {
					SimplifiedAndroidUtils.hasImage = false;
					SimplifiedAndroidUtils.assetName = null;
				}

				if (bundle.containsKey("sound")) {
					SimplifiedAndroidUtils.hasSound = true;
					SimplifiedAndroidUtils.soundName = bundle.getString("sound");
				} else {
					SimplifiedAndroidUtils.hasSound = false;
					SimplifiedAndroidUtils.soundName = null;
				}

				/* create push notification */
				Intent launchIntent = SimplifiedAndroidUtils.getLaunchIntent(
						ctx, body, type, url, bundle);
				SimplifiedAndroidUtils.generateNotification(ctx, body, subject,
						type, launchIntent, bundle);

				// A delivered alarm with an id is cancelled and its stored message is deleted by
				// pn_alarm_id; the store is opened on first use.
				if (id != null && id.length() > 0) {
					LocalPushManager.CancelAlarm(ctx, id);
					if (SimplifiedAndroidUtils.messageStore == null) {
						SimplifiedAndroidUtils.messageStore = new PushMessageStore(ctx);
						SimplifiedAndroidUtils.messageStore.open();
					}
					SimplifiedAndroidUtils.messageStore.deleteMessage("pn_alarm_id",
							id);
					SimplifiedAndroidUtils.BackupDatabase();
				}
				// The broadcast carries every string extra, not only the fields used above.
				Intent broadcast_intent = new Intent(
						"com.solsatra.android.GAND.GloftROLP_pushbroadcast");
				broadcast_intent.putExtra("get_broadcast_push",
						intentInfo.toString());
				ctx.sendBroadcast(broadcast_intent);
			}
		} catch (Exception e) {
		}
	}
}
