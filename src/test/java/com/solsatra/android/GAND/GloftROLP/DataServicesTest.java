/*
 * Exercises UtilsWrapper's data and device helpers against a started MainActivity. The areas
 * covered are values kept in the KeyProvider content provider and in shared preferences, the
 * device id, injected-value checks, language codes, marketing links, device and network state,
 * free space and permission gating. Many of these helpers keep static state, so setUp builds a
 * fresh activity and resets the cached device id and IGP code before each test. stored() reads a
 * key straight from the provider so tests can compare the raw stored text with what the helpers
 * return.
 */
package com.solsatra.android.GAND.GloftROLP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.solsatra.android.GAND.GloftROLP.GLUtils.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DataServicesTest {
	private MainActivity main;
	private Context app;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		app = main.getApplicationContext();
		// An empty hdidfv makes getHDIDFV look in storage instead of returning a cached copy, as
		// the end of hdidfvIsMadeOnceAndKept relies on.
		UtilsWrapper.hdidfv = "";
		UtilsWrapper.igpCode = null;
	}

	private String stored(String key) {
		// Selects the value column of the row whose key matches; gives null when no row exists and
		// closes the cursor even if reading throws.
		Cursor c = app.getContentResolver().query(KeyProvider.CONTENT_URI, new String[]{"value"}, "key = ?", new String[]{key}, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void ageAndGenderGatesRoundTripEncrypted() throws Exception {
		// With nothing stored, both gates read -1.
		assertEquals(-1, UtilsWrapper.getAgeGate());
		assertEquals(-1, UtilsWrapper.getGenderGate(false));

		UtilsWrapper.setAgeGate(25);
		UtilsWrapper.setGenderGate(1);
		assertEquals(25, UtilsWrapper.getAgeGate());
		assertEquals(1, UtilsWrapper.getGenderGate());
		// The provider holds ciphertext, not the plain number: the stored text differs from 25 but
		// decrypts to it.
		assertNotEquals("25", stored("AgeGate"));
		assertEquals("25", AESEncrypter.decrypt(stored("AgeGate")));

		// Passing false sends the value to preferences named after the game instead of the
		// provider, so the provider-backed gate still reads 25.
		UtilsWrapper.setAgeGate(40, false);
		UtilsWrapper.setGenderGate(2, false);
		assertEquals(40, UtilsWrapper.getAgeGate(false));
		assertEquals(2, UtilsWrapper.getGenderGate(false));
		assertEquals(25, UtilsWrapper.getAgeGate());
		String pref = UtilsWrapper.getPreferenceString("AgeGate", "", UtilsWrapper.getGameName());
		assertEquals("40", AESEncrypter.decrypt(pref));

		// A value crypt did not give is unreadable: decrypt throws and the gate reads as unknown.
		DataSharing.setSharedValue("AgeGate", "25");
		assertEquals(-1, UtilsWrapper.getAgeGate());
	}

	@Test
	public void hdidfvIsMadeOnceAndKept() throws Exception {
		String id = UtilsWrapper.getHDIDFV();
		// Lowercase hex in the 8-4-4-4-12 grouping of a UUID string.
		assertTrue(id.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertEquals(id, AESEncrypter.decrypt(stored("HDIDFV")));
		assertNotEquals(id, stored("HDIDFV"));
		// Saving the id also records the version Device reports, under HDIDFVVersion.
		assertEquals(Device.getHDIDFVVersion(), DataSharing.getSharedValue("HDIDFVVersion"));

		// A second call returns the same id, and so does a call after the cached copy is cleared,
		// so the id is read back from storage rather than made again.
		assertEquals(id, UtilsWrapper.getHDIDFV());
		UtilsWrapper.hdidfv = "";
		assertEquals(id, UtilsWrapper.getHDIDFV());
	}

	@Test
	public void keyProviderCrudAndUnknownUri() {
		ContentResolver cr = app.getContentResolver();
		ContentValues v = new ContentValues();
		v.put("key", "k");
		v.put("value", "a");
		// Insert returns a row URI under CONTENT_URI followed by a slash.
		assertTrue(cr.insert(KeyProvider.CONTENT_URI, v).toString().startsWith(KeyProvider.CONTENT_URI + "/"));
		assertEquals("a", stored("k"));
		v.put("value", "b");
		assertEquals(1, cr.update(KeyProvider.CONTENT_URI, v, "key = ?", new String[]{"k"}));
		// DataSharing reads through the same provider, so it sees the updated value.
		assertEquals("b", DataSharing.getSharedValue("k"));
		assertEquals(1, cr.delete(KeyProvider.CONTENT_URI, "key = ?", new String[]{"k"}));
		// A missing key reads as an empty string through DataSharing, where stored() would give
		// null.
		assertEquals("", DataSharing.getSharedValue("k"));

		Uri other = Uri.parse("content://b1_com.solsatra.android.GAND.GloftROLP.KeyProvider/other");
		// Each of the four operations on a path other than CONTENT_URI must throw
		// IllegalArgumentException; the counter reaches 4 only if every one does.
		int thrown = 0;
		try { cr.insert(other, v); } catch (IllegalArgumentException e) { thrown++; }
		try { cr.query(other, null, null, null, null); } catch (IllegalArgumentException e) { thrown++; }
		try { cr.update(other, v, null, null); } catch (IllegalArgumentException e) { thrown++; }
		try { cr.delete(other, null, null); } catch (IllegalArgumentException e) { thrown++; }
		assertEquals(4, thrown);
	}

	@Test
	public void missingInjectedValuesShowKillDialogAndRetryStopsAtTwo() {
		// With no injected values, getDynamicIGPCODE returns null and posts an alert, so the
		// looper is idled before the dialog is looked up.
		assertNull(UtilsWrapper.getDynamicIGPCODE());
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog cannot be dismissed by back or an outside touch; its positive button ends the
		// app's own process.
		assertFalse(shadowOf(dialog).isCancelable());
		// Earlier recorded kills are cleared so the check below sees only the one from this click.
		ShadowProcess.clearKilledProcesses();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		UtilsWrapper.getDynamicIGPCODE();
		UtilsWrapper.getDynamicIGPCODE();
		// Three calls in all leave retryNumValues at 2 in this game's injectedValues preferences.
		assertEquals(2, UtilsWrapper.getPreferenceInt("retryNumValues", 0, "injectedValues" + UtilsWrapper.getGameName()));
		// No hidden property is decoded either.
		assertNull(UtilsWrapper.getAppProperty(main, "GAME-SHOP"));
	}

	@Test
	public void gameLanguageIsStoredAsGameCode() {
		// Language codes map to the game's own codes: es becomes SP, saved under
		// save_game_language in preferences named after the package.
		UtilsWrapper.setGameLanguage("es");
		assertEquals("SP", UtilsWrapper.getGameLanguage());
		assertEquals("SP", UtilsWrapper.getPreferenceString("save_game_language", "", app.getPackageName()));
		// An unknown code falls back to EN.
		UtilsWrapper.setGameLanguage("xx");
		assertEquals("EN", UtilsWrapper.getGameLanguage());
	}

	@Test
	public void marketingRedirectionKeepsPathFromRedir() {
		// When the link holds /redir/, everything before it is replaced by the site, so
		// A/redir/?x=1 with S gives S/redir/?x=1; without /redir/ the link comes back unchanged.
		assertEquals("S/redir/?x=1", UtilsWrapper.GetMarketingRedirectionSite("S", "A/redir/?x=1"));
		assertEquals("A/other/?x=1", UtilsWrapper.GetMarketingRedirectionSite("S", "A/other/?x=1"));
		// An empty site from native is a new String: the link keeps its host.
		String link = "https://redirect.example/redir/?from=ROLP";
		UtilsWrapper.SetMarketingSite(new String(""));
		assertEquals(link, UtilsWrapper.ReplaceURLWithMarketingSite(link));
		assertEquals(link, UtilsWrapper.GetMarketingRedirectionSite(link));
	}

	@Test
	public void deviceIdentityAndLocale() throws Exception {
		ShadowBuild.setSerial("1234");
		// With no Build.SERIAL or ro.serialno, only a cpuinfo line keyed "Serial" counts (not "flags ... serialize"),
		// and a machine with none gives "00".
		String cpuSerial = "00";
		// The expected value comes from the host machine's /proc/cpuinfo: a case-insensitive
		// serial line with some character other than 0 or whitespace supplies the text after its
		// first colon, trimmed.
		for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/cpuinfo")))
			if (line.matches("(?i)serial\\s*:.*[^0\\s].*"))
				cpuSerial = line.substring(line.indexOf(':') + 1).trim();
		assertEquals(cpuSerial, UtilsWrapper.getSerial());

		// The locale qualifier fr-rCA gives country CA and language fr.
		RuntimeEnvironment.setQualifiers("fr-rCA");
		assertEquals("CA", UtilsWrapper.getDeviceCountry());
		assertEquals("fr", UtilsWrapper.getDeviceLanguage());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("es");
		shadowOf(tm).setNetworkCountryIso("it");
		// Lookup order is SIM country, then network country, then the locale's country, seen as
		// each earlier source is emptied in turn: es, then it, then CA.
		assertEquals("es", UtilsWrapper.getUserCountryInfo());
		shadowOf(tm).setSimCountryIso("");
		assertEquals("it", UtilsWrapper.getUserCountryInfo());
		shadowOf(tm).setNetworkCountryIso("");
		assertEquals("CA", UtilsWrapper.getUserCountryInfo());
	}

	@Test
	public void simConnectivityAndSpace() {
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// A SIM still waiting for its PIN does not count; a ready SIM does.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
		assertFalse(UtilsWrapper.HasSim());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(UtilsWrapper.HasSim());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(UtilsWrapper.hasConnectivity());
		// A connected mobile network counts as connectivity but not as Wi-Fi; with no active
		// network both checks are false.
		assertFalse(UtilsWrapper.isConnectedWifi());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(UtilsWrapper.isConnectedWifi());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(UtilsWrapper.hasConnectivity());
		assertFalse(UtilsWrapper.isConnectedWifi());

		// A folder inside the package's own directory is measured at the part before the package name.
		File volume = new File(app.getCacheDir().getParentFile().getParentFile(), "vol");
		ShadowStatFs.registerStats(volume, 5000, 3000, 2560);
		// ShadowStatFs uses 4096-byte blocks, so 2560 available blocks are 10485760 bytes, exactly
		// 10 MB, while the 3000 free blocks would give 11; the result is available space in whole
		// megabytes, measured at vol.
		assertEquals(10L, UtilsWrapper.checkAvailableSpace(volume + "/" + app.getPackageName() + "/files", app));
	}

	@Test
	public void permissionBlockedOnlyByStoredDenialWithoutRationale() {
		String cam = Manifest.permission.CAMERA;
		String[] perms = {cam};
		UtilsWrapper.cameraPermissionState = 0;
		// With no stored denial the request may go ahead.
		assertTrue(UtilsWrapper.canRequestPermissionContinue(perms));
		UtilsWrapper.setPreference("game_permission_denied", true, cam);
		// Stored denial, no rationale, level 0 and no grant: the one combination that blocks.
		assertFalse(UtilsWrapper.canRequestPermissionContinue(perms));

		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(cam, true);
		// Each of a rationale, a nonzero cameraPermissionState or an existing grant lifts the
		// block on its own.
		assertTrue(UtilsWrapper.canRequestPermissionContinue(perms));
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(cam, false);
		UtilsWrapper.cameraPermissionState = 1;
		assertTrue(UtilsWrapper.canRequestPermissionContinue(perms));
		UtilsWrapper.cameraPermissionState = 0;
		shadowOf(main).grantPermissions(cam);
		assertTrue(UtilsWrapper.canRequestPermissionContinue(perms));
	}
}
