/*
 * Shows an auto-update download as a dialog with an icon, splash image, title, progress bar and
 * kilobyte counter, and keeps shared flags in step with it: AutoUpdate.downloading is set on show
 * and cleared on dismiss or cancel, while window focus and the Home and Back keys drive
 * ApkInstaller.paused. Pressing Back opens an exit confirmation whose Yes button asks the
 * installer to cancel and closes this dialog, and whose No button resumes. The static flags are
 * read by the confirmation's listeners to tell the opening Back press from a later one.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.buongiorno.sharedatalib.R;
import com.buongiorno.wrapper.util.Utils;

public class DownloadingDialog extends Dialog {

    private Activity activity;
    /**
     * Static, so the value from the most recently constructed dialog applies to every instance,
     * including one created earlier.
     */
    private static boolean showImages;

    public static boolean exitDialogShowing;
    public static boolean backPressed;
    /**
     * Time the confirmation was opened; Back presses on it within minDismissDelay milliseconds of
     * this are ignored.
     */
    public static long lastBackTime = 0;
    public static long minDismissDelay = 1000;

    public DownloadingDialog(Activity ac, boolean _showImages) {
        super(ac);
        activity = ac;
        showImages = _showImages;
    }

    private ImageView iconView = null;
    private ImageView splashView = null;

    private ProgressBar progressBar = null;
    private TextView titleView = null;
    private TextView progressText = null;
    private int progress = 0;

    /**
     * Has no effect before onCreate has looked up the views, which happens on the first show().
     */
    public void setMaxProgress(int value) {
        if (progressBar != null)
            progressBar.setMax(value);
    }

    /**
     * progress goes to the bar, while the label shows progressBytes in whole kilobytes by integer
     * division, e.g. 1536000 bytes reads 1500 kB and 1023 bytes reads 0 kB.
     */
    public void updateProgress(int progress, int progressBytes) {
        this.progress = progress;
        if (progressBar != null)
            progressBar.setProgress(this.progress);
        if (progressText != null)
            progressText.setText(progressBytes / 1024 + " kB");

    }

    /**
     * Dereferences the views without null checks, so it is only usable once onCreate has run; when
     * showImages is false it does nothing.
     */
    public void applyBranding() {
        if (showImages) {
            String appTitle = activity.getResources().getString(R.string.app_name);

            if (AutoUpdateOptions.dialogTitleFontSize != 0f) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AutoUpdateOptions.dialogTitleFontSize);
            }
            titleView.setText(Html.fromHtml("<b>" + appTitle + "</b>"));
            // Overrides the icon that onCreate set with a different drawable.
            iconView.setImageResource(com.solsatra.android.GAND.GloftROLP.R.drawable.icon_g);
            splashView.setImageResource(com.solsatra.android.GAND.GloftROLP.R.drawable.backgound_update);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Both cancel and dismiss clear the flag that show() set.
        AutoUpdate.downloading = false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AutoUpdate.downloading = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the confirmation's Yes handler can dismiss this dialog from inside its anonymous
        // listener.
        currentDialog = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside must not close the dialog, which would clear AutoUpdate.downloading
        // mid-download.
        setCanceledOnTouchOutside(false);
        setContentView(com.solsatra.android.GAND.GloftROLP.R.layout.layout_downloading_dialog);

        LinearLayout iconLoadingLayout = (LinearLayout) findViewById(com.solsatra.android.GAND.GloftROLP.R.id.dowloading_icon_loading);
        LinearLayout splashLoadingLayout = (LinearLayout) findViewById(com.solsatra.android.GAND.GloftROLP.R.id.dowloading_splash_loading);

        iconView = (ImageView) findViewById(com.solsatra.android.GAND.GloftROLP.R.id.imgview_dowloading_icon);
        if (showImages)
            iconView.setImageResource(com.solsatra.android.GAND.GloftROLP.R.drawable.icon);
        splashView = (ImageView) findViewById(com.solsatra.android.GAND.GloftROLP.R.id.imgview_dowloading_dialog_splash);
        if (showImages)
            splashView.setImageResource(com.solsatra.android.GAND.GloftROLP.R.drawable.backgound_update);

        titleView = (TextView) findViewById(com.solsatra.android.GAND.GloftROLP.R.id.tv_downloading_title);
        titleView.setSelected(true);
        TextView text = (TextView) findViewById(com.solsatra.android.GAND.GloftROLP.R.id.tv_downloading_text);
        progressBar = (ProgressBar) findViewById(com.solsatra.android.GAND.GloftROLP.R.id.probar_downloading_dialog_progressbar);
        progressText = (TextView) findViewById(com.solsatra.android.GAND.GloftROLP.R.id.tv_downloading_dialog_progresstext);

        // Called last, after every view lookup above, since it writes to titleView, iconView and
        // splashView.
        applyBranding();
    }

    DownloadingDialog currentDialog = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            ApkInstaller.paused = true;

            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This toggle is overridden just below when no confirmation is open; it only has an
            // effect when one already is.
            ApkInstaller.paused = !ApkInstaller.paused;
            // Lets the confirmation's key listener swallow one Back event after it opens before a
            // later one can close it.
            backPressed = true;

            if (!exitDialogShowing) {
                lastBackTime = System.currentTimeMillis();

                ApkInstaller.paused = true;
                exitDialogShowing = true;

                ExitConfirmDialog confirmDialog = new ExitConfirmDialog(this.activity);
                // Statuses 2, 5 and 3 use the exit wording, matching the statuses for which Yes
                // also quits the app; any other status asks to cancel.
                confirmDialog.setTitle(this.activity.getResources().getString(
                        (AutoUpdate.GetStatus() == 2) ||
                                (AutoUpdate.GetStatus() == 5) ||
                                (AutoUpdate.GetStatus() == 3) ? com.solsatra.android.GAND.GloftROLP.R.string.string_autoupdate_confirmation_exit :
                                com.solsatra.android.GAND.GloftROLP.R.string.string_autoupdate_confirmation_cancel));

                confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back events within minDismissDelay (1000 ms) of opening are ignored,
                            // e.g. a press 400 ms in does nothing.
                            if (System.currentTimeMillis() - lastBackTime < minDismissDelay)
                                return false;
                            if (!backPressed) {
                                // Opening set paused to true, so this toggle normally resumes the
                                // installer.
                                ApkInstaller.paused = !ApkInstaller.paused;
                                exitDialogShowing = false;
                                dialog.cancel();
                            } else
                                backPressed = false;
                        }
                        return false;
                    }
                });

                // Not cancelable, so the system does not close it on Back; closing happens only
                // through the explicit cancel() calls, which still fire the cancel listener below.
                confirmDialog.setCancelable(false);
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        exitDialogShowing = false;
                    }
                });

                confirmDialog.setButton3(activity.getResources().getString(com.solsatra.android.GAND.GloftROLP.R.string.string_autoupdate_COMMAND_YES),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes asks the installer to cancel, marks an update as still
                                // available, unpauses the installer, then closes the download
                                // dialog.
                                ApkInstaller.cancelRequested = true;
                                AutoUpdateSettings.updateAvailable = true;
                                ApkInstaller.paused = false;
                                currentDialog.dismiss();
                                currentDialog = null;
                                exitDialogShowing = false;

                                // For these statuses the app exits with code 0 after closing the
                                // confirmation.
                                if (AutoUpdate.GetStatus() == 2 ||
                                        AutoUpdate.GetStatus() == 5 ||
                                        AutoUpdate.GetStatus() == 3) {
                                    dialog.cancel();
                                    Utils.exit(0);
                                }
                            }

                        }
                );

                confirmDialog.setButton2(activity.getResources().getString(com.solsatra.android.GAND.GloftROLP.R.string.string_autoupdate_COMMAND_NO),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Paused was set on opening, so this toggle normally resumes the
                                // download.
                                ApkInstaller.paused = !ApkInstaller.paused;
                                exitDialogShowing = false;

                                dialog.cancel();
                            }
                        }
                );

                confirmDialog.show();
            }

            // Back is reported as unhandled and any other key as handled; neither path calls the
            // superclass.
            return false;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Pauses the installer whenever this dialog loses focus, for instance to the confirmation,
        // and resumes it when focus returns.
        ApkInstaller.paused = !hasFocus;
        super.onWindowFocusChanged(hasFocus);
        ApkInstaller.setLanguageAutoUpdate();
    }

    @Override
    public void show() {
        super.show();
        AutoUpdate.downloading = true;
    }
}
