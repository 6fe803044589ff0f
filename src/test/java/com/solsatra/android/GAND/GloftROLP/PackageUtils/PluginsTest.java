/*
 * Drives the static plugin calls the game makes against a running MainActivity: the logo overlay,
 * the clipboard, the Wi-Fi scanner and the proxy selector installed at startup. Logo and clipboard
 * calls take effect only after the main looper is idled. The scanner reports from its own thread
 * through GameLog, which wifiReport polls.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsatra.android.GAND.GloftROLP.GameLog;
import com.solsatra.android.GAND.GloftROLP.MainActivity;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void logoShowsOnceAndCloses() throws InterruptedException {
		MainActivity a = start();
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		int before = root.getChildCount();
		LogoViewPlugin.ShowLogo(0, 128, 64);
		// A second show while the first is still pending must not add a second view.
		LogoViewPlugin.ShowLogo(0, 128, 64);
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, root.getChildCount());
		ImageView logo = (ImageView) root.getChildAt(before);
		assertEquals(com.solsatra.android.GAND.GloftROLP.R.drawable.solsatra_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// The game may close the logo twice from its own thread before the UI thread runs.
		Thread game = new Thread(() -> { LogoViewPlugin.CloseLogo(); LogoViewPlugin.CloseLogo(); });
		game.start();
		// Joining first makes sure both close requests are queued before the main looper runs
		// them.
		game.join();
		ShadowLooper.idleMainLooper();
		assertEquals(before, root.getChildCount());
	}

	@Test
	public void clipboardCopyThenPaste() {
		start();
		// Nothing has been copied yet, so paste yields an empty string rather than null.
		assertEquals("", ClipboardPlugin.PasteFromClipboard());
		ClipboardPlugin.CopyToClipboard("level 7");
		// The copy lands on the main thread, so it must run before the paste can see it.
		ShadowLooper.idleMainLooper();
		assertEquals("level 7", ClipboardPlugin.PasteFromClipboard());
	}

	/** Waits for the scanner thread's next report to the game. */
	private static String wifiReport() throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time; on
		// timeout it returns none so the failing assertion shows what was missing.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			for (String line : GameLog.since()) {
				if (line.startsWith("SetWifiScannerResult")) {
					GameLog.mark();
					return line;
				}
			}
			Thread.sleep(50);
		}
		return "none";
	}

	private static ScanResult wifi(String ssid, String bssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		return r;
	}

	@Test
	public void wifiScannerReportsStatusAndSortedList() throws Exception {
		MainActivity a = start();
		WifiManager wm = (WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(false);
		GameLog.mark();
		WifiInfoPlugin.EnableWifiScanner();
		// With Wi-Fi off, the scanner reports status 2 and an empty object.
		assertEquals("SetWifiScannerResult(2, {})", wifiReport());
		WifiInfoPlugin.DisableWifiScanner();
		assertEquals("SetWifiScannerResult(-1, {})", wifiReport());
		assertEquals(-1, WifiInfoPlugin.GetWifiScannerStatus());

		wm.setWifiEnabled(true);
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>(Arrays.asList(wifi("b", "02"), wifi("a", "09"), wifi("b", "01"))));
		WifiInfoPlugin.EnableWifiScanner();
		// Results come back ordered by SSID and then BSSID: b/02, a/09, b/01 in becomes a/09,
		// b/01, b/02 out.
		assertEquals("SetWifiScannerResult(0, {\"available_wifis\":[{\"SSID\":\"a\",\"BSSID\":\"09\"},"
				+ "{\"SSID\":\"b\",\"BSSID\":\"01\"},{\"SSID\":\"b\",\"BSSID\":\"02\"}]})", wifiReport());
		assertEquals(0, WifiInfoPlugin.GetWifiScannerStatus());
		WifiInfoPlugin.DisableWifiScanner();
		wifiReport();
	}

	@Test
	public void proxyBypassWithSystemProxy() throws Exception {
		ProxySelector system = ProxySelector.getDefault();
		// The proxy host is set before the activity starts, so the selector is installed while a
		// system proxy is configured.
		System.setProperty("http.proxyHost", "127.0.0.1");
		try {
			start();
			ProxySelector s = ProxySelector.getDefault();
			assertTrue(s instanceof ProxyBypassSelector);
			List<Proxy> direct = Arrays.asList(Proxy.NO_PROXY);
			// Plain HTTP and socket URIs to localhost go direct, while HTTPS to localhost falls
			// through to the system selector's answer.
			assertEquals(direct, s.select(new URI("http://localhost/a")));
			assertEquals(direct, s.select(new URI("socket://localhost:9")));
			URI https = new URI("https://localhost/a");
			assertEquals(system.select(https), s.select(https));
		} finally {
			System.clearProperty("http.proxyHost");
			ProxySelector.setDefault(system);
		}
	}
}
