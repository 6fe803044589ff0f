/*
 * Tests the promotion page: launchIGP starts IGPFreemiumActivity for result from the current
 * MainActivity, and the activity loads a redirect URL built from the marketing site, the
 * GAME-IGP-CODE property and a language code, in the requested orientation. setCode puts the code
 * into the shared static jadProperties and saves the marketing site; restore puts both back,
 * removing the key if it was absent. The first test also checks that Back ends the page with
 * RESULT_OK and that the plugin manager reports request 400 as handled.
 */
package com.solsatra.igp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftROLP.MainActivity;
import com.solsatra.android.GAND.GloftROLP.UtilsWrapper;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.plugins.PluginManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InGamePromotionTest {
	private Object oldCode;
	private String oldSite;

	@Before
	public void setCode() {
		// put returns the previous value; null means the key was absent and restore removes it.
		oldCode = UtilsWrapper.jadProperties.put("GAME-IGP-CODE", "ROLP");
		oldSite = UtilsWrapper.marketingSite;
	}

	@After
	public void restore() {
		if (oldCode == null)
			UtilsWrapper.jadProperties.remove("GAME-IGP-CODE");
		else
			UtilsWrapper.jadProperties.put("GAME-IGP-CODE", oldCode);
		UtilsWrapper.marketingSite = oldSite;
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String page(Activity a) {
		WebView wv = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(wv).getLastLoadedUrl();
	}

	@Test
	public void launchOpensPortraitPageAndBackReturnsHandledResult() throws Exception {
		Field f = InGamePromotionPlugin.class.getDeclaredField("activity");
		f.setAccessible(true);
		// With the static activity cleared, launchIGP is expected to refuse and return false.
		f.set(null, null);
		assertFalse(InGamePromotionPlugin.launchIGP(2, true));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Language 2 is expected to give lg=FR and true a portrait page, with request code 400.
		assertTrue(InGamePromotionPlugin.launchIGP(2, true));
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(400, started.requestCode);
		IGPFreemiumActivity igp = Robolectric.buildActivity(IGPFreemiumActivity.class, started.intent).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, igp.getRequestedOrientation());
		assertEquals("https://redirect.example/redir/?from=ROLP&ctg=IGP&lg=FR", page(igp));

		igp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		igp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(igp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(igp).getResultCode());
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		// lifecycleDelegate and its plugins field are private, so both are reached by reflection.
		PluginManager plugins = (PluginManager) field(field(main, "lifecycleDelegate"), "plugins");
		assertTrue(plugins.dispatchActivityResult(400, shadowOf(igp).getResultCode(), null));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void deviceLanguageAndMarketingSiteShapeTheLandscapePage() {
		Robolectric.buildActivity(MainActivity.class).setup();
		UtilsWrapper.marketingSite = "http://127.0.0.1:8080";
		// Language -1 takes the device locale, here de-rDE, giving lg=DE in upper case, and
		// isPortrait false gives landscape.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), IGPFreemiumActivity.class)
				.putExtra("language", -1).putExtra("isPortrait", false);
		IGPFreemiumActivity igp = Robolectric.buildActivity(IGPFreemiumActivity.class, i).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, igp.getRequestedOrientation());
		assertEquals("http://127.0.0.1:8080/redir/?from=ROLP&ctg=IGP&lg=DE", page(igp));
	}
}
