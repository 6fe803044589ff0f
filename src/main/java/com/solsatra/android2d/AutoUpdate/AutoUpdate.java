/*
 * Checks a remote endpoint for a newer build on a background thread and stores the outcome in
 * preferences. The outcome is an update status and a download link, both keyed by the installed
 * version. StartUpdateGame later reads that link, hands it to ApkInstaller, and closes the app
 * according to the stored status. A launch counter in the same AUTOUPDATE preference group gates
 * when GetStatus reports statuses 1 and 4. The activity and the telephony values are static
 * fields, so they are shared by every caller in the process.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.buongiorno.sharedatalib.R;
import com.buongiorno.wrapper.util.Utils;
import com.solsatra.android.GAND.GloftROLP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftROLP.MainActivity;
import com.solsatra.android.GAND.GloftROLP.UtilsWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AutoUpdate 
{
	/**
	 * Becomes true when a check thread ends, whether or not the check succeeded, and goes back to
	 * false only through ResetCheckVersionUpdateStatus.
	 */
	public static boolean versionCheckDone = false;
	private static String downloadLink = "";
	/**
	 * Each check overwrites this value, and setStatusUpdate stores any negative value as 0.
	 */
	private static int updateStatus = -6;
	public static boolean downloading = false;

	private static Activity activity;
	private static Context context;

	/**
	 * Each value is fetched only while it is null, so the first InitDeviceValues call fixes these
	 * values for the whole process.
	 */
	private static String networkOperator, networkOperatorName, simOperator, simOperatorName, networkCountryIso, simCountryIso;
	private static boolean networkRoaming;

	/**
	 * Used to drop any check that starts within 20000 ms of the previous one.
	 */
	private static long lastCheckTime = 0;

	public static boolean counterIncremented = false;

	public AutoUpdate()
	{
		if (UtilsWrapper.getContext()  == null)
		{
			UtilsWrapper.setContext(context);
		}
	}
	public static void CheckVersionUpdateStatus() {

		CheckVersionUpdateStatus(UtilsWrapper.getAppProperty("URL-UPDATE"));
	}

	public static void CheckVersionUpdateStatus(String endPoint)
	{
		final String apkName = getApkName(getActivity());
		File exSDCard = ExternalStorage.getAllStorageLocations().get("sdCard");
		// The path falls back to a fixed path when no sdCard location is found. On API levels
		// above 22 the app's own external files directory replaces it.
		AutoUpdateSettings.downloadDirectory = exSDCard != null ? exSDCard.getPath() : "/storage/sdcard0";
		AutoUpdateSettings.downloadDirectory += "/Android/data/" + SUtils.getApplicationContext().getPackageName() + "/files/download/";
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			AutoUpdateSettings.downloadDirectory = UtilsWrapper.getContext().getExternalFilesDir(null) + "/download/";
		}
		final File file = new File(AutoUpdateSettings.downloadDirectory + apkName);
		// A leftover download is deleted before the throttle test, so this happens even on a call
		// that is then dropped.
		if (file.exists())
		{
			file.delete();
		}
		UtilsWrapper.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
		if (System.currentTimeMillis() - lastCheckTime < 20000)
			return;

		lastCheckTime = System.currentTimeMillis();
		final String url = endPoint;

		// The network request runs off the calling thread, because Android forbids network access
		// on the main thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String versionInstalled = SUtils.getVersionInstalled();
					String serialKey = UtilsWrapper.getSerialKey();
					String u = url.replace("SERIALKEY", serialKey);
					AutoUpdate.InitDeviceValues();
					// NETWORK_OPERATOR_NAME is replaced before NETWORK_OPERATOR, and the same
					// holds for SIM, because each shorter key is a prefix of the longer one.
					// Otherwise NETWORK_OPERATOR_NAME would become the operator code followed by
					// _NAME.
					u = u.replace("NETWORK_COUNTRY_ISO", networkCountryIso);
					u = u.replace("NETWORK_OPERATOR_NAME", networkOperatorName);
					u = u.replace("NETWORK_OPERATOR", networkOperator);
					u = u.replace("SIM_COUNTRY_ISO", simCountryIso);
					u = u.replace("SIM_OPERATOR_NAME", simOperatorName);
					u = u.replace("SIM_OPERATOR", simOperator);
					u = u.replace("IS_NETWORK_ROAMING", "" + networkRoaming);
					// Operator names can contain spaces, so spaces are encoded here.
					u = u.replaceAll(" ", "%20");

					URL url = new URL(u);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// The request carries no body: every parameter travels in the URL.
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.connect();

					String response = "";

					// Any code other than 200 leaves the response empty. An empty response passes
					// the test below, finds no "http", and so ends with status -1, which is stored
					// as 0.
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK)
					{
						response = convertStreamToString(conn.getInputStream());
					}

					// The available version sits between these two markers of the response
					int versionStart = response.indexOf("[VERSION_AVAILABLE]=");
					int versionEnd = response.indexOf("[DOWNLOAD_URL]");

					String availableVersion = "";
					if (versionStart > -1 && versionEnd > -1)
					{
						availableVersion = response.substring(versionStart + 20, versionEnd);
					}

					// An update is taken up when the version markers are absent or the offered
					// version is newer. For example, an offered 1.10 passes against an installed
					// 1.9.
					if (!response.equals("0") && !response.contains("Error")
						&& (availableVersion.isEmpty() || compareVersions(availableVersion, versionInstalled) > 0))
					{
						if (response.indexOf("http") >= 0)
						{
							// The link runs from the first "http" in the response to its end.
							downloadLink = response.substring(response.indexOf("http"));

							if (!AutoUpdateOptions.wifiRequired)
							{
								updateStatus = GetStatus();
							}
							else
							{
								if (IsConnectedWifi())
								{
									updateStatus = 1;

									// A stored 3 or any status above 4 becomes 2, while a
									// GetStatus result of 4 leaves the status at 1.
									if (GetStatus() >= 3)
									{
										if (GetStatus() != 4)
										{
											updateStatus = 2;
										}
									}
								}
								else
								{
									updateStatus = -1;
									downloadLink = "";
								}
							}
						}
						else
						{
							updateStatus = -1;
							downloadLink = "";
						}
					}
					else
					{
						updateStatus = 0;
						downloadLink = "";
					}

					// setStatusUpdate turns -1 into 0 before saving.
					setStatusUpdate(updateStatus);
					saveDownloadLink(downloadLink);
					versionCheckDone = true;
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch (SocketTimeoutException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Also reached after an exception, so a caller polling GetCheckVersionUpdateStatus
				// stops waiting; the status and link from an earlier check stay in preferences.
				versionCheckDone = true;

			}
		}).start();
	}

	public static boolean GetCheckVersionUpdateStatus()
	{
		return versionCheckDone;
	}

	/**
	 * Reads the status stored for the installed version and returns it unchanged unless updates
	 * are enabled and it is 1 or 4. Those two pass through only while the launch counter is 0. For
	 * example, a stored 1 with 2 launches gives 0.
	 */
	public static int GetStatus()
	{
		String versionInstalled = SUtils.getVersionInstalled();
		if (UtilsWrapper.getPreferenceInt("PREFERENCE_UPATE_STATUS_" + versionInstalled, 0, "AUTOUPDATE") == 3)
		{
			return 3;
		}

		int status = UtilsWrapper.getPreferenceInt("PREFERENCE_UPATE_STATUS_" + versionInstalled, 0, "AUTOUPDATE");

		int gameLaunches = UtilsWrapper.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
		if (!AutoUpdateOptions.updateEnabled || !(status == 1 || status == 4))
			return status;
		if (gameLaunches == 0 && status == 1)
			return 1;
		if (gameLaunches == 0 && status == 4)
			return 4;
		return 0;
	}

	public static void Init() {
	}

	public static void InitDeviceValues()
	{
		// Builds one fallback label from the SIM state and puts it in place of any blank operator
		// code or name. Blank country codes are kept as they are, and roaming is read again on
		// every call.
		TelephonyManager tMgr = (TelephonyManager) UtilsWrapper.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		int simState = tMgr.getSimState();

		String errorString = "SIM_ERROR_UNKNOWN";
		switch (simState)
		{
		case (TelephonyManager.SIM_STATE_ABSENT):
			errorString = "SIM_ABSENT";
			break;
		case (TelephonyManager.SIM_STATE_PUK_REQUIRED):
			errorString = "SIM_PUK_REQUIRED";
			break;
		case (TelephonyManager.SIM_STATE_PIN_REQUIRED):
			errorString = "SIM_PIN_REQUIRED";
			break;
		}

		if (networkOperator == null)
			networkOperator = tMgr.getNetworkOperator();
		if (networkOperator.trim().length() == 0)
		{
			networkOperator = errorString;
		}

		if (networkOperatorName == null)
			networkOperatorName = tMgr.getNetworkOperatorName();
		if (networkOperatorName.trim().length() == 0)
		{
			networkOperatorName = errorString;
		}

		if (simOperator == null)
			simOperator = tMgr.getSimOperator();
		if (simOperator.trim().length() == 0)
		{
			simOperator = errorString;
		}

		if (simOperatorName == null)
			simOperatorName = tMgr.getSimOperatorName();
		if (simOperatorName.trim().length() == 0)
		{
			simOperatorName = errorString;
		}

		if (networkCountryIso == null)
			networkCountryIso = tMgr.getNetworkCountryIso();
		if (simCountryIso == null)
			simCountryIso = tMgr.getSimCountryIso();
		networkRoaming = tMgr.isNetworkRoaming();
	}

	/**
	 * True only when the active network is connected and of Wi-Fi type; a missing service, no
	 * active network or any exception gives false.
	 */
	public static boolean IsConnectedWifi()
	{
		boolean result = false;

		try
		{
			ConnectivityManager connManager = (ConnectivityManager) UtilsWrapper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager == null)
				return false;

			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
			if (activeNetwork == null)
			{
				return false;
			}
			if (activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
			{
				result = true;
			}
		}

		catch (Exception e)
		{
		}
		return result;
	}

	public static String LoadDownloadLink()
	{
		// The installed version is appended to the key with no separator, matching
		// saveDownloadLink.
		String downloadLink = UtilsWrapper.getPreferenceString("PREFERENCE_DOWNLOAD_LINK" + SUtils.getVersionInstalled(), null, "AUTOUPDATE");
		return (downloadLink == null) ? "" : downloadLink;
	}

	public static void ResetCheckVersionUpdateStatus()
	{
		versionCheckDone = false;
	}

	/**
	 * Matches are case-insensitive: CN becomes ZH and ES_LATAM becomes EC, while any other code
	 * passes through unchanged.
	 */
	public static void SetGameLanguage(String language)
	{
		if (language.equalsIgnoreCase("CN"))
		{
			language = "ZH";
		}
		else if (language.equalsIgnoreCase("ES_LATAM"))
		{
			language = "EC";
		}
		ApkInstaller.gameLanguage = language;
	}

	/**
	 * Unlike setStatusUpdate, this stores negative values as given, and it first gives
	 * UtilsWrapper a context if it has none.
	 */
	public static void SetStatus(int value)
	{

		if (UtilsWrapper.getContext() == null)
		{
			UtilsWrapper.setContext(SUtils.getApplicationContext());
		}

		String versionInstalled = SUtils.getVersionInstalled();
		UtilsWrapper.setPreference("PREFERENCE_UPATE_STATUS_" + versionInstalled, value, "AUTOUPDATE");
	}

	public static void StartUpdateGame(final String downloadLink)
	{
		// When the given link is null, blank or the text "null", the link saved by the last check
		// is used, and anything before its first "http" is dropped.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ApkInstaller installer = new ApkInstaller(getActivity(), true);
				String link = downloadLink;
				if(isInfoInvalid(link)) {
					link = LoadDownloadLink();
				}
				installer.downloadAndInstall(link.substring(link.indexOf("http")), new ApkInstaller.InstallListener()
				{
					@Override
					public void onFinished(String apkPath)
					{
						// For statuses 2, 3 and 5, the app exits the process below API 28 and
						// otherwise finishes the main activity. For any other status it finishes
						// only the cached activity.
						if (GetStatus() == 2 || GetStatus() == 3 || GetStatus() == 5)
						{
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
								Utils.exit(0);
							else
								MainActivity.getActivityContext().finish();
						}
						else
							getActivity().finish();
					}

					@Override
					public void onCancel()
					{
						// Clears the downloading flag. Only statuses 2, 3 and 5 end the process on
						// cancel.
						AutoUpdate.downloading = false;

						if (GetStatus() == 2 || GetStatus() == 3 || GetStatus() == 5)
						{
							Utils.exit(0);
						}

					}
				});
			}
		}).start();
	}

	// The download's file name: ApkInstaller writes it and CheckVersionUpdateStatus clears it.
	static String getApkName(Context c)
	{
		// Spaces are removed, ".apk" is added, other characters become "_", and ".apk" turns into
		// ".bin". For example, "My Game!" becomes MyGame_.bin.
		return (c.getString(R.string.app_name).replaceAll(" ", "") + ".apk").replaceAll("[^a-zA-Z0-9.-]", "_").replace(
			".apk", ".bin");
	}

	// Compares dotted versions part by part, as numbers where both parts are numbers, so 1.10 is
	// newer than 1.9; a missing part counts as 0.
	private static int compareVersions(String a, String b)
	{
		// Parts that are not all digits compare as text, so "2a" against "10" is newer because '2'
		// sorts after '1'. BigInteger keeps long numeric parts from overflowing, and "1.2" equals
		// "1.2.0".
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y)) : x.compareTo(y);
			if (c != 0)
				return c;
		}
		return 0;
	}

	/**
	 * Lines are joined with no separator. A read error returns the text read so far, and the
	 * stream is closed in every case. A null stream gives "".
	 */
	private static String convertStreamToString(InputStream stream) throws IOException
	{
		if (stream != null)
		{
			StringBuilder writer = new StringBuilder();
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null)
					writer.append(line);

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				stream.close();
			}
			return writer.toString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Falls back to SUtils' activity and caches it, so setActivity takes priority when called
	 * first.
	 */
	public static Activity getActivity()
	{
		if(activity != null)
			return activity;
		return activity = SUtils.getActivity();
	}

	public static Context getContext()
	{
		return context;
	}

	public static boolean isDemoGame() {
		return getActivity().getIntent().hasExtra("IS_DEMO");
	}

	public static boolean isDownloading()
	{
		return downloading;
	}

	/**
	 * A null, empty or blank value, or the literal text "null", counts as invalid.
	 */
	static boolean isInfoInvalid(String info) {
		return info == null || info.length() == 0 || info.equals("null") ||
				info.trim().length() == 0;
	}

	public static int loadDownloadSize()
	{
		return UtilsWrapper.getPreferenceInt("PREFERENCE_DOWNLOAD_SIZE", 0, "AUTOUPDATE");
	}

	public static void log(Object message)
	{
		if (message == null)
			return;
		if (message instanceof Exception)
		{
		}
		else
		{
		}
	}

	public static void saveDownloadLink(String downloadLink)
	{
		UtilsWrapper.setPreference("PREFERENCE_DOWNLOAD_LINK" + SUtils.getVersionInstalled(), downloadLink, "AUTOUPDATE");
	}

	/**
	 * Stores the Content-Length of the link, which is -1 when the server gives no length or the
	 * connection fails.
	 */
	public static void saveDownloadSize(String downloadLink)
	{
		int length = -1;
		try
		{
			URL url = new URL(downloadLink);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			conn.connect();

			length = conn.getContentLength();

		}
		catch (IOException e)
		{
		}
		UtilsWrapper.setPreference("PREFERENCE_DOWNLOAD_SIZE", length, "AUTOUPDATE");
	}

	public static void setActivity(Activity act)
	{
		activity = act;
	}

	public static void setContext(Context cxt)
	{
		context = cxt;
	}

	/**
	 * Sets the download dialog title font size
	 * 
	 * @param fontSize
	 *            - pixel dim
	 */
	public static void setDownloadDialogTitleFontSize(float fontSize)
	{
		AutoUpdateOptions.dialogTitleFontSize = fontSize;
	}

	public static void setStatusUpdate(int value)
	{
		String versionInstalled = SUtils.getVersionInstalled();
		if (value < 0)
			value = 0;
		UtilsWrapper.setPreference("PREFERENCE_UPATE_STATUS_" + versionInstalled, value, "AUTOUPDATE");
	}

	/**
	 * Resets the counter to 0 when updates are disabled or the count has reached 5. Otherwise it
	 * adds 1 at most once per process, guarded by counterIncremented. The counter therefore runs
	 * 0, 1, …, 5, then back to 0.
	 */
	static void updateLaunchCounter(int count)
	{
		if (!AutoUpdateOptions.updateEnabled || count >= 5)
		{
			count = 0;
		}
		else if (!AutoUpdate.counterIncremented)
		{
			AutoUpdate.counterIncremented = true;
			count++;
		}
		UtilsWrapper.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", count, "AUTOUPDATE");
	}
}
