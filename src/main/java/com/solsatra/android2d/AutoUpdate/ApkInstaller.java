/*
 * Downloads an APK over HTTP into AutoUpdateSettings.downloadDirectory while a DownloadingDialog
 * shows progress, then opens the system installer on it. The download runs on the calling thread
 * and posts all dialog work to the UI thread. paused and cancelRequested, written from other
 * threads, steer the copy loop. The activity given to the constructor is kept statically and is
 * also used by setLanguageAutoUpdate.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class ApkInstaller
{
	public static volatile boolean paused = false;
	public static volatile boolean cancelRequested = false;
	public static String gameLanguage = null;

	private static Activity activity;
	private final boolean showImages;
	private DownloadingDialog dialog;

	public interface InstallListener
	{
		void onFinished(String apkPath);

		void onCancel();
	}

	public ApkInstaller(Activity ac, boolean _showImages)
	{
		activity = ac;
		showImages = _showImages;
	}

	public static void setLanguageAutoUpdate()
	{
		// Does nothing until both a language and an activity are set; for example "FR" becomes
		// locale fr.
		if (gameLanguage == null || activity == null)
			return;
		Resources res = activity.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(new Locale(gameLanguage.toLowerCase(Locale.ROOT)));
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * Downloads in the calling thread (never the UI thread) and installs; the listener is called on the UI thread.
	 */
	public void downloadAndInstall(String url, final InstallListener listener)
	{
		final Activity ac = activity;
		// Both flags are reset so that a pause or cancel left over from an earlier download does
		// not affect this one.
		paused = false;
		cancelRequested = false;
		// Runnables posted from a worker thread run in order, so dialog exists before the progress
		// updates below reach it.
		ac.runOnUiThread(new Runnable()
		{
			public void run()
			{
				dialog = new DownloadingDialog(ac, showImages);
				dialog.show();
			}
		});

		// the name AutoUpdate.CheckVersionUpdateStatus clears
		String apkName = AutoUpdate.getApkName(ac);
		final File file = new File(AutoUpdateSettings.downloadDirectory + apkName);
		boolean complete = false;
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			// This is -1 when the server sends no length, and in that case the download counts as
			// complete once the stream ends.
			final int length = conn.getContentLength();
			ac.runOnUiThread(new Runnable()
			{
				public void run()
				{
					dialog.setMaxProgress(length);
				}
			});
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				int read, total = 0;
				while (!cancelRequested && (read = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, read);
					total += read;
					final int done = total;
					ac.runOnUiThread(new Runnable()
					{
						public void run()
						{
							dialog.updateProgress(done, done);
						}
					});
					// Polls every 100 ms while paused; a cancel ends both this wait and the read
					// loop.
					while (paused && !cancelRequested)
						Thread.sleep(100);
				}
				// For example, length 1000 with only 800 bytes read counts as incomplete, and so
				// does any cancel.
				complete = !cancelRequested && (length < 0 || total == length);
			}
			finally
			{
				out.close();
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// An incomplete or failed download is deleted and reported through onCancel.
		if (!complete)
			file.delete();

		final boolean installable = complete;
		ac.runOnUiThread(new Runnable()
		{
			public void run()
			{
				dialog.dismiss();
				if (!installable)
				{
					listener.onCancel();
					return;
				}
				Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? FileProvider.getUriForFile(ac, ac.getPackageName() + ".autoupdate", file)
					: Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				ac.startActivity(intent);
				// This is called right after the installer starts, not when installation ends.
				listener.onFinished(file.getPath());
			}
		});
	}
}
