/*
 * Static entry points that native code calls into, and static native callbacks that Java code
 * calls back out. Calls from native are forwarded to the PopUpsManager singleton, and some of them
 * are moved onto the UI thread through the stored activity. The On* methods relay view state,
 * errors, tracked URLs and JavaScript results to the native side. InitBridgeLibrary has to run
 * first, because it stores the activity that the UI-thread hops use and hands the container layout
 * to the manager.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PopUpsBridgeClass {
    /**
     * Set by InitBridgeLibrary and read by every method here that posts to the UI thread.
     */
    static Activity activity;

    public static native void nativeLog(int level, String tag, String msg, int size);

    public static native void nativeOnErrorMessage(int errorCode);

    public static native void nativeOnDownloadState(int state);

    public static native void nativeOnViewState(int state);

    public static native void nativeOnScreenSizeChanged(int orientation);

    public static native void nativeOnAssetTracking(String url);

    /**
     * callbackId is the value passed to EvaluateJavascript, so native can match each result to its
     * request.
     */
    public static native void nativeOnJavaScriptEvaluation(String evaluationResult, long callbackId);

    public static void CallJavascript(String javascript) {
        PopUpsManager manager = PopUpsManager.GetInstance();
        manager.callJavascript(javascript);
    }

    public static void DestroyPopUps() {
        // Runs on the UI thread because destroying removes views and tears down the WebView.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopUpsManager manager = PopUpsManager.GetInstance();
                manager.destroy();
            }
        });
    }

    public static void EvaluateJavascript(String javascript, long callbackId) {
        PopUpsManager manager = PopUpsManager.GetInstance();
        manager.evaluateJavascript(javascript, callbackId);
    }

    public static void HidePopUpsView() {
        // Before InitBridgeLibrary has run, this does nothing rather than posting.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PopUpsManager manager = PopUpsManager.GetInstance();
                    manager.hide();
                }
            });
        }
    }

    public static void InitBridgeLibrary(Activity act, RelativeLayout layout) {
        PopUpsManager manager = PopUpsManager.GetInstance();
        manager.init(act, layout);
        // Stored after the manager's init whether or not init accepted the arguments, so a null
        // act also lands here.
        activity = act;
    }

    public static boolean InitPopUps() {
        PopUpsManager manager = PopUpsManager.GetInstance();
        // Only builds the component; SetPopUpsViewSize must supply bounds before a popup is shown.
        return manager.createViewComponent();
    }

    public static void Log(int lvl, String file, String func, int line) {
        // Forwards file as the tag, func as the message and line as the size argument.
        nativeLog(lvl, file, func, line);
    }

    public static void OnAssetTracking(String url) {

        nativeOnAssetTracking(url);
    }

    public static void OnControllerEvent(int keycode, double value) {
        PopUpsManager manager = PopUpsManager.GetInstance();
        manager.onControllerEvent(keycode, value);
    }

    public static void OnDownloadState(int state) {
        nativeOnDownloadState(state);
    }

    public static void OnErrorMessage(int error) {
        nativeOnErrorMessage(error);
    }
    public static void OnJavaScriptEvaluation(String evaluationResult, long callbackId) {
        nativeOnJavaScriptEvaluation(evaluationResult, callbackId);
    }

    public static void OnViewState(int state) {
        nativeOnViewState(state);
    }

    public static void onScreenSizeChanged() {
        PopUpsManager manager = PopUpsManager.GetInstance();
        manager.notifyScreenSizeChanged();
    }

    public static int PopUpsViewState() {
        PopUpsManager manager = PopUpsManager.GetInstance();
        return manager.getViewState();
    }

    public static void SetBackgroundColor(int a, int r, int g, int b) {
        PopUpsManager manager = PopUpsManager.GetInstance();
        manager.setBackgroundColor(a, r, g, b);
    }

    public static void SetDataSurvey(String data) {
        PopUpsManager manager = PopUpsManager.GetInstance();
        manager.setDataSurvey(data);
    }

    public static void SetPopUpsViewSize(int x, int y, int width, int height) {
        PopUpsManager manager = PopUpsManager.GetInstance();
        manager.setViewSize(x, y, width, height);
    }

    public static int ShowPopUpsView(final String url) {
        // Kept if the task throws or the wait is interrupted, so the caller then gets -1.
        PopUpsManager.PopUpsError result = PopUpsManager.PopUpsError.E_UNDEFINED;
        try {
            FutureTask<PopUpsManager.PopUpsError> task = new FutureTask<PopUpsManager.PopUpsError>(
                    new Callable<PopUpsManager.PopUpsError>() {
                        public PopUpsManager.PopUpsError call() {
                            PopUpsManager manager = PopUpsManager.GetInstance();
                            return manager.showPopUps(true, url);
                        }
                    });
            // showPopUps creates views, so it runs on the UI thread. When the caller is already on
            // the UI thread, runOnUiThread runs the task at once, and get() returns without
            // blocking.
            activity.runOnUiThread(task);
            result = task.get();
        } catch (Exception e) {
        }
        // The enum is turned into its int code for native; for example, E_SUCCESSFUL gives 0.
        return result.getCode();
    }
}
