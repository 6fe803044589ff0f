/*
 * Builds one push notification from the static fields that describe the current push, and brings a
 * tapped push back into MainActivity. Bodies of unopened pushes pile up in a list shared by
 * generateNotification and LaunchPNClearStack, which both lock the class. LaunchAppFromPN starts
 * MainActivity with the FROM_PUSH action, and Init on that activity recognises the action and
 * copies its extras into pushExtras.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.solsatra.android.GAND.GloftROLP.FrameworkApplication;
import com.solsatra.android.GAND.GloftROLP.MainActivity;
import com.solsatra.android.GAND.GloftROLP.R;
import com.solsatra.android.GAND.GloftROLP.UtilsWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Posts push notifications and opens the game from them. The fields describe the push being
 * posted (custom icon, sound, image) and the push that opened the game
 * (pushExtras, hasPNTracking).
 */
public class SimplifiedAndroidUtils {
	/**
	 * Starts as an empty Bundle, never null, and is replaced, not merged, each time a push opens
	 * the game.
	 */
	public static Bundle pushExtras = new Bundle();
	/**
	 * hasPNTracking only ever becomes true in this class; generateNotification reads the icon,
	 * sound and image flags together with the names below.
	 */
	public static boolean hasPNTracking, hasCustomIcon, hasSound, hasImage;
	public static String customIconName, soundName, assetName;
	/**
	 * Null until the first AddEndpointRecordToDB, which opens it and keeps it open for later
	 * calls.
	 */
	public static PushMessageStore messageStore;

	/**
	 * Every post uses this id, so a new push replaces the shown notification instead of adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Appended to the package name, this forms the action that marks an activity start as coming
	 * from a push.
	 */
	private static final String FROM_PN = ".FROM_PUSH";
	/** The bodies of the pushes not opened yet, stacked in the one notification. */
	private static final ArrayList<String> stack = new ArrayList<String>();

	public static void Init(Activity activity) {
		// Keeps the application context if none is kept yet, so the later
		// FrameworkApplication.getContext() calls here have one.
		FrameworkApplication.getContext(activity);
		Intent intent = activity.getIntent();
		// Only an intent with action <package>.FROM_PUSH and some extras counts; a normal launch
		// leaves pushExtras and hasPNTracking as they were.
		if (intent != null && (activity.getPackageName() + FROM_PN).equals(intent.getAction()) && intent.getExtras() != null) {
			pushExtras = new Bundle(intent.getExtras());
			hasPNTracking = true;
		}
	}

	/**
	 * Reads block_<type> from pn_prefs and gives false when it is unset; FrameworkApplication's
	 * context must already be kept.
	 */
	public static boolean isTypeBlock(String type) {
		return Prefs.get(FrameworkApplication.getContext()).getBoolean("block_" + type, false);
	}

	public static Intent getLaunchIntent(Context ctx, String body, String type, String url, Bundle bundle) {
		Intent intent = new Intent(ctx, LaunchPushService.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// These are set after putExtras, so body, type and url override same-named keys from
		// bundle.
		return intent.putExtra("body", body).putExtra("type", type).putExtra("url", url);
	}

	/**
	 * Synchronized with LaunchPNClearStack because both change stack.
	 */
	public static synchronized void generateNotification(Context ctx, String body, String subject, String type, Intent launchIntent, Bundle bundle) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		stack.add(body);
		// There is no sound in the quiet time DontDisturbPolicy reports; otherwise the raw
		// resource soundName plays when hasSound is on, else the system default sound.
		Uri sound = DontDisturbPolicy.isDontDisturbeTime(ctx) ? null : hasSound && soundName != null
				? Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/" + soundName) : Settings.System.DEFAULT_NOTIFICATION_URI;
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel's sound is fixed once created, so each sound (or none) has its own channel.
			String channel = sound == null ? "pn_quiet" : hasSound && soundName != null ? "pn_" + soundName : "pn_default";
			// For example, soundName bell gives channel pn_bell and quiet time gives pn_quiet; the
			// id also serves as the channel's visible name.
			NotificationChannel ch = new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT);
			ch.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			nm.createNotificationChannel(ch);
			b = new Notification.Builder(ctx, channel);
		} else {
			b = new Notification.Builder(ctx);
		}
		// getIdentifier returns 0 for an unknown drawable name, and that falls back to
		// R.drawable.icon below.
		int icon = hasCustomIcon && customIconName != null ? ctx.getResources().getIdentifier(customIconName, "drawable", ctx.getPackageName()) : 0;
		Bitmap picture = hasImage ? RemoteImageManager.GetAsset() : null;
		// The badge number is the count of stacked bodies, this one included.
		b.setSmallIcon(icon != 0 ? icon : R.drawable.icon).setContentTitle(subject).setContentText(body)
				.setSound(sound).setAutoCancel(true).setNumber(stack.size());
		// With two or more stacked bodies each gets an inbox line and no image is shown; the
		// picture appears only for a lone push.
		if (stack.size() > 1) {
			Notification.InboxStyle lines = new Notification.InboxStyle();
			for (String line : stack) {
				lines.addLine(line);
			}
			b.setStyle(lines);
		} else if (picture != null) {
			b.setLargeIcon(picture).setStyle(new Notification.BigPictureStyle().bigPicture(picture));
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		// putExtras copies only launchIntent's extras, not its target; request code 0 with
		// FLAG_UPDATE_CURRENT reuses the PendingIntent and replaces its extras, so a tap carries
		// the latest push's data.
		b.setContentIntent(PendingIntent.getService(ctx, 0, new Intent(ctx, LaunchPushService.class).putExtras(launchIntent), flags));
		b.setDeleteIntent(PendingIntent.getService(ctx, 0, new Intent(ctx, DeletePushService.class), flags));
		nm.notify(NOTIFICATION_ID, b.build());
	}

	public static void LaunchAppFromPN(Context ctx, Intent intent) {
		LaunchPNClearStack(ctx, intent);
		// The extras are copied, so later changes to the intent's extras do not reach pushExtras.
		pushExtras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
		hasPNTracking = true;
		// FLAG_ACTIVITY_NEW_TASK is required when ctx is not an activity; the action lets Init on
		// the new MainActivity recognise a push start.
		ctx.startActivity(new Intent(ctx, MainActivity.class).setAction(ctx.getPackageName() + FROM_PN)
				.putExtras(pushExtras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Emptying the stack makes the next push start a fresh count and inbox; intent is not read.
	 */
	public static synchronized void LaunchPNClearStack(Context ctx, Intent intent) {
		stack.clear();
	}

	public static void setTokenReady() {
		Prefs.get(FrameworkApplication.getContext()).edit().putBoolean("token_ready", true).commit();
	}

	/** One GCM endpoint row (_id 1), replaced at each registration. */
	public static void AddEndpointRecordToDB(String regId) {
		// The store is opened once on first use and stays open in the static field.
		if (messageStore == null) {
			messageStore = new PushMessageStore(FrameworkApplication.getContext());
			messageStore.open();
		}
		ContentValues values = new ContentValues();
		// The fixed _id makes every registration target the same row.
		values.put("_id", 1);
		values.put("transport", "gcm");
		values.put("registration_id", regId);
		messageStore.replaceEndpoint(values);
	}

	/** Copies PN.db (and its write-ahead log, when there is one) into the SD folder. */
	public static void BackupDatabase() {
		Context ctx = FrameworkApplication.getContext();
		// Each file is copied on its own: a missing PN.db-wal throws inside the try and is
		// skipped, and an earlier copy in the SD folder is overwritten.
		for (String name : new String[] { "PN.db", "PN.db-wal" }) {
			try (FileInputStream in = new FileInputStream(ctx.getDatabasePath(name));
					FileOutputStream out = new FileOutputStream(new File(UtilsWrapper.getSDPath(), name))) {
				in.getChannel().transferTo(0, in.getChannel().size(), out.getChannel());
			} catch (Exception e) {
			}
		}
	}

	public static native void nativeSendPNDataToTracking(int value, String message);

	public static native void nativeResetPNDataTracking();

	public static native void nativeSendRegistrationData(String regId);
}
