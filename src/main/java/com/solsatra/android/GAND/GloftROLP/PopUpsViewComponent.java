/*
 * Hosts the popup's WebView inside its own full-size RelativeLayout container, which is added to
 * the manager's layout and padded to the requested position. show(true) tears down and rebuilds
 * the container and WebView, then loads the URL with the view hidden. PageClient routes page
 * callbacks to the handle methods, and handlePageFinished makes the view visible if a show is
 * still requested. Links the page navigates to are intercepted by handleUrl and turned into
 * tracking, external opens or in-game browser launches. The flags showRequested, viewVisible,
 * pageLoading and pageFinished are shared by these callbacks, show and getViewState, and setSize
 * must run before the first show because view creation reads bounds.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solsatra.android.GAND.GloftROLP.GLUtils.TopLayer;
import com.solsatra.ingamebrowser.InGameBrowser;

import java.util.Locale;

public class PopUpsViewComponent {

    /**
     * Position and size in pixels from setSize: left and top become container padding, and width
     * and height become the WebView's layout size.
     */
    private class ViewBounds {
        public int left;
        public int top;
        public int width;
        public int height;

        public ViewBounds(int posX, int posY, int w, int h) {
            left = posX;
            top = posY;
            width = w;
            height = h;
        }
    }

    private class PageClient extends WebViewClient {

        public boolean hasError;
        /**
         * Set by exit links and the back key so that the next page-finished callback does not mark
         * the view visible; cleared when a new page starts.
         */
        public boolean exiting = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            handlePageFinished(this, view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            handlePageStarted(this, view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handlePageError(this, view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Keeps the default handling, which cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never navigates on its own.
            return handleUrl(this, view, url);
        }

    }

    private PopUpsManager manager;
    private PageClient pageClient;
    private WebView webView;
    private ViewBounds bounds;
    private RelativeLayout layout;
    /**
     * Reused by setSize to resize the WebView in place.
     */
    RelativeLayout.LayoutParams layoutParams;

    /**
     * showRequested holds the last show() argument, and viewVisible says whether the WebView was
     * actually made visible. pageFinished is set when a page finishes and cleared when a page is
     * loaded and on a load error.
     */
    private boolean showRequested = false;
    private boolean viewVisible = false;
    private boolean pageLoading = false;
    private boolean pageFinished = false;
    /**
     * Appended to survey: links by handleUrl; empty until setSurveyData is called.
     */
    String surveyData = "";

    private RelativeLayout.LayoutParams createLayoutParams() {
        // Needs bounds, so setSize must have run; the position comes from the container's padding,
        // not from these params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds.width, bounds.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        return params;
    }

    private void createView() {
        createContainer();
        // Created before configureWebView, which installs it as the WebView client.
        pageClient = new PageClient();
        webView = new WebView(manager.getActivity());
        configureWebView(webView);
        layoutParams = createLayoutParams();
        layout.addView(webView, layoutParams);
        TopLayer.Present(layout);
        webView.bringToFront();
    }

    private void destroyView() {
        // Removing the container also detaches the WebView, since the WebView is the container's
        // child.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            manager.getLayout().removeView(layout);
            layout = null;
            webView.destroy();
            webView = null;
        }
        if (pageClient != null) {
            pageClient = null;
        }
    }

    private void handlePageError(final PageClient pageClient, final WebView view, int errorCode, String description, String failingUrl) {
        // Clearing pageFinished keeps show from making the view visible until a later page
        // finishes.
        pageClient.hasError = true;
        pageFinished = false;
        // Every load error goes to native as the generic -1 code, not as the WebView's errorCode.
        PopUpsBridgeClass.OnErrorMessage(PopUpsManager.PopUpsError.E_UNDEFINED.getCode());
        if(viewVisible){
            hide();
        }
    }

    private void handlePageFinished(final PageClient pageClient, final WebView view, String url) {
        // A page loaded after an exit link or the back key leaves visibility as it is and reports
        // nothing.
        if (pageClient.exiting)
            return;
        PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_VISIBLE.getCode());
        view.getVisibility();
        int visibility = View.VISIBLE;
        // Example: show(true, url) sets showRequested, so the view turns VISIBLE when the page
        // finishes; if hide ran in the meantime, the view stays GONE.
        if (!showRequested){
            viewVisible = false;
            visibility = View.GONE;
        }
        else
            viewVisible = true;
        pageFinished = true;
        view.setVisibility(visibility);
    }

    private void handlePageStarted(PageClient pageClient, WebView view, String url, Bitmap favicon) {
        pageClient.hasError = false;
        pageClient.exiting = false;
        pageLoading = true;
    }

    /**
     * Every navigation is tracked, hides the popup, and is consumed by returning true. goto: does
     * nothing, and exit:, autoexit: and unknown schemes mark the load as exiting. xpromo: and
     * http(s) open externally, while browser: and survey: open the in-game browser. Only the leading
     * prefix is stripped. With surveyData "a=1", "survey:form?" opens "form?a=1".
     */
    private boolean handleUrl(final PageClient pageClient, WebView view, String url) {
        // Stays empty unless a browser: or survey: link sets it, so other links never open the
        // in-game browser.
        String browserUrl = "";
        PopUpsBridgeClass.OnAssetTracking(url);
        // hide runs show(false), which rebuilds a blank WebView before the link is acted on.
        hide();
        if (url.startsWith("goto:")) {}
        else if (url.startsWith("exit:") ||
                url.startsWith("autoexit:")) {
            pageClient.exiting = true;
        } else if (url.startsWith("xpromo:")) {
            manager.openUrl(url.substring("xpromo:".length()));
        } else if (url.startsWith("http:") ||
                url.startsWith("https:")) {
            manager.openUrl(url);
        } else if (url.startsWith("browser:")) {
            // For example, "browser:page.html" yields "page.html".
            browserUrl = url.substring("browser:".length());
        } else if (url.startsWith("survey:")) {
            browserUrl = url.substring("survey:".length()) + surveyData;
        } else
            pageClient.exiting = true;
        if (!browserUrl.isEmpty())
            InGameBrowser.showInGameBrowserWithUrl(browserUrl);
        return true;
    }

    private void configureWebView(WebView view) {
        WebSettings wSettings = view.getSettings();
        // JavaScript is needed for runJavascript, evaluateJavascript and the controller events.
        wSettings.setJavaScriptEnabled(true);
        wSettings.setAppCacheEnabled(false);
        wSettings.setSupportZoom(false);
        wSettings.setDefaultTextEncodingName("utf-8");
        wSettings.setLightTouchEnabled(true);
        wSettings.setLoadsImagesAutomatically(true);
        view.setWebViewClient(pageClient);
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage msg) {
                // Returning true marks console messages as handled, so they are not logged
                // further.
                return true;
            }
        });
        wSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);
        // Transparent by default so the game shows through; setBackgroundColor can override this.
        view.setBackgroundColor(Color.TRANSPARENT);
        // Starts hidden and only becomes visible once a page finishes while a show is requested.
        view.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The layer type API exists only from Honeycomb on, hence the version check.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public PopUpsViewComponent(PopUpsManager mngr) {
        manager = mngr;
    }

    private void createContainer() {
        layout = new RelativeLayout(manager.getActivity());
        // Padding, not margins, places the WebView at bounds.left and bounds.top inside a
        // container that fills its parent.
        layout.setPaddingRelative(bounds.left, bounds.top, 0, 0);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        manager.getLayout().addView(layout, containerParams);
    }

    public void runJavascript(final String javascript) {
        if (webView == null)
            return;
        // Example: "alert(1)" becomes "javascript:alert(1)". Posting runs the load on the
        // WebView's thread, and the call is dropped if no WebView exists yet.
        final String command = "javascript:" + javascript;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(command);
            }
        });
    }

    public void evaluateJavascript(String javascript, final long callbackId){
        if (webView == null)
            return;
        // Uses the same prefix as runJavascript; the result string comes back on the callback and
        // goes to native with callbackId unchanged.
        final String command = "javascript:" + javascript;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(command, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                        PopUpsBridgeClass.OnJavaScriptEvaluation(result, callbackId);
                    }
                });
            }
        });

    }

    public void hide() {
        // When a WebView exists, show(false) rebuilds it as a blank, hidden one; INVISIBLE (1) is
        // reported to native even when no WebView exists.
        show(false, "");
        try{
            if(layout != null){
                layout.setClickable(false);
            }
        } catch (Exception e){ }
        PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_INVISIBLE.getCode());
    }

    /**
     * For example, keycode 16 with value 0.5 gives "onControllerEvent(16, 0.500000)" in any locale.
     */
    public void sendControllerEvent(int keycode, double value) {
        String javascript = String.format(Locale.US, "onControllerEvent(%d, %f)", keycode, value);
        runJavascript(javascript);
    }

    public void destroy() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            // The container is detached from the manager's layout before the WebView is removed
            // from it and destroyed.
            manager.getLayout().removeView(layout);
            layout.removeView(webView);
            webView.destroy();
            webView = null;
            layout = null;
        }
        if (pageClient != null) {
            pageClient = null;
        }
    }

    public void setBackgroundColor(int a, int r, int g, int b) {
        // Color.argb packs the four 0-255 components; for example, (128, 255, 0, 0) gives
        // half-transparent red.
        webView.setBackgroundColor(Color.argb(a, r, g, b));
    }

    public void setSurveyData(String data){
        surveyData = data;
    }

    public PopUpsManager.PopUpsError show(final boolean visible, String url) {
        PopUpsManager.PopUpsError result = PopUpsManager.PopUpsError.E_UNDEFINED;
        // Recorded first, so page callbacks that fire later see the latest request.
        showRequested = visible;
        // Hiding before any WebView exists changes nothing and returns -1.
        if (!visible && webView == null)
            return result;
        if (visible) {
            destroyView();
            createView();
            if (webView != null) {
                if (manager != null) {
                    // Cleared before loading so the UI-thread step below keeps the new view hidden
                    // until handlePageFinished runs.
                    pageFinished = false;
                    webView.loadUrl(url);
                    result = PopUpsManager.PopUpsError.E_SUCCESSFUL;
                }
            } else
                result = PopUpsManager.PopUpsError.E_FAILED_TO_CREATE_WEBVIEW;
        }

         if(!visible){
             // Hiding replaces the WebView with a fresh one that has no page, which also stops the
             // current page.
             destroyView();
             createView();
         }
        // Visibility is applied on the UI thread. With pageFinished false, as right after
        // show(true), the view stays GONE until handlePageFinished shows it.
        manager.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(pageFinished) {
                    webView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    viewVisible = visible;
                } else
                {
                    webView.setVisibility(View.GONE);
                    viewVisible = false;
                }
            }
        });
        return result;
    }

    /**
     * VISIBLE (2) only while the WebView is shown. pageLoading is never cleared, so after the first
     * load starts this never returns -1.
     */
    public int getViewState() {
        int state = PopUpsManager.ViewState.E_VS_UNDEFINED.getCode();
        if (webView != null && viewVisible)
            state = PopUpsManager.ViewState.E_VS_VISIBLE.getCode();
        else if ((webView != null && !viewVisible && pageFinished) || pageLoading || !pageFinished )
            state = PopUpsManager.ViewState.E_VS_INVISIBLE.getCode();
        return state;
    }
    public Boolean handleBack() {
        // Back is consumed only while a show is requested; otherwise the activity handles it.
        if (webView != null && showRequested ) {
            PopUpsBridgeClass.OnAssetTracking("exit:");
            // Marks exiting so a page that finishes afterwards is not made visible again.
            pageClient.exiting = true;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Sends controller event 16 with value 0 to the page as
                    // "javascript:onControllerEvent(16, 0.000000)", then hides.
                    webView.loadUrl(String.format(Locale.US, "javascript:onControllerEvent(%d, %f)", 16, 0.0));
                    hide();
                }
            });
            return true;
        }
        return false;
    }

    public void setSize(int x, int y, int width, int height) {
        // Stored before posting, so a later show builds with these bounds even if no view exists
        // yet.
        bounds = new ViewBounds(x, y, width, height);
        manager.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Without a built view only the bounds are stored, and show picks them up when it
                // creates the view.
                if (layout != null) {
                    manager.getLayout().removeView(layout);
                    layout.removeView(webView);
                    layout = null;
                    layout = new RelativeLayout(manager.getActivity());
                    // The container is rebuilt rather than re-padded, and the shared layoutParams
                    // take the new width and height.
                    layout.setPadding(bounds.left, bounds.top, 0, 0);
                    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    manager.getLayout().addView(layout, containerParams);
                    layoutParams.width = bounds.width;
                    layoutParams.height = bounds.height;
                    layout.addView(webView, layoutParams);
                    if (layout != null) {
                        TopLayer.Present(layout);
                    }
                    webView.bringToFront();
                }
            }
        });
    }
}
