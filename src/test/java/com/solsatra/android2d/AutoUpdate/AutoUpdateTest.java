/*
 * Exercises the auto-update flow against a local HttpServer. The server answers /check with the
 * current answer and records its query, serves /game.apk as SIZE zero bytes and /missing.apk as a
 * 404, and sends /slow.apk in two halves gated by the release latch. setUp builds MainActivity,
 * hands it to AutoUpdate, fakes the phone's operator data and resets the static flags the tests
 * change. Checks and downloads finish on other threads, so tests poll with waitFor, which also
 * idles the main looper so posted UI work runs. tearDown opens the latch before stopping the
 * server so no handler stays blocked.
 */
package com.solsatra.android2d.AutoUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftROLP.MainActivity;
import com.solsatra.android.GAND.GloftROLP.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest
{
	/**
	 * Length of the /game.apk body; the saved file's length and the progress bar's max and
	 * progress are all expected to equal it.
	 */
	private static final int SIZE = 5000;
	private HttpServer server;
	private String base;
	/**
	 * Volatile because server handler threads read it while the test thread sets it; "0" is the
	 * reply for which tests expect status 0 and an empty link.
	 */
	private volatile String answer = "0";
	/**
	 * Handler threads append here while the test thread reads, hence a concurrent list.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<>();
	/**
	 * Holds back the second half of /slow.apk until a test or tearDown counts it down.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private MainActivity activity;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port; base is built from the real one after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/check", ex -> {
			queries.add(ex.getRequestURI().getRawQuery());
			reply(ex, 200, answer.getBytes());
		});
		server.createContext("/game.apk", ex -> reply(ex, 200, new byte[SIZE]));
		server.createContext("/missing.apk", ex -> reply(ex, 404, new byte[0]));
		server.createContext("/slow.apk", ex -> {
			// half of the file, then the rest once the test releases it
			ex.sendResponseHeaders(200, 8192);
			OutputStream out = ex.getResponseBody();
			out.write(new byte[4096]);
			out.flush();
			try
			{
				// The 20-second timeout ends the handler even if no one releases it; an interrupt
				// is ignored and the rest is written anyway.
				release.await(20, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
			}
			out.write(new byte[4096]);
			out.close();
		});
		// A cached pool gives each exchange its own thread, so a blocked /slow.apk handler does
		// not hold up /check or other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AutoUpdate.setActivity(activity);
		// These operator and country values are what the check URL's placeholders are expected to
		// turn into (see the expected query in the first test).
		ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
		phone.setNetworkOperator("00101");
		phone.setNetworkOperatorName("Test Net");
		phone.setSimOperator("00101");
		phone.setSimOperatorName("Test Sim");
		phone.setNetworkCountryIso("us");
		phone.setSimCountryIso("us");
		// These are static fields, so each test resets them to start from the same state whatever
		// an earlier test left.
		AutoUpdateOptions.wifiRequired = false;
		AutoUpdateOptions.updateEnabled = false;
		ApkInstaller.gameLanguage = null;
		DownloadingDialog.exitDialogShowing = false;
		AutoUpdate.SetStatus(0);
		// Zeroes the time of the last check so the first check of a test is not refused by the
		// 20-second rule.
		allowCheck();
		// FileProvider keeps its roots for the process; each Robolectric test has its own folders
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static map, reached by reflection and cleared so roots cached for an
		// earlier test's folders are not reused.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@After
	public void tearDown()
	{
		// Released before stop(0) so a /slow.apk handler still waiting does not linger for 20
		// seconds.
		release.countDown();
		server.stop(0);
	}

	// job: version check against the update server
	@Test
	public void checkStoresLinkAndStatusForInstalledVersion() throws Exception
	{
		// Status 1 is set first to show that an offered newer version (9.9) keeps it at 1, while
		// the reply "0" later drops it to 0.
		AutoUpdate.SetStatus(1);
		answer = "[VERSION_AVAILABLE]=9.9[DOWNLOAD_URL]" + base + "/game.apk";
		// Each placeholder is expected to be replaced: SERIALKEY by YOUR_SERIAL_KEY, the operator
		// names percent-encoded ("Test Net" to Test%20Net) and roaming by false.
		AutoUpdate.CheckVersionUpdateStatus(base + "/check?k=SERIALKEY&c=NETWORK_COUNTRY_ISO&n=NETWORK_OPERATOR_NAME"
			+ "&o=NETWORK_OPERATOR&s=SIM_OPERATOR_NAME&r=IS_NETWORK_ROAMING");
		// The check completes on another thread, so its done flag is polled.
		waitFor(() -> AutoUpdate.GetCheckVersionUpdateStatus());
		assertEquals(base + "/game.apk", AutoUpdate.LoadDownloadLink());
		assertEquals(1, AutoUpdate.GetStatus());
		assertEquals("k=YOUR_SERIAL_KEY&c=us&n=Test%20Net&o=00101&s=Test%20Sim&r=false", queries.get(0));

		// a second check within 20 seconds sends nothing
		AutoUpdate.ResetCheckVersionUpdateStatus();
		// No allowCheck here, so lastCheckTime is recent; the 300 ms sleep leaves time for a
		// request that should not arrive.
		AutoUpdate.CheckVersionUpdateStatus(base + "/check");
		Thread.sleep(300);
		assertFalse(AutoUpdate.GetCheckVersionUpdateStatus());
		assertEquals(1, queries.size());

		answer = "0";
		// check() zeroes the timer first, so this request is sent and its "0" answer clears the
		// link.
		check();
		assertEquals(0, AutoUpdate.GetStatus());
		assertEquals("", AutoUpdate.LoadDownloadLink());

		// 1.10 is newer than an installed 1.9
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";
		// As plain strings "1.10" sorts before "1.9", so status 1 here means the version parts are
		// expected to be compared as numbers.
		AutoUpdate.SetStatus(1);
		answer = "[VERSION_AVAILABLE]=1.10[DOWNLOAD_URL]" + base + "/game.apk";
		check();
		assertEquals(1, AutoUpdate.GetStatus());
		assertEquals(base + "/game.apk", AutoUpdate.LoadDownloadLink());
	}

	@Test
	public void wifiRequiredTakesTheLinkOnlyOnWifi() throws Exception
	{
		AutoUpdateOptions.wifiRequired = true;
		answer = "[VERSION_AVAILABLE]=9.9[DOWNLOAD_URL]" + base + "/game.apk";
		AutoUpdate.SetStatus(1);
		// On a mobile connection with wifiRequired the test expects the offer ignored: status 0
		// and no link; the same reply on Wi-Fi keeps both.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		check();
		assertEquals(0, AutoUpdate.GetStatus());
		assertEquals("", AutoUpdate.LoadDownloadLink());

		setNetwork(ConnectivityManager.TYPE_WIFI);
		check();
		assertEquals(1, AutoUpdate.GetStatus());
		assertEquals(base + "/game.apk", AutoUpdate.LoadDownloadLink());
	}

	// job: update download, installer started, activity finished
	@Test
	public void startUpdateGameDownloadsAndStartsInstaller() throws Exception
	{
		answer = "[VERSION_AVAILABLE]=9.9[DOWNLOAD_URL]" + base + "/game.apk";
		check();
		AutoUpdate.StartUpdateGame(AutoUpdate.LoadDownloadLink());
		// The test expects the activity to finish once the installer is started, so that is the
		// signal the download is done.
		waitFor(() -> activity.isFinishing());

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().toString(), install.getData().toString().endsWith("/download/GloftROLP.bin"));
		assertEquals(SIZE, new File(activity.getExternalFilesDir(null), "download/GloftROLP.bin").length());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.app_name), text(dialog, R.id.tv_downloading_title));
		ProgressBar bar = dialog.findViewById(R.id.probar_downloading_dialog_progressbar);
		assertEquals(SIZE, bar.getMax());
		assertEquals(SIZE, bar.getProgress());
		// 5000 bytes show as "4 kB", which fits division by 1024 rounded down (4.88 to 4), not by
		// 1000.
		assertEquals("4 kB", text(dialog, R.id.tv_downloading_dialog_progresstext));
		assertFalse(dialog.isShowing() || AutoUpdate.isDownloading());
	}

	// job: Back in the downloading dialog pauses and asks; NO resumes
	@Test
	public void backPausesAndNoResumes() throws Exception
	{
		Dialog download = startSlowDownload();
		// Back is sent while the second half is still held by the latch.
		AlertDialog ask = back(download);
		assertTrue(ApkInstaller.paused);
		assertEquals(activity.getString(R.string.string_autoupdate_confirmation_cancel), shadowOf(ask).getTitle());
		// Releasing the data while paused must not let the download finish: after 300 ms the
		// activity is still not finishing.
		release.countDown();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());

		// NO is the negative button; it clears the pause and the download runs to the installer.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ApkInstaller.paused);
		waitFor(() -> activity.isFinishing());
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// job: YES cancels; for a required update (status 3) the question is to exit, and YES ends the game
	@Test
	public void yesCancelsAndExitsOnRequiredUpdate() throws Exception
	{
		AutoUpdate.SetStatus(3);
		Dialog download = startSlowDownload();
		AlertDialog ask = back(download);
		assertEquals(activity.getString(R.string.string_autoupdate_confirmation_exit), shadowOf(ask).getTitle());
		// In this dialog YES is the neutral button; on a required update it cancels the download
		// and kills the process, which ShadowProcess records without ending the test.
		click(ask, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(ApkInstaller.cancelRequested);
		assertFalse(download.isShowing() || AutoUpdate.isDownloading());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		release.countDown();
		File apk = new File(AutoUpdateSettings.downloadDirectory, "GloftROLP.bin");
		// After release the canceled download is expected to delete its partial file and start no
		// installer.
		waitFor(() -> !apk.exists());
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void failedDownloadCallsOnCancel() throws Exception
	{
		// Set here because this test builds ApkInstaller directly instead of going through
		// StartUpdateGame.
		AutoUpdateSettings.downloadDirectory = activity.getExternalFilesDir(null) + "/download/";
		final List<String> calls = new CopyOnWriteArrayList<>();
		// downloadAndInstall runs on its own thread and is joined for up to 20 seconds; a 404 must
		// call only onCancel.
		Thread t = new Thread(() -> new ApkInstaller(activity, false).downloadAndInstall(base + "/missing.apk",
			new ApkInstaller.InstallListener()
			{
				public void onFinished(String apkPath)
				{
					calls.add("finished");
				}

				public void onCancel()
				{
					calls.add("cancel");
				}
			}));
		t.start();
		t.join(20000);
		// Lets the dialog dismissal posted to the main thread run before it is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("cancel"), calls);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// job: game language for the dialog's texts
	@Test
	public void setGameLanguageMapsCodesAndAppliesLocale()
	{
		new ApkInstaller(activity, true);
		// Game codes are expected to map to other codes: ES_LATAM to EC and CN to ZH, and the
		// applied locale's language is the lower-case "zh".
		AutoUpdate.SetGameLanguage("ES_LATAM");
		assertEquals("EC", ApkInstaller.gameLanguage);
		AutoUpdate.SetGameLanguage("CN");
		assertEquals("ZH", ApkInstaller.gameLanguage);
		ApkInstaller.setLanguageAutoUpdate();
		assertEquals("zh", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException
	{
		// For HttpServer a length of -1 means no body, whereas 0 would mean a chunked one.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void allowCheck() throws Exception
	{
		// lastCheckTime is private and static; 0 makes the last check look long past so the
		// 20-second gap is met.
		Field last = AutoUpdate.class.getDeclaredField("lastCheckTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		// Clears the done flag so waitFor waits for the new result rather than an old true.
		AutoUpdate.ResetCheckVersionUpdateStatus();
	}

	private void check() throws Exception
	{
		allowCheck();
		AutoUpdate.CheckVersionUpdateStatus(base + "/check");
		waitFor(() -> AutoUpdate.GetCheckVersionUpdateStatus());
	}

	private static void setNetwork(int type)
	{
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
			NetworkInfo.State.CONNECTED));
	}

	private Dialog startSlowDownload() throws Exception
	{
		AutoUpdateSettings.downloadDirectory = activity.getExternalFilesDir(null) + "/download/";
		AutoUpdate.StartUpdateGame(base + "/slow.apk");
		// The dialog reads "4 kB" once the first 4096 bytes arrive; the rest waits on the latch.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadingDialog
			&& "4 kB".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_downloading_dialog_progresstext)));
		assertTrue(AutoUpdate.isDownloading());
		return ShadowDialog.getLatestDialog();
	}

	private static AlertDialog back(Dialog dialog)
	{
		// Only ACTION_DOWN is sent; the test expects that alone to open the confirmation.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception
	{
		// Up to 400 rounds of 25 ms, about 10 seconds; each round idles the main looper so work
		// posted from background threads runs, and the final assert fails the test on timeout.
		for (int i = 0; i < 400 && !done.call(); i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}
}
