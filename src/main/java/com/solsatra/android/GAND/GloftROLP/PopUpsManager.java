/*
 * Singleton that owns the popup's host activity, its container layout and a single
 * PopUpsViewComponent, standing between the static bridge and the WebView component. init stores
 * the activity and layout, and createViewComponent builds the component. showPopUps, hide, the
 * JavaScript calls and sizing are then passed on to it, and destroy drops all three references.
 * Most forwarding methods do nothing while no component exists, and state queries then report
 * undefined. It also opens external URLs, shows a spinner dialog, and reports errors and
 * orientation to native through the bridge.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.buongiorno.wrapper.StartActivity;

public class PopUpsManager {

    /**
     * The codes are the ints sent to native; E_UNDEFINED (-1) also serves as the generic failure
     * value.
     */
    public enum PopUpsError {
        E_UNDEFINED(-1),
        E_SUCCESSFUL(0),
        E_FILE_NOT_VALID(1),
        E_FILE_DOWNLONDING(2),
        E_FILE_DOWNLOND_FAILED(3),
        E_BRIDGE_CLASS_NEVER_INIT(4),
        E_UNZIP_FAILED(5),
        E_FAILED_TO_CREATE_WEBVIEW(6);

        private final int code;

        PopUpsError(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    };

    private ProgressDialog progressDialog;
    /**
     * Ints returned by getViewState and sent to native as the view state.
     */
    public enum ViewState {
        E_VS_UNDEFINED(-1),
        E_VS_NOT_DOWNLOAD(0),
        E_VS_INVISIBLE(1),
        E_VS_VISIBLE(2);

        private final int code;

        ViewState(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    };

    // ** Singleton class
    private static PopUpsManager _instance = null;

    /**
     * Created on the first call and kept for the life of the process; the private constructor
     * makes this the only way in.
     */
    public static PopUpsManager GetInstance() {
        if (_instance == null)
            _instance = new PopUpsManager();
        return _instance;
    }

    private Activity activity;
    private RelativeLayout layout;
    private PopUpsViewComponent viewComponent = null;

    /**
     * True only when a manager exists and its component reports VISIBLE (2).
     */
    public static boolean IsPopupShow() {
        if (_instance == null)
            return false;
        return _instance.getViewState() == PopUpsManager.ViewState.E_VS_VISIBLE.getCode();
    }

    /**
     * Lets the host activity route the back key here; false means the popup did not consume it.
     */
    public static boolean handleBackKey(){
        if (_instance != null)
            return _instance.handleBack();
        return  false;
    }

    private boolean handleBack(){
        if (viewComponent != null)
            return viewComponent.handleBack();
        return false;
    }
    public void callJavascript(String javascript) {
        if (viewComponent != null)
            viewComponent.runJavascript(javascript);
    }

    public void evaluateJavascript(String javascript, long callbackId) {
        if (viewComponent != null)
            viewComponent.evaluateJavascript(javascript, callbackId);
    }

    public Activity getActivity() {
        return activity;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public void hide() {
        if (viewComponent != null)
            viewComponent.hide();
    }

    public void onControllerEvent(int keycode, double value) {
        viewComponent.sendControllerEvent(keycode, value);
    }

    public void destroy() {
        // Already destroyed or never created, so there is nothing to do.
        if (viewComponent == null)
            return;
        if (activity != null) {
            viewComponent.destroy();
            // Also dismisses any spinner left over from showProgress.
            showProgress("", false);
            viewComponent = null;
            layout = null;
            // After this, init and createViewComponent must be called again before another show.
            activity = null;
        }
    }

    public void notifyError(int error) {
        PopUpsBridgeClass.OnErrorMessage(error);
    }

    public void openUrl(String strUrl) {
        try {
            // Null or empty URLs are ignored, and any failure to launch the view intent is
            // swallowed.
            if (strUrl == null || strUrl.isEmpty())
                return;
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            StartActivity.startActivity(activity, myIntent);
        } catch (Exception e){
        }
    }

    public void setBackgroundColor(int a, int r, int g, int b) {
        viewComponent.setBackgroundColor(a, r, g, b);
    }

    public void setDataSurvey(String data) {
        viewComponent.setSurveyData(data);
    }

    private PopUpsManager() {
    }

    public void init(Activity act, RelativeLayout layout) {
        if (act == null || layout == null) {
            // Rejects null arguments with the generic -1 error and keeps any earlier activity and
            // layout.
            notifyError(PopUpsError.E_UNDEFINED.getCode());
            return;
        }
        activity = act;
        this.layout = layout;
    }

    public PopUpsError showPopUps(boolean visible, String url) {
        PopUpsError result = PopUpsError.E_UNDEFINED;
        // If createViewComponent has not run, this reports error 6 to native and returns it.
        if (getViewComponent() == null) {
            result = PopUpsError.E_FAILED_TO_CREATE_WEBVIEW;
            notifyError(result.getCode());
        }
        else
            result = getViewComponent().show(visible, url);
        return result;
    }

    /**
     * Always posted to the UI thread, since dialogs must be created there; this needs a non-null
     * activity.
     */
    public void showProgress(final String msg, final boolean show){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    // Showing again replaces the current dialog rather than stacking a second one.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(msg);
                    progressDialog.show();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });

    }

    public PopUpsViewComponent getViewComponent() {
        return viewComponent;
    }

    public int getViewState() {
        if (getViewComponent() != null)
            return getViewComponent().getViewState();
        return ViewState.E_VS_UNDEFINED.getCode();
    }

    public boolean createViewComponent() {
        // new never yields null, so this always returns true and replaces any earlier component.
        viewComponent = new PopUpsViewComponent(this);
        return (viewComponent != null);
    }

    public void notifyScreenSizeChanged() {
        // The Configuration orientation constant is passed to native unchanged.
        int orientation = activity.getResources().getConfiguration().orientation;
        PopUpsBridgeClass.nativeOnScreenSizeChanged(orientation);
    }

    public void setViewSize(int x, int y, int width, int height) {
        // Calls made before createViewComponent are dropped, so the size must be set after it.
        if (viewComponent == null)
            return;
        getViewComponent().setSize(x, y, width, height);
    }

}
