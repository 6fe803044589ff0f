/*
 * Runs the push-notification code end to end under Robolectric. A remote push arrives as a
 * broadcast whose manifest receiver starts GCMIntentService, which the gcm helper then runs on the
 * test thread. Local pushes are rows in PushMessageStore that become AlarmManager alarms. Checks
 * read the notification with id 1 from the shadow NotificationManager, which a stacked push
 * replaces in place. setUp clears the static store, extras and stack in SimplifiedAndroidUtils so
 * no test inherits messages from another.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftROLP.GCMIntentService;
import com.solsatra.android.GAND.GloftROLP.GameLog;
import com.solsatra.android.GAND.GloftROLP.MainActivity;
import com.solsatra.android.GAND.GloftROLP.UtilsWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	private static final String PKG = "com.solsatra.android.GAND.GloftROLP";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SimplifiedAndroidUtils.messageStore = null;
		SimplifiedAndroidUtils.pushExtras = new Bundle();
		SimplifiedAndroidUtils.LaunchPNClearStack(app, null);
	}

	private static Bundle push(String... kv) {
		Bundle b = new Bundle();
		// Takes key and value pairs; an odd count throws on the missing value.
		for (int n = 0; n < kv.length; n += 2) {
			b.putString(kv[n], kv[n + 1]);
		}
		return b;
	}

	/** Broadcasts as the GCM service does; the manifest's receiver starts GCMIntentService, which then runs. */
	private void gcm(Intent intent) {
		app.sendBroadcast(intent.addCategory(PKG));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the service is built from the recorded
		// intent and handleIntent is called here; the notification exists when this returns.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	private void online(Bundle extras) {
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras));
	}

	private Notification posted() {
		// The pushes in these tests are read under id 1; null means nothing was posted there.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void storeAlarm(String id, long when, String json) {
		PushMessageStore store = new PushMessageStore(app);
		store.open();
		ContentValues v = new ContentValues();
		v.put("pn_alarm_id", id);
		v.put("creation_time", "0");
		v.put("schedule_time", String.valueOf(when));
		v.put("message_group", "g");
		v.put("type", "info");
		v.put("message_content", json);
		store.insertMessage(v);
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private int rows(String table) {
		Cursor c = new PushDatabaseHelper(app).getReadableDatabase().rawQuery("select * from " + table, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private void boot(Bundle extras) {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(PKG).putExtras(extras));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void onlinePushPostsBroadcastsAndStacks() {
		online(push("id", "1", "subject", "Hello", "body", "First"));
		Notification n = posted();
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("First", text(n));
		Intent sent = shadowOf(app).getBroadcastIntents().get(1); // after the GCM broadcast
		assertEquals(PKG + "_pushbroadcast", sent.getAction());
		assertTrue(sent.getStringExtra("get_broadcast_push").contains("First"));

		online(push("id", "2", "subject", "Hello", "body", "Second"));
		assertEquals("Second", text(posted()));
		// The same subject stacks: the newest body becomes the text and both bodies are listed.
		assertEquals(2, posted().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
	}

	@Test
	public void onlinePushRefusedWithoutIdWhenOffOrBlocked() {
		online(push("subject", "Hello", "body", "No id"));
		Prefs.get(app).edit().putBoolean("block_gift", true).commit();
		online(push("id", "1", "type", "gift", "body", "Blocked"));
		Prefs.get(app).edit().putBoolean("enabled", false).commit();
		online(push("id", "2", "body", "Turned off"));
		// One check covers all three pushes, since any of them would have posted under id 1. They
		// are a push with no id, a gift while gifts are blocked, and any push once enabled is
		// false.
		assertNull(posted());
	}

	@Test
	public void registrationReachesGameAndEndpointTable() {
		Robolectric.buildActivity(MainActivity.class).setup();
		GameLog.mark();
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-43"));
		// The game is told the newer id, and the Endpoint table keeps one row for the transport,
		// now holding reg-43 in place of reg-42.
		assertTrue(GameLog.since().contains("nativeSendRegistrationData(reg-43)"));
		Cursor c = new PushDatabaseHelper(app).getReadableDatabase().query("Endpoint", new String[] { "registration_id" },
				"transport=?", new String[] { "gcm" }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("reg-43", c.getString(0));
		c.close();
	}

	@Test
	public void bootArmsStoredAlarmsOrTriggersTheNamedOne() {
		long when = System.currentTimeMillis() + 3600000;
		storeAlarm("a1", when, "{\"type\":\"info\",\"body\":\"Later\"}");
		storeAlarm("a2", when + 1, "{\"type\":\"info\",\"body\":\"Now\"}");
		boot(new Bundle());
		// A plain boot arms both stored alarms, the first for its stored time, and posts nothing.
		assertEquals(2, alarms().size());
		assertEquals(when, alarms().get(0).triggerAtTime);
		assertNull(posted());

		// With the flag and an alarm id in its extras, boot shows that alarm's message at once
		// instead.
		boot(push("pn_ddms_flag", "1", "pn_alarm_id", "a2"));
		assertEquals("Now", text(posted()));
	}

	@Test
	public void localAlarmPostsThenCancelsItselfAndDeletesItsRow() throws Exception {
		storeAlarm("a1", System.currentTimeMillis() + 3600000,
				"{\"type\":\"info\",\"subject\":\"Quest\",\"body\":\"Come back\",\"lID\":\"a1\"}");
		LocalPushManager.LoadAlarmInfo(app);
		alarms().get(0).operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals("Quest", posted().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", text(posted()));
		// The fired alarm removes itself from AlarmManager and deletes its Message row, while the
		// database file stays under the SD path.
		assertTrue(alarms().isEmpty());
		assertEquals(0, rows("Message"));
		assertTrue(new File(UtilsWrapper.getSDPath(), "PN.db").exists());

		SimplifiedAndroidUtils.LaunchPNClearStack(app, null);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Alarm content with no body, or with no type, posts nothing.
		new LocalPushReceiver().onReceive(app, new Intent().putExtra(PKG + ".alarm_content", push("type", "info")));
		new LocalPushReceiver().onReceive(app, new Intent().putExtra(PKG + ".alarm_content", push("body", "x")));
		assertNull(posted());
	}

	private List<String> tapAndResume(Bundle extras) {
		online(extras);
		// The tap is the content PendingIntent; its saved intent is run through LaunchPushService
		// here.
		Intent tap = shadowOf(posted().contentIntent).getSavedIntent();
		Robolectric.buildIntentService(LaunchPushService.class, tap).create().handleIntent();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// NEW_TASK is needed because the game is started from a service rather than an activity.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Clearing the static extras means the game's tracking can only come from the launch
		// intent.
		SimplifiedAndroidUtils.pushExtras = new Bundle();
		GameLog.mark();
		Robolectric.buildActivity(MainActivity.class, started).setup();
		return GameLog.since();
	}

	@Test
	public void tapOpensGameWithPushTrackingAndClearEmptiesStack() {
		// A push without a group is tracked as type 2 with its subject; one with pn_group_ID is
		// tracked as type 1.
		assertTrue(tapAndResume(push("id", "7", "subject", "Gift", "body", "Open", "pn_launch_game", "1"))
				.contains("nativeSendPNDataToTracking(2, Gift)"));
		assertTrue(tapAndResume(push("id", "8", "subject", "Team", "body", "Open", "pn_launch_game", "1", "pn_group_ID", "g"))
				.contains("nativeSendPNDataToTracking(1, Team)"));

		online(push("id", "1", "body", "One"));
		online(push("id", "2", "body", "Two"));
		Intent clear = shadowOf(posted().deleteIntent).getSavedIntent();
		// The delete intent, sent when the notification is cleared, empties the stack, so the next
		// push shows no lines.
		Robolectric.buildIntentService(DeletePushService.class, clear).create().handleIntent();
		online(push("id", "3", "body", "Three"));
		assertNull(posted().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
	}

	private Notification pushAtHour(int hour) {
		TimeZone saved = TimeZone.getDefault();
		// Minutes since UTC midnight, from 0 to 1439.
		long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
		// Picks a zone whose offset makes the local time exactly the given hour; the second modulo
		// lifts Java's negative remainder into 0 to 1439 minutes. Example: at 10:00 UTC, 600
		// minutes, hour 2 gives 120 - 600 = -480, then 960 minutes, a +16 h zone where it is
		// 02:00.
		TimeZone.setDefault(new SimpleTimeZone((int) (((hour * 60 - utcMinutes) % 1440 + 1440) % 1440) * 60000, "Q"));
		try {
			online(push("id", "1", "body", "Ring", "sound", "chime"));
			return posted();
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void quietTimeSilencesTheNotification() {
		Prefs.setDontDisturbEnable(app, true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification quiet = pushAtHour(2);
		// At 02:00 local, with do-not-disturb on, neither the notification nor its channel has a
		// sound.
		assertNull(quiet.sound);
		assertNull(nm.getNotificationChannel(quiet.getChannelId()).getSound());
		Notification loud = pushAtHour(12);
		// At noon the channel plays the push's sound name as a raw resource of the package.
		assertEquals("android.resource://" + PKG + "/raw/chime", nm.getNotificationChannel(loud.getChannelId()).getSound().toString());
		assertNotNull(loud.sound);
	}

	@Test
	public void imagePushDownloadsPictureOverHttpsAndCachesEtag() throws Exception {
		File ks = new File(app.getCacheDir(), "tls.p12");
		char[] pw = "changeit".toCharArray();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "t",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.getPath(),
				"-storepass", "changeit").redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), pw);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(store, pw);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back when the service address is
		// stored.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		// Serves an 8 by 8 PNG with a quoted ETag at the path the push code requests for the image
		// name banner.
		server.createContext("/assets/YOUR_CLIENT_ID/banner", ex -> {
			ex.getResponseHeaders().set("ETag", "\"v1\"");
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		SSLSocketFactory saved = HttpsURLConnection.getDefaultSSLSocketFactory();
		// HttpsURLConnection uses the test context by default during the push, and the old factory
		// is restored afterwards.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		try {
			Prefs.get(app).edit().putString("iris_service", "127.0.0.1:" + server.getAddress().getPort()).commit();
			online(push("id", "1", "body", "Look", "image", "banner"));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(saved);
			server.stop(0);
		}
		assertNotNull(posted().extras.getParcelable(Notification.EXTRA_PICTURE));
		// The ETag is cached with its quotes, and the image can be read back from storage by name.
		assertEquals("\"v1\"", PNImageHelper.getEtagAssetFromFile(app, "banner"));
		assertNotNull(PNImageHelper.LoadBitmapImageFromStorage(app, "banner"));
	}
}
