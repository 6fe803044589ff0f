package com.solsatra.ingamebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.buongiorno.wrapper.StartActivity;
import com.solsatra.android.GAND.GloftROLP.MainActivity;

/**
 * The in-game browser: an activity over the game that shows one page in a WebView. Links load
 * inside it, and Back closes it so the game goes on.
 */
public class InGameBrowser extends Activity {

	private WebView webView;

	/**
	 * Opens the browser on url from the game's activity. Does nothing before the game has started
	 * or for an empty url.
	 */
	public static void showInGameBrowserWithUrl(String url) {
		Activity game = MainActivity.getActivityContext();
		if (game == null || url == null || url.isEmpty())
			return;
		Intent intent = new Intent(game, InGameBrowser.class);
		intent.putExtra("url", url);
		StartActivity.startActivity(game, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
