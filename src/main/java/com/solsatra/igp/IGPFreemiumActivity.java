package com.solsatra.igp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.GAND.GloftROLP.UtilsWrapper;

/**
 * The in-game promotion screen started by InGamePromotionPlugin.launchIGP. It shows the promotion
 * page for the language in the "language" extra, in the orientation the "isPortrait" extra picks.
 * Back finishes it with RESULT_OK.
 */
public class IGPFreemiumActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setRequestedOrientation(intent.getBooleanExtra("isPortrait", false)
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(pageUrl(intent.getIntExtra("language", -1)));
	}

	/**
	 * language indexes UtilsWrapper.gameLanguages; -1 takes the device language, and any other index
	 * outside the table takes the first entry.
	 * The marketing site, when set, stands in front of "/redir/", as in UtilsWrapper's other links.
	 */
	private String pageUrl(int language) {
		String lg;
		if (language == -1)
			lg = UtilsWrapper.getDeviceLanguage().toUpperCase();
		else
			lg = UtilsWrapper.gameLanguages[language >= 0 && language < UtilsWrapper.gameLanguages.length ? language : 0];
		return UtilsWrapper.ReplaceURLWithMarketingSite("https://redirect.example/redir/?from="
				+ UtilsWrapper.getAppProperty(this, "GAME-IGP-CODE") + "&ctg=IGP&lg=" + lg);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
