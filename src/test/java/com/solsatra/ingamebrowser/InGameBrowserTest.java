/*
 * Tests that showInGameBrowserWithUrl, given only a URL, starts InGameBrowser from the
 * MainActivity built first, that the browser's WebView loads that URL, and that Back finishes the
 * browser but not the game.
 */
package com.solsatra.ingamebrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftROLP.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InGameBrowserTest {
	@Test
	public void showsUrlOverGameAndBackClosesIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		InGameBrowser.showInGameBrowserWithUrl("http://127.0.0.1/help.html");
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(InGameBrowser.class.getName(), i.getComponent().getClassName());

		InGameBrowser browser = Robolectric.buildActivity(InGameBrowser.class, i).setup().get();
		WebView wv = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/help.html", shadowOf(wv).getLastLoadedUrl());
		// Both key down and key up are sent; the browser is expected to finish while MainActivity
		// stays.
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(browser.isFinishing());
		assertFalse(main.isFinishing());
	}
}
