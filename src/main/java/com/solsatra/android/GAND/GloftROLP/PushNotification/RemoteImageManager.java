/*
 * Fetches a push-notification image, either from a bundled raw resource or from a remote asset
 * service, and keeps the result in the static asset field. GetRemoteAsset runs the download on a
 * worker thread and polls until the worker yields an image or fails. The worker builds the URL
 * from a host cached in preferences, or from one found by chaining GetDatacenter, GetEnvironment
 * and GetIrisService over HTTP. The ETag header decides whether a new image is downloaded, the
 * copy stored by PNImageHelper is reused, or the bundled resource is used; all fields are static
 * and shared between the calling thread and the worker.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteImageManager {
    /**
     * Holds the result of the last Get*Asset call; the worker thread writes it and the polling
     * loop reads it.
     */
    private static Bitmap asset;
    private static String assetUrl;
    /**
     * Holds the pandora endpoint once a non-empty one is found, so later lookups skip both config
     * requests for the life of the process.
     */
    private static HashMap<String, String> pandoraCache;
    /**
     * Set by the worker when no URL can be built or when an exception escapes, which lets the poll
     * stop early.
     */
    private static Boolean fetchFailed = false;

    public static Bitmap GetAsset() {
        return asset;
    }

    /**
     * Looks up a raw resource named after SimplifiedAndroidUtils.assetName. getIdentifier gives 0
     * when there is no such resource, and the check on imageID keeps that case from counting as
     * success.
     */
    public static boolean GetLocalAsset(Context context) {
        asset = null;
        int imageID = 0;
        try {
            imageID = context.getResources().getIdentifier(SimplifiedAndroidUtils.assetName, "raw", context.getPackageName());
            asset = BitmapFactory.decodeResource(context.getResources(), imageID);
        } catch (Exception e) {
            asset = null;
        }
        return asset != null && imageID > 0;
    }

    /**
     * Blocks the caller while it polls. Returns true only if an image arrived within the polling
     * window; the worker is not stopped on timeout and may still set asset afterwards.
     */
    public static boolean GetRemoteAsset(final Context ctx) {
        asset = null;
        assetUrl = null;
        fetchFailed = false;
        Thread fetchThread = new Thread() {
            @Override
            public void run() {
                // GetAssetURL already queries the service when preferences hold no host. When the
                // result is still empty, one more lookup is tried before the worker marks the
                // fetch as failed.
                RemoteImageManager.assetUrl = RemoteImageManager.GetAssetURL(ctx);
                if (RemoteImageManager.assetUrl == null || RemoteImageManager.assetUrl.isEmpty()) {
                    RemoteImageManager.GetIrisService(ctx);
                    RemoteImageManager.assetUrl = RemoteImageManager.GetAssetURL(ctx);
                    if (RemoteImageManager.assetUrl == null || RemoteImageManager.assetUrl.isEmpty()) {
                        RemoteImageManager.fetchFailed = true;
                        return;
                    }
                }
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(RemoteImageManager.assetUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(5000);
                    conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                    conn.addRequestProperty("User-Agent", "Mozilla");
                    conn.addRequestProperty("Referer", "google.com");
                    int responseCode = conn.getResponseCode();
                    // Only one redirect hop is followed, for 301, 302 and 303, and the new
                    // connection carries none of the timeout or header settings made above.
                    if (responseCode != HttpURLConnection.HTTP_OK && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                        String redirectUrl = conn.getHeaderField("Location");
                        conn = (HttpURLConnection) new URL(redirectUrl).openConnection();
                    }
                    String currentEtag = conn.getHeaderField("ETag");
                    String fileLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // When no ETag has been stored this is the placeholder string, so the first
                    // response that has an ETag triggers a download.
                    String previousEtag = PNImageHelper.getEtagAssetFromFile(ctx, SimplifiedAndroidUtils.assetName);
                    if (currentEtag != null && !currentEtag.isEmpty()) {
                        // Download only when the ETag differs from the cached copy
                        if (!currentEtag.equals(previousEtag)) {
                            try {
                                Bitmap imageResponse = BitmapFactory.decodeStream(conn.getInputStream());
                                // The ETag and the time log are updated only when the image file
                                // was written, so a failed save is retried on the next call; the
                                // bitmap is returned either way.
                                if (PNImageHelper.SaveBitmapImageToExternalStorage(ctx, imageResponse, SimplifiedAndroidUtils.assetName) != null) {
                                    PNImageHelper.saveAssetEtag(ctx, SimplifiedAndroidUtils.assetName, currentEtag);
                                    PNImageHelper.loadMap(ctx);
                                    PNImageHelper.addAsset(ctx, SimplifiedAndroidUtils.assetName, System.currentTimeMillis());
                                    PNImageHelper.saveMap(ctx);
                                }
                                RemoteImageManager.asset = imageResponse;
                                return;
                            } catch (IOException e) {
                                return;
                            }
                        }
                        // The ETag matches, so the stored copy is used without reading the body;
                        // if that copy cannot be loaded, asset stays null and the caller polls
                        // until its window ends.
                        RemoteImageManager.asset = PNImageHelper.LoadBitmapImageFromStorage(ctx, SimplifiedAndroidUtils.assetName);
                        return;
                    }
                    // With no ETag header the bundled resource is used instead of the download,
                    // and if that also fails, asset stays null while fetchFailed stays false.
                    RemoteImageManager.GetLocalAsset(ctx);
                } catch (Exception e2) {
                    RemoteImageManager.fetchFailed = true;
                    RemoteImageManager.asset = null;
                }
            }
        };
        fetchThread.start();
        // Poll every 500 ms, about 10 seconds at most, for the download thread
        int retry = 0;
        while (true) {
            retry++;
            if (asset != null || fetchFailed) {
                break;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (retry > 20) {
                break;
            }
        }
        // Clearing assetUrl here does not stop the worker, which may still assign it.
        assetUrl = null;
        return asset != null;
    }

    private static String GetAssetURL(Context context) {
        // Preferences are checked first; a stored empty string is not null, so it is used as the
        // host as it stands.
        String iris = GetIrisServiceFromPreference(context);
        if (iris == null) {
            iris = GetIrisService(context);
        }
        if (iris != null) {
            return "https://" + iris + "/assets/YOUR_CLIENT_ID/" + SimplifiedAndroidUtils.assetName;
        }
        return null;
    }

    /**
     * Resolves the asset host via the pandora endpoint. The body of a 200 answer is the host, and
     * is stored in preferences only when non-empty. Any failure returns what was read so far,
     * possibly null.
     */
    public static String GetIrisService(Context context) {
        String pandoraEndpoint = GetEnvironment();
        if (pandoraEndpoint == null || pandoraEndpoint.isEmpty()) {
            return null;
        }
        String irisService = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(pandoraEndpoint + "/locate?service=asset");
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                irisService = EntityUtils.toString(entity);
                if (irisService != null && !irisService.isEmpty()) {
                    // This method and GetIrisServiceFromPreference both use Prefs.get(context)
                    // with the key iris_service, so the next GetAssetURL call finds this host
                    // without a request.
                    SharedPreferences mSharedPreferences = Prefs.get(context);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("iris_service", irisService);
                    editor.commit();
                }
            }
        } catch (Exception e) {
        }
        return irisService;
    }

    private static String GetIrisServiceFromPreference(Context context) {
        SharedPreferences mSharedPreferences = Prefs.get(context);
        if (mSharedPreferences.contains("iris_service")) {
            return mSharedPreferences.getString("iris_service", "");
        }
        return null;
    }

    /**
     * Resolves the pandora endpoint from the cache when present; otherwise it calls GetDatacenter
     * and then fetches that datacenter's URL config. Returns null when the datacenter is unknown,
     * the request fails or no pandora entry is found.
     */
    private static String GetEnvironment() {
        if (pandoraCache == null) {
            pandoraCache = new HashMap<>();
        }
        String pandoraEndpoint = pandoraCache.get("pandora");
        if (pandoraEndpoint != null && !pandoraEndpoint.isEmpty()) {
            return pandoraEndpoint;
        }
        HttpURLConnection urlConnection = null;
        try {
            String datacenter = GetDatacenter();
            if (datacenter != null) {
                String eveUrl = "https://config-service.example:443/config/YOUR_CLIENT_ID/datacenters/" + datacenter + "/urls";
                URL url = new URL(eveUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream urlStream = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream));
                    StringBuffer data = new StringBuffer();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        data.append(line);
                        // Lines are rejoined with carriage returns, which JSON parsing treats as
                        // whitespace.
                        data.append('\r');
                    }
                    reader.close();
                    // The answer may be a single object or an array whose first element holds the
                    // pandora key; any other shape leaves the endpoint null.
                    try {
                        JSONObject jsonObj = new JSONObject(data.toString());
                        pandoraEndpoint = jsonObj.getString("pandora");
                    } catch (JSONException e) {
                        try {
                            JSONArray array = new JSONArray(data.toString());
                            String name = array.get(0).toString();
                            JSONObject jsonObj2 = new JSONObject(name);
                            pandoraEndpoint = jsonObj2.getString("pandora");
                        } catch (JSONException e2) {
                        }
                    }
                    if (pandoraEndpoint != null && !pandoraEndpoint.isEmpty()) {
                        pandoraCache.put("pandora", pandoraEndpoint);
                    }
                }
                urlConnection.disconnect();
            }
        } catch (Exception e3) {
        }
        return pandoraEndpoint;
    }

    /**
     * Asks the config service for its datacenters. A single object gives its name directly, and an
     * array gives the first entry that is both active and preferred. Returns null on a non-200
     * answer, on a network error or when no entry matches.
     */
    private static String GetDatacenter() {
        String datacenter = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL("https://config-service.example:443/config/YOUR_CLIENT_ID/datacenters")
                    .openConnection();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream urlStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream));
                StringBuffer data = new StringBuffer();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    data.append(line);
                    data.append('\r');
                }
                reader.close();
                try {
                    return new JSONObject(data.toString()).getString("name");
                } catch (JSONException e) {
                    // A list of datacenters: pick the active, preferred one
                    try {
                        JSONArray array = new JSONArray(data.toString());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);
                            String name = jsonObj.getString("name");
                            String status = jsonObj.getString("status");
                            // getBoolean throws if an entry lacks preferred, which ends the whole
                            // scan with null even if a later entry would match.
                            boolean preferred = jsonObj.getBoolean("preferred");
                            if (status.equals("active") && preferred) {
                                return name;
                            }
                        }
                        return datacenter;
                    } catch (JSONException e2) {
                        return datacenter;
                    }
                }
            }
        } catch (Exception e3) {
        }
        return datacenter;
    }
}
