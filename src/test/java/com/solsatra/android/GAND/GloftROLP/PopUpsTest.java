/*
 * Tests the pop-up web view as the game drives it through PopUpsBridgeClass: placement above the
 * game, the loading, shown and hidden states, link schemes, JavaScript calls, the back key and
 * teardown. Callbacks to the game are read back from GameLog. Because Robolectric's WebView loads
 * nothing, page completion is simulated by calling the client's onPageFinished directly.
 */
package com.solsatra.android.GAND.GloftROLP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.ingamebrowser.InGameBrowser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopUpsTest {
	private static final String PAGE = "http://127.0.0.1/popup.html";
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		// Clears the PopUpsManager singleton through reflection, so each test starts before
		// InitPopUps whatever earlier tests did.
		Field f = PopUpsManager.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Marks the log after launch so each test sees only the callbacks it causes.
		GameLog.mark();
	}

	private static WebView find(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	private WebView webView() {
		// Searches the whole window, so null means no pop-up view exists at all.
		return find(main.getWindow().getDecorView());
	}

	/** Shows PAGE at (10, 20) sized 300 x 200 and lets the page finish. */
	private WebView showFinished() {
		assertTrue(PopUpsBridgeClass.InitPopUps());
		PopUpsBridgeClass.SetPopUpsViewSize(10, 20, 300, 200);
		assertEquals(0, PopUpsBridgeClass.ShowPopUpsView(PAGE));
		WebView wv = webView();
		shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
		ShadowLooper.idleMainLooper();
		GameLog.mark();
		return wv;
	}

	private static List<String> lines(String prefix) {
		List<String> out = new ArrayList<String>();
		for (String l : GameLog.since())
			if (l.startsWith(prefix))
				out.add(l);
		return out;
	}

	@Test
	public void showLoadsPageAboveGameAndHideHidesIt() {
		assertTrue(PopUpsBridgeClass.InitPopUps());
		PopUpsBridgeClass.SetPopUpsViewSize(10, 20, 300, 200);
		assertEquals(0, PopUpsBridgeClass.ShowPopUpsView(PAGE));
		ShadowLooper.idleMainLooper();
		WebView wv = webView();
		assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());
		// The requested size goes into the WebView's layout params. The position becomes padding
		// on its parent box, which is the last child of the root and so is drawn over the game.
		assertEquals(300, wv.getLayoutParams().width);
		assertEquals(200, wv.getLayoutParams().height);
		ViewGroup box = (ViewGroup) wv.getParent();
		assertEquals(10, box.getPaddingLeft());
		assertEquals(20, box.getPaddingTop());
		ViewGroup root = (ViewGroup) box.getParent();
		assertEquals(root.getChildCount() - 1, root.indexOfChild(box));
		// Still loading: not shown yet.
		assertEquals(View.GONE, wv.getVisibility());
		assertEquals(1, PopUpsBridgeClass.PopUpsViewState());

		// Finishing the page shows the view at once, without idling, and moves the state from 1 to
		// 2.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(2, PopUpsBridgeClass.PopUpsViewState());

		PopUpsBridgeClass.HidePopUpsView();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, webView().getVisibility());
		assertEquals(1, PopUpsBridgeClass.PopUpsViewState());
		// Only two view-state callbacks were sent since the launch mark, so starting the load
		// reported nothing.
		assertEquals(Arrays.asList("nativeOnViewState(2)", "nativeOnViewState(1)"), GameLog.since());

		// A later pop-up stays hidden until its own page has finished.
		assertEquals(0, PopUpsBridgeClass.ShowPopUpsView(PAGE + "?next"));
		ShadowLooper.idleMainLooper();
		wv = webView();
		assertEquals(View.GONE, wv.getVisibility());
		assertEquals(1, PopUpsBridgeClass.PopUpsViewState());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE + "?next");
		assertEquals(View.VISIBLE, wv.getVisibility());
	}

	@Test
	public void callsBeforeInitPopUpsReportErrorSixOrDoNothing() {
		// Hide before InitPopUps does nothing and logs nothing; Show refuses with code 6 and
		// reports the same code to the game.
		PopUpsBridgeClass.HidePopUpsView();
		ShadowLooper.idleMainLooper();
		assertEquals(6, PopUpsBridgeClass.ShowPopUpsView(PAGE));
		assertNull(webView());
		assertEquals(Arrays.asList("nativeOnErrorMessage(6)"), GameLog.since());
	}

	@Test
	public void linksOpenBrowserOrViewAndAreTracked() {
		WebView wv = showFinished();
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Survey data is appended to survey links, so form?id=1 becomes form?id=1&user=7.
		PopUpsBridgeClass.SetDataSurvey("&user=7");
		// One link per scheme: browser, survey, plain https, xpromo and exit. Only the leading
		// browser: prefix is stripped, so the inner back=browser:x stays in the URL.
		String[] urls = {"browser:http://127.0.0.1/news?back=browser:x", "survey:http://127.0.0.1/form?id=1",
				"https://127.0.0.1/shop", "xpromo:market://details?id=game", "exit:"};
		for (String u : urls)
			assertTrue(client.shouldOverrideUrlLoading(wv, u));
		ShadowLooper.idleMainLooper();

		// Started activities come back last first.
		assertEquals("market://details?id=game", shadowOf(main).getNextStartedActivity().getDataString());
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://127.0.0.1/shop", i.getDataString());
		// The survey link opens an activity whose url extra carries the appended survey data.
		assertEquals("http://127.0.0.1/form?id=1&user=7", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		i = shadowOf(main).getNextStartedActivity();
		assertEquals(InGameBrowser.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1/news?back=browser:x", i.getStringExtra("url"));
		assertNull(shadowOf(main).getNextStartedActivity());

		List<String> tracked = new ArrayList<String>();
		for (String u : urls)
			tracked.add("nativeOnAssetTracking(" + u + ")");
		// Each link is tracked in the order it was followed, with its full original text.
		assertEquals(tracked, lines("nativeOnAssetTracking"));
		// After the batch, which ends with exit:, the pop-up is hidden and back in state 1.
		assertEquals(View.GONE, webView().getVisibility());
		assertEquals(1, PopUpsBridgeClass.PopUpsViewState());
	}

	@Test
	public void javascriptRunsInPageAndEvaluationReachesGame() {
		WebView wv = showFinished();
		PopUpsBridgeClass.CallJavascript("setScore(3)");
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:setScore(3)", shadowOf(wv).getLastLoadedUrl());

		PopUpsBridgeClass.EvaluateJavascript("1+1", 77L);
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:1+1", shadowOf(wv).getLastEvaluatedJavascript());
		// Answering the evaluation callback reports the value together with the id given to
		// EvaluateJavascript.
		shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
		assertEquals(Arrays.asList("nativeOnJavaScriptEvaluation(2, 77)"), GameLog.since());

		// A decimal comma would split the value into two JavaScript arguments.
		Locale old = Locale.getDefault();
		// The previous locale is restored in finally so later tests keep their default.
		Locale.setDefault(Locale.FRANCE);
		try {
			PopUpsBridgeClass.OnControllerEvent(16, 0.5);
		} finally {
			Locale.setDefault(old);
		}
		ShadowLooper.idleMainLooper();
		// The value is written with six decimals and a dot whatever the default locale.
		assertEquals("javascript:onControllerEvent(16, 0.500000)", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void backKeyClosesShownPopUpOnly() {
		WebView wv = showFinished();
		assertTrue(PopUpsManager.handleBackKey());
		ShadowLooper.idleMainLooper();
		// Back on a shown pop-up acts like following exit: it sends controller event 16 with 0 to
		// the page, tracks an exit: link and reports state 1. With nothing shown, back is not
		// consumed.
		assertEquals("javascript:onControllerEvent(16, 0.000000)", shadowOf(wv).getLastLoadedUrl());
		assertEquals(Arrays.asList("nativeOnAssetTracking(exit:)", "nativeOnViewState(1)"), GameLog.since());
		assertEquals(View.GONE, webView().getVisibility());
		assertFalse(PopUpsManager.handleBackKey());
	}

	@Test
	public void destroyRemovesPopUpAndProgressFromLayout() {
		WebView wv = showFinished();
		View box = (View) wv.getParent();
		// Shows a progress dialog on the UI thread so destroy can be seen dismissing it.
		PopUpsManager.GetInstance().showProgress("Loading", true);
		ShadowLooper.idleMainLooper();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		PopUpsBridgeClass.DestroyPopUps();
		ShadowLooper.idleMainLooper();
		assertFalse(progress.isShowing());
		// Destroy detaches the whole box from the layout, not just the WebView, and leaves the
		// state at -1.
		assertNull(box.getParent());
		assertNull(webView());
		assertEquals(-1, PopUpsBridgeClass.PopUpsViewState());
	}
}
