/*
 * Holds the shared static state and helpers a game uses on Android, and nothing here is tied to an
 * instance. Game properties come from the decrypted raw "hdv" resource: DecryptValuesContent fills
 * contentLines, LoadServices parses them into jadProperties, and getAppProperty reads from that
 * table. SetValuesNIH fills igpCode, ggiCode and platformId from injected values that
 * CheckInjectedValues finds in preferences, in a raw resource or in a matching APK under
 * /system/app. If any of the three is missing, it shows a dialog that ends the process. Permission
 * requests start GamePermission and block the caller until permissionRequestPending clears.
 * Device, locale and identifier helpers feed the EULA, terms and privacy links. Age, gender and an
 * identifier are stored encrypted.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.util.Utils;
import com.solsatra.android.GAND.GloftROLP.GLUtils.DefReader;
import com.solsatra.android.GAND.GloftROLP.GLUtils.Device;
import com.solsatra.android.GAND.GloftROLP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftROLP.PackageUtils.PermissionPlugin;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * NewApi lint is off for the whole class. In checkAndRequestPermission and
 * updateStatusListPermission, the runtime-permission calls such as checkSelfPermission run only
 * inside SDK_INT > LOLLIPOP_MR1 checks.
 */
@SuppressLint("NewApi")
public class  UtilsWrapper
{
    /**
     * When true, getAppProperty looks keys up in jadProperties, which is loaded from the decrypted
     * hdv content. When both this flag and useMetaInfServices are false, getAppProperty uses
     * string resources instead.
     */
    public static boolean useRawHdvFile = true;

    /**
     * Defaults to false. When true, getAppProperty also calls LoadServices, which fills the same
     * jadProperties table.
     */
    public static boolean useMetaInfServices;
    /**
     * Name of the raw resource that getSerialKey looks up with getIdentifier.
     */
    private static final String serialKeyFileName = "serialkey";
    /**
     * Used to build the entry path "res/raw/nih.bin" read from inside an APK found under
     * /system/app.
     */
    private static final String nihFileName = "nih";

    /**
     * Raw Hashtable of String keys to String values. LoadServices fills it once, and
     * parseJadProperty splits each line at its first ':'. A later line with the same key
     * overwrites the earlier value.
     */
    public static Hashtable jadProperties = new Hashtable();
    /**
     * Set only through setContext. CheckInjectedValues casts it to Activity, so it must hold an
     * Activity there. The locale, SIM and language helpers read it directly, unlike getContext,
     * which asks SUtils.
     */
    private static Context appContext = null;

    // campos para scure
    public static String nihKey = "NIH_KEY_PLACEHOLDER";
    /**
     * igpCode, ggiCode and platformId are filled by SetValuesNIH. Null means not loaded yet, which
     * makes the matching getDynamic getter run SetValuesNIH again on each call.
     */
    public static String igpCode;
    public static String ggiCode;
    /**
     * Filled by SetValuesNIH from getDynamicProdictID, so it holds the GAME-PRODUCT-ID property
     * rather than a field of the decrypted text.
     */
    public static String productId;
    public static String platformId;


    /**
     * Cached decrypted identifier. An empty string means not loaded, and getHDIDFV then looks it
     * up or generates it. hdidfvVersion is read or stored alongside it.
     */
    protected static String hdidfv = "";
    protected static String hdidfvVersion = "";

    /**
     * The link builders append user_age and gender only when this differs from "-1". setUserAge
     * can never store "-1" back, because any age below 13 becomes "0".
     */
    public static String userAge = "-1";   // -1 definimos si la edad es desconocida
    public static String userGender = "";

    /**
     * Scratch fields overwritten on every getAgeGate or getGenderGate call. Each holds the
     * decrypted digits, or "" when nothing is stored or decryption failed.
     */
    protected static String ageGate = "";
    protected static String genderGate = "";
    /**
     * When non-empty, this replaces everything before "/redir/" in the generated links.
     * SetMarketingSite also persists it.
     */
    public static String marketingSite = "";

    /**
     * Key passed to DefReader.decrypt together with the raw hdv content in DecryptValuesContent.
     */
    public static String contentKey = "CONTENT_KEY_PLACEHOLDER";

    /**
     * The order is significant: languageIndex points into this array, and index 0 ("EN") is the
     * fallback in setGameLanguage. There are 23 entries, so valid indices are 0 to 22.
     */
    public final static String[] gameLanguages = {"EN", "DE", "FR", "IT", "SP", "BR", "PT", "JP", "CN", "KR", "RU", "TR", "PL", "CZ", "NL", "TH", "VI", "AR", "ID", "ZT", "SC", "ZH", "ES_LATAM"};

    /**
     * Read directly as an index by getGameLanguage, so it must stay within 0 to 22.
     * setGameLanguage only ever assigns such values.
     */
    public static int languageIndex = 0;

    /**
     * All nine flags are set to true on API 22 and below, are recomputed by
     * updateStatusListPermission, and are cleared by getListPermissionRealRequest for each
     * permission it is about to request.
     */
    public static boolean hasPhoneStatePermission = false;
    public static boolean hasLocationPermission = false;
    public static boolean hasStoragePermission = false;
    public static boolean hasReadStoragePermission = false;
    public static boolean hasSendSmsPermission = false;
    public static boolean hasReadSmsPermission = false;
    public static boolean hasReceiveSmsPermission = false;
    public static boolean hasAccountsPermission = false;
    public static boolean hasCameraPermission = false;

    /**
     * canRequestPermissionContinue consults the stored denial preference for a permission only
     * when that permission's state here is 0. Nothing in this class assigns these fields.
     */
    public static int phoneStatePermissionState = 0;
    public static int storageWritePermissionState = 0;
    public static int storageReadPermissionState = 0;
    public static int sendSmsPermissionState = 0;
    public static int readSmsPermissionState = 0;
    public static int receiveSmsPermissionState = 0;
    public static int locationPermissionState = 0;
    public static int accountsPermissionState = 0;
    public static int cameraPermissionState = 0;

    /**
     * Set to true just before GamePermission starts. checkAndRequestPermission then polls until
     * another thread sets it back to false. While it is true, new requests return at once without
     * asking.
     */
    public static boolean permissionRequestPending = false;
    /**
     * True when the latest request array contained READ_PHONE_STATE and SEND_SMS, as counted by
     * haveSMSAndPhoneInRequest on the unfiltered input.
     */
    public static boolean smsAndPhoneRequested = false;

    /**
     * Starts at -1. Only the value 0 is treated specially by getGoogleAdIdStatus.
     */
    public static int googleAdIdState = -1;

    /**
     * Returns 0 only when googleAdIdState is 0. The values -1, 1 or anything else give 1, which
     * the link builders send as google_optout.
     */
    public static int getGoogleAdIdStatus()
    {
        return (googleAdIdState != 0) ? (1) : (0);
    }

    //--------------------Values NIH -----------------
    public static void SetValuesNIH()
    {
        // Any exception in this method, for example decrypted text with fewer than three ':'
        // fields or a field without '_', is swallowed before the dialog is reached. The codes then
        // stay null and the getters retry later.
        try
        {
            // Returns the encrypted injected string, or "" when no source yielded one.
            String values = CheckInjectedValues();
            boolean isError = TextUtils.isEmpty(values);
            // The decrypted text must hold at least three ':'-separated fields shaped
            // "name_value". For each, the piece after the first '_' is kept: "a_1:b_2:c_3" gives
            // igpCode "1", ggiCode "2" and platformId "3". "a_1_x" would also give "1".
            if (!TextUtils.isEmpty(values))
            {
                String s = DefReader.getInstance().decrypt(values, nihKey);
                String[] codesString = s.split(":");

                igpCode = codesString[0].split("_")[1];
                ggiCode = codesString[1].split("_")[1];
                platformId = codesString[2].split("_")[1];
                // The product id is not read from the decrypted text. It keeps an earlier value or
                // falls back to the GAME-PRODUCT-ID property.
                productId = getDynamicProdictID();

                String toEncode = productId + ":" + ggiCode + ":" + getAppProperty(UtilsWrapper.getActivity(), "MIDlet-Version") + ":" + getAppProperty(UtilsWrapper.getActivity(), "GAME-PLATFORM-ID") + ":" + getAppProperty(UtilsWrapper.getActivity(), "GAME-SHOP");
            }

            // Even when decryption succeeded, an empty code counts as failure, so the dialog below
            // covers both a missing source and an incomplete payload.
            if (isError || TextUtils.isEmpty(igpCode) || TextUtils.isEmpty(ggiCode) || TextUtils.isEmpty(platformId))
            {
                isError = true;
            }

            if (isError)
            {
                // The dialog must be built on the UI thread because this method can run on any
                // thread. It cannot be dismissed by back or an outside touch, and OK kills this
                // app's own process, so the game cannot go on without the three codes.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AlertDialog alert = new AlertDialog.Builder(UtilsWrapper.getActivity())
                                .setTitle("title")

                                .setMessage("message")

                                .setCancelable(false)

                                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Utils.kill(android.os.Process.myPid());
                                    }
                                })

                                .create();
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    }
                });
            }
        } catch (Exception ex)
        {

        }
    }

    /**
     * Lazily loads the code. It can still return null after SetValuesNIH fails, and each such call
     * runs SetValuesNIH again, which can show another dialog.
     */
    public static String getDynamicIGPCODE()
    {
        if (igpCode != null)
        {
            return igpCode;
        }
        else
        {
            SetValuesNIH();
            return igpCode;
        }
    }

    /**
     * Same lazy pattern as getDynamicIGPCODE, for ggiCode.
     */
    public static String getDynamicGGICode()
    {
        if (ggiCode != null)
        {
            return ggiCode;
        }
        else
        {
            SetValuesNIH();
            return ggiCode;
        }
    }

    /**
     * Unlike the other dynamic getters, this never calls SetValuesNIH. When productId is null it
     * reads GAME-PRODUCT-ID on every call without caching it.
     */
    public static String getDynamicProdictID()
    {
        if (productId != null)
        {
            return productId;
        }
        else
        {
            return getAppProperty(getActivity(), "GAME-PRODUCT-ID");
        }
    }

    /**
     * Same lazy pattern as getDynamicIGPCODE, for platformId.
     */
    public static String getDynamicPlatformID()
    {
        if (platformId != null)
        {
            return platformId;
        }
        else
        {
            SetValuesNIH();
            return platformId;
        }
    }

    // lineas desencriptadas del contenido del archivo hdv
    public static String[] contentLines;

    /**
     * Tries sources in this order: the "injectedValues" preference in the file
     * "injectedValues"+getGameName(); then, while canCheckInjectedValues allows it, the raw "nih"
     * resource; then an APK under /system/app whose package name equals this app's. A value found
     * in either of the last two sources is cached in that preference, so later calls stop at the
     * first step.
     */
    private static String CheckInjectedValues()
    {
        String values = "";
        try
        {
            values = getPreferenceString("injectedValues", "", "injectedValues" + getGameName());
            // The slow sources are tried only when no value is cached and the stored retry count
            // still passes canCheckInjectedValues.
            if (TextUtils.isEmpty(values) && canCheckInjectedValues())
            {
                // readNIH throws when the app has no "nih" raw resource. The outer catch then
                // returns "" and still counts a retry.
                values = readNIH();
                if (TextUtils.isEmpty(values))
                {
                    // If the directory cannot be listed, list() gives null and the loop throws.
                    // This ends in the outer catch.
                    String[] files = new File("/system/app").list();
                    for (int i = 0; i < files.length; i++)
                    {
                        if (files[i].endsWith(".apk"))
                        {
                            String appPath = "/system/app/" + files[i];
                            // The casts require setContext to have received an Activity. Otherwise
                            // a ClassCastException lands in the outer catch.
                            PackageManager pm = ((Activity) appContext).getPackageManager();
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(appPath, 0);
                            String name = packageInfo.packageName;
                            if (name.equals(((Activity) appContext).getPackageName()))
                            {
                                // A PathClassLoader over the APK path makes getResourceAsStream
                                // read an entry stored inside that archive.
                                ClassLoader classLoader = new PathClassLoader(appPath, null, PathClassLoader.getSystemClassLoader());
                                InputStream inputStream = classLoader.getResourceAsStream("res/raw/" + nihFileName + ".bin");
                                values = inputStreamToString(inputStream, "UTF-8");
                                if (!TextUtils.isEmpty(values))
                                {
                                    setPreference("injectedValues", values, "injectedValues" + getGameName());
                                }
                                // The scan stops at the first APK with this package name, even
                                // when its nih entry was empty.
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // The raw resource value is cached so the next call returns it straight from
                    // preferences.
                    setPreference("injectedValues", values, "injectedValues" + getGameName());
                }

                if (TextUtils.isEmpty(values))
                {
                    values = "";
                }
                // Every attempt past the preference step is counted, whether it found values or
                // not.
                increaseRetryCountValues();
            }
        } catch (Exception ex)
        {
            values = "";
            increaseRetryCountValues();
        }

        return values;
    }


    /**
     * Reads the raw hdv resource as text, decrypts it with contentKey and splits it on runs of
     * line breaks. Blank lines collapse, so "a\r\n\r\nb" gives ["a", "b"]. readContentFile's
     * exceptions are not caught here and pass to the caller.
     */
    public static void DecryptValuesContent()
    {
        String allLines = readContentFile();

        DefReader r = DefReader.getInstance();
        allLines = r.decrypt(allLines, contentKey);
        contentLines = allLines.split("(\\r?\\n|\\r)+");

        for (int i = 0; i < contentLines.length; i++)
        {
            contentLines[i] = contentLines[i].replace("\n", "");
            contentLines[i] = contentLines[i].replace("\r", "");
        }
    }

    /**
     * The body is empty, so every Log call discards its arguments. The string building in the
     * callers still runs.
     */
    public static void Log(String tag, String mensaje)
    {
    }

    public static void Log(String mensaje)
    {
        Log("", mensaje);
    }

    /**
     * Delegates to SUtils. This Activity can differ from appContext, which is only what setContext
     * last received.
     */
    public static Activity getActivity()
    {
        return SUtils.getActivity();
    }

    /**
     * appContext should be an Activity when CheckInjectedValues or getAppProperty(String) will
     * run, because both rely on that.
     */
    public static void setContext(Context context)
    {
        appContext = context;
    }

    /**
     * The preference helpers and resource readers go through this application context, not through
     * appContext.
     */
    public static Context getContext()
    {
        return SUtils.getApplicationContext();
    }

    /**
     * Obtiene la ubicacion de las carpetas en la SDcard
     */
    public static String getSDPath()
    {
        // Only the removed, unmounted and bad-removal states are rejected. Other states, such as
        // read-only, still pick external storage.
        String sd = Environment.getExternalStorageState();
        if (!sd.equals(Environment.MEDIA_REMOVED) && !sd.equals(Environment.MEDIA_UNMOUNTED) && !sd.equals(Environment.MEDIA_BAD_REMOVAL))
        {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            File solsaTraDir = new File(externalStorageDir, ".solsatra");
            // The result of mkdirs is ignored, so the external path is returned even if the folder
            // could not be created.
            solsaTraDir.mkdirs();
            return solsaTraDir.getAbsolutePath();
        }
        // Fallback is the app's internal files directory.
        return getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Obtiene el espacio disponible en MB de la ruta indicada
     */
    public static long checkAvailableSpace(String path, Context context)
    {
        // Any failure, including a null path or a StatFs error, reports 0 MB.
        try
        {
            File dir;
            // A path inside the app's package folder is cut just before the package name.
            // "/data/data/com.x.y/files" with package "com.x.y" gives "/data/data/".
            if (path.contains(context.getPackageName()))
            {
                dir = new File(path.substring(0, path.indexOf(context.getPackageName())));
            }
            else if (path == getSDPath())
            {
                dir = new File("/sdcard/");
            }
            else
            {
                dir = new File(path);
            }

            // Missing directories are created so that StatFs has an existing path to query.
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            StatFs stat = new StatFs(dir.getAbsolutePath());
            // The cast to long comes before the multiplication, so block size times block count
            // cannot overflow int. The bytes are then divided by 1048576 and truncated: 4096-byte
            // blocks times 1000 is 4096000 bytes, which gives 3 MB.
            return (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1048576L;
        } catch (Exception e)
        {
            return 0L;
        }
    }


    /**
     * Metodo que obtiene los propiedades del JAD
     */
    private static void LoadServices(Object midlet, String serviceFile)
    {
        // Loads properties once per process. If loading left the table empty, every call tries
        // again.
        if (jadProperties.size() > 0)
        {
            return;
        }

        Enumeration lines = null;
        try
        {
            // If decryption throws, lines stays null. The loop below then throws, and that
            // ends in its catch, leaving jadProperties empty.
            lines = Collections.enumeration(getAllValuesContentFile());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            String str;
            // Each line is trimmed and handed to parseJadProperty. Lines with no ':' after their
            // first character are dropped.
            while (lines.hasMoreElements())
            {
                str = (String) lines.nextElement();
                str = str.trim();
                parseJadProperty(str);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        Enumeration enumJadName = jadProperties.keys();
        Iterator enumJadValue = jadProperties.values().iterator();
        StringBuffer sb = new StringBuffer();

        while (enumJadName.hasMoreElements())
        {
            String key = (String) enumJadName.nextElement();
            String value = (String) enumJadValue.next();
            sb.append(key).append("^:^").append(value);
        }
    }

    // Lee las propiedades desde una URL
    private static void parse(URL url)
    {
        // Reads the URL as UTF-8, one line per parseLine call, until parseLine returns -1. An
        // IOException from opening ends the read quietly, and the finally block closes the reader
        // and then the stream.
        BufferedReader reader = null;
        InputStream inStream = null;
        try
        {
            inStream = url.openStream();
            reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
            int line = 1;
            do
            {
                line = parseLine(reader, line);
            } while (line >= 0);
        } catch (IOException e)
        {
        } finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
                if (inStream != null)
                {
                    inStream.close();
                }
            } catch (IOException e)
            {
            }
        }
    }


    /**
     * Lee una linea del archivo
     */
    private static int parseLine(BufferedReader reader, int line)
    {
        // Returns -1 at end of stream and line+1 otherwise. Blank lines are skipped, and a read
        // IOException also returns line+1.
        String ln;
        try
        {
            ln = reader.readLine();

            if (ln == null)
            {
                return -1;
            }

            ln = ln.trim();
            if (ln.length() != 0)
            {
                parseJadProperty(ln);
            }
        } catch (IOException e)
        {
        }
        return line + 1;
    }

    private static void parseJadProperty(String property)
    {
        // The split is at the first ':' only, so "Site: a:b" gives key "Site" and value "a:b". idx
        // > 0 rejects lines with no colon and lines that start with one.
        int idx = property.indexOf(":");
        if (idx > 0)
        {
            String key = property.substring(0, idx).trim();
            String value = property.substring(idx + 1).trim();
            jadProperties.put(key, value);
        }
    }

    public static String getUserAge()
    {
        return userAge;
    }

    public static void setUserAge(String age)
    {
        // parseInt throws NumberFormatException for non-numeric input, leaving userAge unchanged.
        // "12" and "-1" both store "0", while "13" is kept.
        UtilsWrapper.userAge = Integer.parseInt(age) < 13 ? "0" : age;
    }

    public static String getUserGender()
    {
        return userGender;
    }

    public static void setUserGender(String gender)
    {
        UtilsWrapper.userGender = gender;
    }

    public static String getAndroidId()
    {
        // Without a context, "" is returned rather than null.
        if (getContext() == null)
        {
            return "";
        }

        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Accepts only a non-null id of at least 15 characters that is not the one excluded
        // literal. Anything else gives "".
        if (androidId != null && !androidId.equals("9774d56d682e549c") && androidId.length() >= 15)
        {
            return androidId;
        }
        return "";
    }

    /**
     * Obtiene el correcto identificador
     *
     * @return ID
     */
    public synchronized static String getDeviceId(Context context)
    {
        // Fallback order: Build.SERIAL read by reflection on API above FROYO; then the ro.serialno
        // system property; then ANDROID_ID. A candidate is skipped when it is null, empty or
        // "unknown". Unlike getSerial, there is no length minimum and no CPU fallback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            String deviceId = null;
            try
            {
                deviceId = (String) Build.class.getField("SERIAL").get(null);
            } catch (SecurityException e1)
            {
            } // ignorar
            catch (NoSuchFieldException e1)
            {
            } catch (IllegalArgumentException e1)
            {
            } catch (IllegalAccessException e1)
            {
            }

            if (deviceId != null && !"unknown".equals(deviceId))
            {
                return deviceId;
            }
        }
        try
        {
            // SystemProperties is reached by reflection. The class object is passed as receiver to
            // a static method, where it is ignored. Any reflection failure falls through to
            // ANDROID_ID.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String deviceId = (String) get.invoke(c, "ro.serialno");
            if (deviceId != null && deviceId.length() > 0 && !"unknown".equals(deviceId))
            {
                return deviceId;
            }
        } catch (Exception e)
        {
        }

        // ANDROID_ID is returned as is, so this method can return null or "" when that setting has
        // no value.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && androidId.length() > 0)
        {
            return androidId;
        }
        else
        {
            return androidId;
        }
    }

    public static String getSerialKey()
    {
        // getIdentifier returns 0 for a missing resource. openRawResource then throws, the catch
        // ignores it, and the method returns null.
        int sid = getContext().getResources().getIdentifier(serialKeyFileName, "raw", getContext().getPackageName());
        try
        {
            InputStream is = getContext().getResources().openRawResource(sid);
            int size = is.available();

            byte[] buffer = new byte[size];
            // The buffer is sized by available() and filled with a single read. The text is
            // decoded with the platform default charset.
            is.read(buffer, 0, size);
            is.close();
            return new String(buffer);
        } catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Updates the in-memory site used by the link builders and also writes it to the activity's
     * preferences.
     */
    public static void SetMarketingSite(String site)
    {
        marketingSite = site;
        SaveMarketingSite();
    }
    public static String GetMarketingSite()
    {
        return marketingSite;
    }

    /**
     * Writes to getActivity().getPreferences, the activity-private file, under IGP_MARKETING_SITE.
     * commit is synchronous. Nothing in this class reads that value back.
     */
    private static void SaveMarketingSite()
    {
        Activity activity = getActivity();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("IGP_MARKETING_SITE", marketingSite);
        editor.commit();
    }


    /**
     * Uses the in-memory marketingSite. An empty site returns url unchanged.
     */
    public static String GetMarketingRedirectionSite(String url)
    {
        return GetMarketingRedirectionSite(marketingSite, url);
    }

    /**
     * Keeps the path from "/redir/" on and puts the site in front. Site "S" with "A/redir/?x=1"
     * gives "S/redir/?x=1". A URL without "/redir/" comes back unchanged.
     */
    public static String GetMarketingRedirectionSite(String site, String url)
    {
        if (!TextUtils.isEmpty(site) && url.indexOf("/redir/") != -1)
            return site + url.substring(url.indexOf("/redir/"));
        return url;
    }

    /**
     * Gives the same result as GetMarketingRedirectionSite(GetMarketingSite(), url).
     */
    public static String ReplaceURLWithMarketingSite(String url)
    {
        String site = GetMarketingSite();
        if (!TextUtils.isEmpty(site) && url.indexOf("/redir/") != -1)
            return site + url.substring(url.indexOf("/redir/"));
        return url;
    }

    //EULA
    public static String GenerateLinkEndUserLicenseAgreement(String game_lg)
    {
        // The op code is picked by shop: any of the five shop/hep values gives "FVGL",
        // "googleplay" gives "ANMP", "amazon" gives "AMAZ", and any other value leaves op empty.
        // So "shop_b2c" sends op=FVGL. GAME-SHOP must resolve to a non-null value, since equals is
        // called on it directly.
        String op = "";

        String shop = getAppProperty(getActivity(), "GAME-SHOP");
        if (shop.equals("shop") || shop.equals("shop_asp") || shop.equals("shop_b2c") || shop.equals("hep_oem") || shop.equals("hep_carrier"))
            op += "FVGL";
        else if (shop.equals("googleplay"))
            op += "ANMP";
        else if (shop.equals("amazon"))
            op += "AMAZ";

        String from = getAppProperty(getActivity(), "GAME-IGP-CODE");
        String game_ver = getAppProperty(getActivity(), "MIDlet-Version");
        // getDeviceCountry never returns null, so toUpperCase is reached with at least "XX".
        String country = getDeviceCountry().toUpperCase();
        String firmware = getDevceFirmware();
        String model_dev = getDeviceName();

        // getSerial always returns at least "00". getHDIDFV and getAndroidId may return "", which
        // gives an empty parameter value.
        String udid = getSerial();
        String hdidfv = getHDIDFV();
        String androidId = getAndroidId();
        int optout = getGoogleAdIdStatus();
        String url = "https://redirect.example/redir/?from=" + from + "&op=" + op
                + "&ctg=EULA"
                + "&game_ver=" + game_ver + "&lg=" + game_lg + "&country=" + country + "&f=" + firmware + "&d=" + model_dev + "&os=android";

        // The marketing site replaces everything before "/redir/" before the device parameters are
        // appended.
        url = ReplaceURLWithMarketingSite(url)
                + "&udid=" + udid
                + "&hdidfv=" + hdidfv
                + "&androidid=" + androidId
                + "&google_optout=" + optout;

        // Age and gender are sent only when the age is known. Gender also needs non-blank text.
        // Here igp_rev comes last, after them.
        if (getUserAge().compareTo("-1") != 0)
        {
            url = url + "&user_age=" + getUserAge();
            if (getUserGender() != null && getUserGender().trim().length() != 0)
            {
                url = url + "&gender=" + getUserGender();
            }
        }

        url += "&igp_rev=1005";
        return url;
    }

    public static String GenerateLinkTermOfUse(String game_lg)
    {
        // Builds the same URL as the EULA link with ctg=TERMS. The op mapping and the non-null
        // GAME-SHOP requirement are the same.
        String op = "";

        String shop = getAppProperty(getActivity(), "GAME-SHOP");
        if (shop.equals("shop") || shop.equals("shop_asp") || shop.equals("shop_b2c") || shop.equals("hep_oem") || shop.equals("hep_carrier"))
            op += "FVGL";
        else if (shop.equals("googleplay"))
            op += "ANMP";
        else if (shop.equals("amazon"))
            op += "AMAZ";

        String from = getAppProperty(getActivity(), "GAME-IGP-CODE");
        String game_ver = getAppProperty(getActivity(), "MIDlet-Version");
        String country = getDeviceCountry().toUpperCase();
        String firmware = getDevceFirmware();
        String model_dev = getDeviceName();

        String udid = getSerial();
        String hdidfv = getHDIDFV();
        String androidId = getAndroidId();
        int optout = getGoogleAdIdStatus();
        String url = "https://redirect.example/redir/?from=" + from + "&op=" + op
                + "&ctg=TERMS"
                + "&game_ver=" + game_ver + "&lg=" + game_lg + "&country=" + country + "&f=" + firmware + "&d=" + model_dev + "&os=android";
        url = ReplaceURLWithMarketingSite(url)
                + "&udid=" + udid
                + "&hdidfv=" + hdidfv
                + "&androidid=" + androidId
                + "&google_optout=" + optout;

        // Unlike the EULA link, igp_rev is appended before user_age and gender, so the parameter
        // order differs between the two links.
        String url2 = url + "&igp_rev=1005";
        if (getUserAge().compareTo("-1") != 0)
        {
            url2 = url2 + "&user_age=" + getUserAge();
            if (getUserGender() != null && getUserGender().trim().length() != 0)
            {
                url2 = url2 + "&gender=" + getUserGender();
            }
        }

        return url2;
    }

    public static String GenerateLinkPrivacyPolicy(String game_lg)
    {
        // Builds the same URL as the terms link with ctg=PRIVACY, including igp_rev placed before
        // the age and gender parameters.
        String op = "";

        String shop = getAppProperty(getActivity(), "GAME-SHOP");
        if (shop.equals("shop") || shop.equals("shop_asp") || shop.equals("shop_b2c") || shop.equals("hep_oem") || shop.equals("hep_carrier"))
            op += "FVGL";
        else if (shop.equals("googleplay"))
            op += "ANMP";
        else if (shop.equals("amazon"))
            op += "AMAZ";

        String from = getAppProperty(getActivity(), "GAME-IGP-CODE");
        String game_ver = getAppProperty(getActivity(), "MIDlet-Version");
        String country = getDeviceCountry().toUpperCase();
        String firmware = getDevceFirmware();
        String model_dev = getDeviceName();

        String udid = getSerial();
        String hdidfv = getHDIDFV();
        String androidId = getAndroidId();
        int optout = getGoogleAdIdStatus();
        String url = "https://redirect.example/redir/?from=" + from + "&op=" + op
                + "&ctg=PRIVACY"
                + "&game_ver=" + game_ver + "&lg=" + game_lg + "&country=" + country + "&f=" + firmware + "&d=" + model_dev + "&os=android";
        url = ReplaceURLWithMarketingSite(url)
                + "&udid=" + udid
                + "&hdidfv=" + hdidfv
                + "&androidid=" + androidId
                + "&google_optout=" + optout;

        String url2 = url + "&igp_rev=1005";
        if (getUserAge().compareTo("-1") != 0)
        {
            url2 = url2 + "&user_age=" + getUserAge();
            if (getUserGender() != null && getUserGender().trim().length() != 0)
            {
                url2 = url2 + "&gender=" + getUserGender();
            }
        }

        return url2;
    }

    /**
     * Obtiene El firmware del dispositivo
     *
     * @return OS
     */
    public static String getDevceFirmware()
    {
        // The release string is upper-cased, so letters in a release name become capitals while
        // digits and dots stay as they are.
        String os = Build.VERSION.RELEASE;
        return os.toUpperCase();
    }

    /**
     * Obtiene modelo del dispotivio
     *
     * @return Device Name
     */
    public static String getDeviceName()
    {
        // The model name is upper-cased and sent as the d parameter of the links.
        String dName = Build.MODEL;
        return dName.toUpperCase();
    }

    /**
     * Obtiene El Codigo del lenguaje del dispotivio
     *
     * @return Device lanugage
     */
    public static String getDeviceLanguage()
    {
        // First tries appContext's configured locale, where a null appContext throws and is
        // swallowed. Then it tries the JVM default locale, and finally returns "XX".
        String deviceLanguage;
        try
        {
            Configuration config = appContext.getResources().getConfiguration();
            deviceLanguage = config.locale.getLanguage();

            if (deviceLanguage != null && deviceLanguage.length() != 0)
            {
                return deviceLanguage;
            }
        } catch (Exception e)
        {
        }

        try
        {
            Locale locale = Locale.getDefault();
            deviceLanguage = locale.getLanguage();
            if (deviceLanguage != null && deviceLanguage.length() != 0)
            {
                return deviceLanguage;
            }
        } catch (Exception e)
        {
        }
        return "XX";
    }

    /**
     * Obtiene El Codigo del pais configurado en el dispositivo
     *
     * @return Device counrry
     */
    public static String getDeviceCountry()
    {
        // Same order as getDeviceLanguage, but the default-locale step runs outside any try block.
        // The "XX" fallback means callers always get a non-empty string.
        String countryCode = "";
        if (appContext != null)
        {

            try
            {
                Configuration config = appContext.getResources().getConfiguration();
                countryCode = config.locale.getCountry();

                if (countryCode != null && countryCode.length() != 0)
                {
                    return countryCode;
                }
            } catch (Exception e)
            {
            }
        }

        Locale locale = Locale.getDefault();
        countryCode = locale.getCountry();

        if (countryCode != null && countryCode.length() != 0)
        {
            return countryCode;
        }

        countryCode = "XX";
        return countryCode;
    }

    /**
     * Comprueba si exite la placa SIM
     *
     * @return true or false
     */
    public static boolean HasSim()
    {
        // Only SIM_STATE_READY yields true. Unknown, absent, PIN, PUK, unlisted states, a null
        // manager and any exception all leave the default string and return false.
        String simState = "SIM_ERROR_UNKNOWN";
        try
        {

            TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null)
            {
                switch (manager.getSimState())
                {
                    case TelephonyManager.SIM_STATE_UNKNOWN:
                        break;
                    case TelephonyManager.SIM_STATE_ABSENT:
                        simState = "SIM_ABSENT";
                        break;
                    case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                        simState = "SIM_PIN_REQUIRED";
                        break;
                    case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                        simState = "SIM_PUK_REQUIRED";
                        break;
                    case TelephonyManager.SIM_STATE_READY:
                        simState = "SIM_READY";
                        break;
                }
            }

        } catch (Exception e)
        {

        }

        // == works here because simState is only ever assigned string literals, which Java
        // interns, so "SIM_READY" compares by identity.
        if (simState == "SIM_READY")
        {
            return true;
        }
        return false;
    }

    /**
     * Decodes the whole stream with the given charset. The stream must be non-null.
     */
    private static String inputStreamToString(InputStream inputStream, String charsetName) throws IOException
    {
        return new String(inputStreamToBytes(inputStream), charsetName);
    }

    /**
     * Reads an InputStream fully into a byte array.
     *
     * @param in The InputStream.
     * @return The bytes read.
     * @throws IOException .
     */
    private static byte[] inputStreamToBytes(InputStream in) throws IOException
    {
        {
            // Reads in 1024-byte chunks until read returns -1. Closing the stream is left to the
            // caller.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;

            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);

            return out.toByteArray();
        }

    }

    /**
     * Returns false only when some permission is not granted, its state field is 0, a denial flag
     * is stored for it, and shouldShowRequestPermissionRationale is false. A null array or any
     * exception gives true.
     */
    public static boolean canRequestPermissionContinue(String[] permissions)
    {
        try
        {
            if (permissions != null)
            {
                for (String per : permissions)
                {
                    if (getActivity().checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED)
                    {
                        if ((per.equals(Manifest.permission.READ_PHONE_STATE) && phoneStatePermissionState == 0)
                                || (per.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && storageWritePermissionState == 0)
                                || (per.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && storageReadPermissionState == 0)
                                || (per.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && locationPermissionState == 0)
                                || (per.equals(Manifest.permission.SEND_SMS) && sendSmsPermissionState == 0)
                                || (per.equals(Manifest.permission.READ_SMS) && readSmsPermissionState == 0)
                                || (per.equals(Manifest.permission.RECEIVE_SMS) && receiveSmsPermissionState == 0)
                                || (per.equals(Manifest.permission.GET_ACCOUNTS) && accountsPermissionState == 0)
                                || (per.equals(Manifest.permission.CAMERA) && cameraPermissionState == 0))
                        {
                            // The preference file is named after the permission string itself, and
                            // the key is "game_permission_denied". A missing file or key counts as
                            // not denied.
                            boolean deny = getPreferenceBoolean("game_permission_denied", false, per);

                            if (!getActivity().shouldShowRequestPermissionRationale(per) && deny)
                            {
                                return false;
                            }
                        }
                    }
                }

            }

        } catch (Exception e)
        {

        }
        return true;
    }

    public static void checkAndRequestPermission(String permission)
    {
        checkAndRequestPermission(new String[]{permission}, getActivity());
    }

    public static void checkAndRequestPermission(String permission, Activity a)
    {
        checkAndRequestPermission(new String[]{permission}, a);
    }

    public static void checkAndRequestPermission(String[] permission)
    {
        checkAndRequestPermission(permission, getActivity());
    }

    /**
     * The calling thread is blocked while the request is pending, so calling this on the UI thread
     * would freeze that thread until the flag clears.
     */
    public static void checkAndRequestPermission(String[] permission, Activity activity)
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // Computed from the array as passed in, before filtering, so it reflects what was
            // asked for rather than what will be requested.
            smsAndPhoneRequested = haveSMSAndPhoneInRequest(permission);
            String permissionsToRequest[] = getListPermissionRealRequest(permission);

            // Only one request runs at a time: a second call made while the flag is set returns at
            // once without asking. permissionsToRequest is null when every requested permission is
            // already granted or not declared in the manifest.
            if (!permissionRequestPending && permissionsToRequest != null && canRequestPermissionContinue(permissionsToRequest))
            {
                permissionRequestPending = true;
                // The filtered permission array travels to GamePermission in the "permission"
                // extra. The result comes back under PermissionPlugin.PERMISSION_REQUEST_CODE.
                Intent intent = new Intent(activity, GamePermission.class);
                intent.putExtra("permission", permissionsToRequest);

                StartActivity.startActivityForResult(activity, intent, PermissionPlugin.PERMISSION_REQUEST_CODE);

                // Polls every 500 ms with no timeout. Interruptions are ignored, so only another
                // thread clearing permissionRequestPending ends the wait.
                while (permissionRequestPending)
                {
                    try
                    {
                        Thread.sleep(500);
                    } catch (Exception e)
                    {

                    }
                }
            }
        }
        else
        {
            // Below API 23, Android grants permissions at install time, so every flag is simply
            // set to true.
            hasPhoneStatePermission = true;
            hasLocationPermission = true;
            hasStoragePermission = true;
            hasReadStoragePermission = true;
            hasSendSmsPermission = true;
            hasReadSmsPermission = true;
            hasReceiveSmsPermission = true;
            hasAccountsPermission = true;
            hasCameraPermission = true;
        }
    }

    public static void updateStatusListPermission()
    {
        // Starts from all-true, so on API 22 and below every flag stays true. On newer APIs each
        // permission not currently granted is cleared.
        hasPhoneStatePermission = true;
        hasLocationPermission = true;
        hasStoragePermission = true;
        hasReadStoragePermission = true;
        hasSendSmsPermission = true;
        hasReadSmsPermission = true;
        hasReceiveSmsPermission = true;
        hasAccountsPermission = true;
        hasCameraPermission = true;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                hasPhoneStatePermission = false;
            }

            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                hasLocationPermission = false;
            }

            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                hasStoragePermission = false;
            }

            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                hasReadStoragePermission = false;
            }

            if (getActivity().checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
            {
                hasSendSmsPermission = false;
            }

            if (getActivity().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
            {
                hasReadSmsPermission = false;
            }

            if (getActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)
            {
                hasReceiveSmsPermission = false;
            }

            if (getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
            {
                hasAccountsPermission = false;
            }

            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                hasCameraPermission = false;
            }

            Log("Permission", "hasPermisionPhone:" + hasPhoneStatePermission);
            Log("Permission", "hasPermisionLocation:" + hasLocationPermission);
            Log("Permission", "hasPermisionStorage:" + hasStoragePermission);
            Log("Permission", "hasPermisionReadStorage:" + hasReadStoragePermission);
            Log("Permission", "hasPermisionSMS:" + hasSendSmsPermission);
            Log("Permission", "hasPermisionReadSMS:" + hasReadSmsPermission);
            Log("Permission", "hasPermisionReceiveSMS:" + hasReceiveSmsPermission);
            Log("Permission", "hasPermisionAccount:" + hasAccountsPermission);
            Log("Permission", "hasPermisionCamera:" + hasCameraPermission);

        }
    }

    /**
     * Keeps only requested permissions that are not granted, are one of the nine handled here, and
     * are declared in the manifest. For example, {CAMERA, READ_PHONE_STATE} with camera granted
     * and phone declared gives {READ_PHONE_STATE} and clears hasPhoneStatePermission. Other
     * permissions are dropped, and duplicates in the input stay duplicated.
     */
    public static String[] getListPermissionRealRequest(String[] requested)
    {
        List<String> toRequest = new ArrayList<String>();

        try
        {
            for (String permission : requested)
            {
                if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                {
                    if ((permission.equals(Manifest.permission.READ_PHONE_STATE)) && hasInManifest(Manifest.permission.READ_PHONE_STATE))
                    {
                        toRequest.add(Manifest.permission.READ_PHONE_STATE);
                        hasPhoneStatePermission = false;
                    }

                    if ((permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && hasInManifest(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        toRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        hasStoragePermission = false;
                    }

                    if ((permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) && hasInManifest(Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        toRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        hasReadStoragePermission = false;
                    }

                    if ((permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) && hasInManifest(Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        toRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        hasLocationPermission = false;
                    }

                    if ((permission.equals(Manifest.permission.SEND_SMS)) && hasInManifest(Manifest.permission.SEND_SMS))
                    {
                        toRequest.add(Manifest.permission.SEND_SMS);
                        hasSendSmsPermission = false;
                    }

                    if ((permission.equals(Manifest.permission.READ_SMS)) && hasInManifest(Manifest.permission.READ_SMS))
                    {
                        toRequest.add(Manifest.permission.READ_SMS);
                        hasReadSmsPermission = false;
                    }

                    if ((permission.equals(Manifest.permission.RECEIVE_SMS)) && hasInManifest(Manifest.permission.RECEIVE_SMS))
                    {
                        toRequest.add(Manifest.permission.RECEIVE_SMS);
                        hasReceiveSmsPermission = false;
                    }

                    if ((permission.equals(Manifest.permission.GET_ACCOUNTS)) && hasInManifest(Manifest.permission.GET_ACCOUNTS))
                    {
                        toRequest.add(Manifest.permission.GET_ACCOUNTS);
                        hasAccountsPermission = false;
                    }

                    if ((permission.equals(Manifest.permission.CAMERA)) && hasInManifest(Manifest.permission.CAMERA))
                    {
                        toRequest.add(Manifest.permission.CAMERA);
                        hasCameraPermission = false;
                    }
                }
            }

            // An empty result and any exception both return null, which checkAndRequestPermission
            // treats as nothing to request.
            if (toRequest.size() > 0)
                return toRequest.toArray(new String[toRequest.size()]);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static String getGameName()
    {
        // The result names the preference files used across this class, so changing it would hide
        // values already stored.
        try
        {
            String name = getContext().getPackageName();
            // Strips the 21 characters of "com.solsatra.android.".
            // "com.solsatra.android.GAND.GloftROLP" gives "GAND.GloftROLP". The test is indexOf,
            // not startsWith, but the cut always removes the first 21 characters.
            if (name.indexOf("com.solsatra.android.") != -1)
            {
                name = name.substring(21);
            }
            return name;
        } catch (Exception e)
        {

        }

        return "";
    }

    public static boolean canCheckInjectedValues()
    {
        // The slow injected-value sources may be tried while the stored count is at most 100.
        final int MAX_RETRY = 100;
        return getPreferenceInt("retryNumValues", 0, "injectedValues" + getGameName()) <= MAX_RETRY;
    }

    public static void increaseRetryCountValues()
    {
        final int MAX_RETRY = 3;
        // Counts up from the stored value but saves only while the new count is below 3: 0→1 and
        // 1→2 are stored, and 2→3 is not. With only these two methods touching retryNumValues, the
        // stored count stays at 2 or below.
        int retry = getPreferenceInt("retryNumValues", 0, "injectedValues" + getGameName()) + 1;

        if (retry < MAX_RETRY)
            setPreference("retryNumValues", retry, "injectedValues" + getGameName());
    }

    public static String getPreferenceString(String key, String defaultValue, String preferencesName)
    {
        // Each lookup opens the named private preference file through getContext(). A missing key
        // returns defaultValue.
        return getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static int getPreferenceInt(String key, int defaultValue, String preferencesName)
    {
        // A value stored under the same key with another type makes getInt throw, and that
        // exception is not caught here.
        return getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static boolean getPreferenceBoolean(String key, boolean defaultValue, String preferencesName)
    {
        try
        {
            return getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
        } catch (Exception e)
        {
            // Any failure returns false, even when defaultValue is true.
            return false;
        }
    }

    /**
     * Método para almacenar en memoria un valor de acuerdo al tipo de dato
     * String, int, boolean y long
     *
     * @param key   Nombre de la variable para identificarla
     * @param value Valor que se almacenará en memoria
     */
    public static void setPreference(String key, Object value, String preferencesName)
    {
        // Only String, Integer, Boolean and Long are written. For any other type, or null, commit
        // runs with no change. commit is synchronous and blocks until the write is done.
        SharedPreferences.Editor editor = getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();

        if (value instanceof String)
        {
            editor.putString(key, (String) value);
        }
        else if (value instanceof Integer)
        {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Long)
        {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }

    public static boolean hasInManifest(String permission)
    {
        try
        {
            // Reads the permissions the app declares in its manifest and compares them by exact
            // string. Any failure, or no declared permissions, gives false.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_PERMISSIONS);

            Utils.filterPackageInfo(packageInfo);
            if (packageInfo.requestedPermissions != null)
            {
                for (String per : packageInfo.requestedPermissions)
                {
                    if (per.equals(permission))
                    {
                        return true;
                    }
                }
            }

        } catch (Exception e)
        {

        }
        return false;
    }

    public static boolean haveSMSAndPhoneInRequest(String[] permission)
    {
        // Counts matches, so the result is true when the total is exactly 2. {SEND_SMS, SEND_SMS}
        // also gives true, while {READ_PHONE_STATE, SEND_SMS, SEND_SMS} gives false. A null array
        // throws.
        int count = 0;
        for (int i = 0; i < permission.length; i++)
        {
            if (permission[i].equals(Manifest.permission.READ_PHONE_STATE)) count++;
            if (permission[i].equals(Manifest.permission.SEND_SMS)) count++;
        }

        return count == 2;
    }

    public static String getSerial()
    {
        // Fallback order: Build.SERIAL with at least 5 characters and not "unknown"; then
        // ro.serialno under the same rule; then the CPU serial; finally "00". The result is
        // therefore never empty.
        String serialNo = "";

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            try
            {
                serialNo = (String) Build.class.getField("SERIAL").get(null);
            } catch (SecurityException e1)
            {
                serialNo = "";
            } // ignorar
            catch (NoSuchFieldException e1)
            {
                serialNo = "";
            } catch (IllegalArgumentException e1)
            {
                serialNo = "";
            } catch (IllegalAccessException e1)
            {
                serialNo = "";
            }
        }

        if (serialNo == null || serialNo.length() < 5 || serialNo.equals("unknown"))
        {
            serialNo = getSerialNo();
        }

        if (TextUtils.isEmpty(serialNo))
        {
            serialNo = retrieveCPUSerial();
        }

        if (TextUtils.isEmpty(serialNo))
        {
            serialNo = "00";
        }

        return serialNo;
    }

    public static String retrieveCPUSerial()
    {
        // Returns "" when /proc/cpuinfo is missing, unreadable or has no usable serial line.
        String serial = "";
        String line = null;

        if ((new File("/proc/cpuinfo")).exists())
        {
            try
            {
                BufferedReader reader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));

                while ((line = reader.readLine()) != null)
                {
                    // Matches lines whose key is "serial" in any case, shaped "key : value" with
                    // exactly one ':'. When several lines match, the last one wins.
                    if (line.split(":")[0].trim().equalsIgnoreCase("serial"))
                    {
                        String[] serialLine = line.split(":");
                        if (serialLine.length == 2)
                        {
                            // A value left empty after removing every '0' and trimming is skipped,
                            // so serials made only of zeros never replace an earlier match.
                            String value = serialLine[1].replace("0", "").trim();
                            if (!value.equals(""))
                            {
                                // The untrimmed value is kept here and trimmed once on return.
                                serial = serialLine[1];
                            }
                        }
                    }
                }

                reader.close();
            } catch (Exception e)
            {
                serial = "";
            }
        }

        return serial.trim();
    }

    // obtiene el serial del sistema
    public static String getSerialNo()
    {
        // Reads ro.serialno through reflection on SystemProperties. Values shorter than 5
        // characters, "unknown" and any reflection failure give "".
        String ret = "";
        try
        {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String serialNo = (String) get.invoke(c, "ro.serialno");

            if (serialNo != null && serialNo.length() >= 5 && !serialNo.equals("unknown"))
            {
                ret = serialNo;
            }

        } catch (Exception e)
        {
        }
        return ret;
    }

    /**
     * Obtiene una propiedad usando el contexto disponible
     */
    public static String getAppProperty(String key)
    {
        // Prefers appContext when it is an Activity, then MainActivity.instance. With neither
        // available it returns "", while the two-argument form returns null for a missing key.
        if (appContext != null && appContext instanceof Activity)
        {
            return getAppProperty(appContext, key);
        }
        else if (MainActivity.instance != null && MainActivity.instance instanceof Activity)
        {
            return getAppProperty(MainActivity.instance, key);
        }
        return "";
    }

    /**
     * Obtiene los propiedades de JAD o Manifest
     */
    public static String getAppProperty(Object midlet, String key)
    {
        // A blank key, a non-Activity argument, a missing key and any exception all give null.
        if (key == null || key.trim().length() == 0)
        {
            return null;
        }

        try
        {
            if (midlet instanceof Activity)
            {
                Activity metaInfoActivity = (Activity) midlet;
                // This one key bypasses the property table and returns the upper-cased country
                // from getUserCountryInfo.
                if (key.compareTo("microedition.locale.usercountry") == 0)
                {
                    return getUserCountryInfo().toUpperCase();
                }
                //replace '-' with '_' in the resource name
                if (!useMetaInfServices && !useRawHdvFile)
                {
                    // In string-resource mode, "GAME-SHOP" is looked up as the string resource
                    // "GAME_SHOP", because resource names cannot contain '-'.
                    key = key.replace("-", "_");
                }

                if (!useMetaInfServices && !useRawHdvFile)
                {
                    int resId = metaInfoActivity.getResources().getIdentifier(key, "string", metaInfoActivity.getPackageName());
                    if (resId == 0)
                    {
                        return null;
                    }

                    return metaInfoActivity.getResources().getString(resId);
                }
                else
                {
                    if (useRawHdvFile)
                    {
                        // Both loads go through LoadServices, which fills jadProperties only once.
                        // The two flags therefore share one table.
                        LoadServices(metaInfoActivity, "res/raw/hdv.bin");
                    }

                    if (useMetaInfServices)
                    {
                        LoadServices(metaInfoActivity, "META-INF/services/Game");
                    }

                    if (jadProperties.containsKey(key))
                    {
                        String s = (String) jadProperties.get(key);
                        if (s != null && s.trim().length() > 0)
                        {
                            // The placeholder is replaced by the GAME-IGP-CODE property, fetched
                            // through this same method. If that property is blank, the placeholder
                            // stays.
                            if (s.contains("XXXX_GAME_IGP_CODE"))
                            {
                                String v = getAppProperty(midlet, "GAME-IGP-CODE");
                                if (v != null && v.trim().length() > 0)
                                {
                                    s = s.replace("XXXX_GAME_IGP_CODE", v);
                                }
                            }

                            // XXXX_VERSION is replaced by getVersionGame(). With version "1.2.0",
                            // "v_XXXX_VERSION" becomes "v_1.2.0", and a blank version leaves the
                            // text unchanged.
                            if (s.contains("XXXX_VERSION"))
                            {
                                String v = getVersionGame();
                                if (v != null && v.trim().length() > 0)
                                {
                                    s = s.replace("XXXX_VERSION", v);
                                }
                            }
                        }
                        Log("getAppProperty", key + ": " + s);
                        return s;
                    }
                    else
                    {
                        return null;
                    }
                }
            }

        } catch (Exception e)
        {
        }

        return null;
    }


    public static boolean hasConnectivity()
    {
        // Returns false when there is no connectivity service, no active network or an exception.
        // Otherwise the active network's isConnected decides.
        try
        {
            ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr == null)
            {
                return false;
            }

            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork == null)
            {
                return false;
            }
            else
            {
                return activeNetwork.isConnected();
            }
        } catch (Exception ex)
        {
            return false;
        }
    }

    public static boolean isConnectedWifi()
    {
        // True only for a connected active network of TYPE_WIFI. Mobile and other types give
        // false.
        try
        {
            ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr == null)
            {
                return false;
            }

            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork == null)
            {
                return false;
            }
            else
            {
                return activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Exception ex)
        {
            return false;
        }
    }

    public static String readContentFile()
    {
        // A missing "hdv" resource throws outside the try block, so the exception reaches the
        // caller. The bytes are read one at a time and decoded with the platform default charset.
        final String hdvFileName = "hdv";
        int sid = getContext().getResources().getIdentifier(hdvFileName, "raw", getContext().getPackageName());
        InputStream in = getContext().getResources().openRawResource(sid);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int nextByte = 0;

        try
        {
            while ((nextByte = in.read()) != -1)
            {
                baos.write(nextByte);
            }
            in.close();
        } catch (IOException e)
        {
        }

        return baos.toString();
    }

    public static String readNIH()
    {
        // Same reader as readContentFile, applied to the raw "nih" resource. A missing resource
        // throws to the caller, and CheckInjectedValues catches it.
        final String nhi_frontend = "nih";
        int sid = getContext().getResources().getIdentifier(nhi_frontend, "raw", getContext().getPackageName());
        InputStream in = getContext().getResources().openRawResource(sid);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = 0;

        try
        {
            while ((len = in.read()) != -1)
            {
                baos.write(len);
            }
            in.close();
        } catch (IOException e)
        {
        }

        return baos.toString();
    }

    public static ArrayList<String> getAllValuesContentFile()
    {
        // Decrypts on first use only. The result is a new list, so callers can change it without
        // touching contentLines.
        if (contentLines == null)
        {
            DecryptValuesContent();
        }
        return new ArrayList<String>(Arrays.asList(contentLines));
    }

    public static String getValueOfParameterContentFile(String parameter)
    {
        // contentLines must already be loaded, or this throws. The first line containing the
        // parameter anywhere wins, and its value starts after the first ": ". "GAME-SHOP:
        // googleplay" gives "googleplay". A line without ": " gives indexOf -1 plus 2, so the
        // value starts at its second character.
        for (int i = 0; i < contentLines.length; i++)
        {
            if (contentLines[i].contains(parameter))
            {
                return contentLines[i].substring(contentLines[i].indexOf(": ") + 2, contentLines[i].length());
            }
        }
        return null;
    }

    public static int GetOrientation()
    {
        // Returns the default display's getOrientation value for the current activity.
        return getActivity().getWindowManager().getDefaultDisplay().getOrientation();
    }

    //region Game Methods

    public static int getGameLanguageIndex()
    {
        return languageIndex;
    }

    public static String getGameLanguage()
    {
        // Safe from range errors only because languageIndex is kept between 0 and 22.
        return gameLanguages[languageIndex];
    }

    public static void setGameLanguage(String language)
    {
        // "es" is mapped to "sp" so Spanish matches the "SP" entry. The match is case-insensitive:
        // "pt" gives index 6 ("PT"), and an unknown code gives index 0 ("EN").
        if (language.equalsIgnoreCase("es"))
        {
            language = "sp";
        }
        languageIndex = 0;
        String savedLanguage = gameLanguages[0];
        for (int i = 0; i < gameLanguages.length; i++)
        {
            if (gameLanguages[i].equalsIgnoreCase(language))
            {
                languageIndex = i;
                savedLanguage = gameLanguages[i];
                break;
            }
        }
        // The chosen code is saved under save_game_language in a preference file named after the
        // package. appContext must be set, or this throws.
        setPreference("save_game_language", savedLanguage, appContext.getPackageName());
    }

    public static synchronized String getDeviceId()
    {
        // Without a context, this returns null instead of an id.
        if (getContext() == null)
        {
            return null;
        }
        return getDeviceId(getContext());
    }

    public static String getSimCountry()
    {
        // Returns the SIM country code as the telephony service gives it, or "" when appContext is
        // null, there is no SIM code, or any call fails.
        String simCountry = "";
        try
        {
            String simCountryIso = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            if (simCountryIso != null && simCountryIso.length() > 0)
                simCountry = simCountryIso;
        } catch (Exception e)
        {
            simCountry = "";
        }

        return simCountry;
    }

    //Edad
    public static synchronized int getAgeGate()
    {
        // The no-argument form reads from DataSharing. A value saved with the preference-file flag
        // is only seen through getAgeGate(false).
        return getAgeGate(getContext(), true);
    }

    public static synchronized int getAgeGate(boolean withSharePreferenceResult)
    {
        return getAgeGate(getContext(), withSharePreferenceResult);
    }

    public static synchronized int getAgeGate(Context context, boolean withSharePreferenceResult)
    {
        // Resets the scratch field, so a failed read never returns a value left over from an
        // earlier call.
        ageGate = "";
        if (withSharePreferenceResult)
        {
            ageGate = DataSharing.getSharedValue("AgeGate");
        }
        else
        {
            ageGate = getPreferenceString("AgeGate", "", getGameName());
        }

        try
        {
            // Stored values are AES-encrypted text. Spaces are removed after decryption before the
            // digits are parsed, and any decryption error leaves "".
            if (!TextUtils.isEmpty(ageGate))
            {
                ageGate = AESEncrypter.decrypt(ageGate).replaceAll(" ", "");
            }

        } catch (Exception ex)
        {
            ageGate = "";
        }
        if (!TextUtils.isEmpty(ageGate))
        {
            // Decrypted text that is not a number makes parseInt throw out of this method, because
            // this step is outside the try.
            return Integer.parseInt(ageGate);
        }
        else
        {
            // -1 means no age is stored or it could not be decrypted.
            return -1;
        }
    }

    public static synchronized void setAgeGate(int ageGate)
    {
        setAgeGate(getContext(), ageGate, true);
    }

    public static synchronized void setAgeGate(int ageGate, boolean withSharePreferenceResult)
    {
        setAgeGate(getContext(), ageGate, withSharePreferenceResult);
    }

    public static synchronized void setAgeGate(Context context, int ageGate, boolean withSharePreferenceResult)
    {
        // Integer.toString never returns an empty string, so the value is always encrypted and
        // stored. Pass the same flag to getAgeGate to read it back from the same place.
        String strAgeGate = Integer.toString(ageGate);

        if (!TextUtils.isEmpty(strAgeGate))
        {
            if (withSharePreferenceResult)
            {
                DataSharing.setSharedValue("AgeGate", AESEncrypter.crypt(strAgeGate));
            }
            else
            {
                // In the preference-file case, the value goes to the file named getGameName()
                // under the key "AgeGate".
                setPreference("AgeGate", AESEncrypter.crypt(strAgeGate), getGameName());
            }
        }
    }


    //Genero
    public static synchronized int getGenderGate()
    {
        return getGenderGate(getContext(), true);
    }

    public static synchronized int getGenderGate(boolean withSharePreferenceResult)
    {
        return getGenderGate(getContext(), withSharePreferenceResult);
    }

    public static synchronized int getGenderGate(Context context, boolean withSharePreferenceResult)
    {
        // Mirrors getAgeGate with the "GenderGate" key: it decrypts, strips spaces, and returns -1
        // when the value is missing or cannot be decrypted.
        genderGate = "";
        if (withSharePreferenceResult)
        {
            genderGate = DataSharing.getSharedValue("GenderGate");
        }
        else
        {
            genderGate = getPreferenceString("GenderGate", "", getGameName());
        }

        try
        {
            if (!TextUtils.isEmpty(genderGate))
            {
                genderGate = AESEncrypter.decrypt(genderGate).replaceAll(" ", "");
            }

        } catch (Exception ex)
        {
            genderGate = "";
        }
        if (!TextUtils.isEmpty(genderGate))
        {
            // As in getAgeGate, decrypted text that is not numeric throws from parseInt.
            return Integer.parseInt(genderGate);
        }
        else
        {
            return -1;
        }
    }

    public static synchronized void setGenderGate(int genderGate)
    {
        setGenderGate(getContext(), genderGate, true);
    }

    public static synchronized void setGenderGate(int genderGate, boolean withSharePreferenceResult)
    {
        setGenderGate(getContext(), genderGate, withSharePreferenceResult);
    }

    public static synchronized void setGenderGate(Context context, int genderGate, boolean withSharePreferenceResult)
    {
        // Mirrors setAgeGate: the value is always written encrypted under "GenderGate", to
        // DataSharing or to the getGameName() preference file.
        String strGenderGate = Integer.toString(genderGate);

        if (!TextUtils.isEmpty(strGenderGate))
        {
            if (withSharePreferenceResult)
            {
                DataSharing.setSharedValue("GenderGate", AESEncrypter.crypt(strGenderGate));
            }
            else
            {
                setPreference("GenderGate", AESEncrypter.crypt(strGenderGate), getGameName());
            }
        }
    }

    public static synchronized String getHDIDFV()
    {
        return getHDIDFV(getContext());
    }

    /**
     * Resolves the identifier in this order: the cached field, the encrypted DataSharing value,
     * then a newly generated Device.getHDIDFV value. Being synchronized keeps two first callers
     * from both generating one.
     */
    public static synchronized String getHDIDFV(Context context)
    {
        if (hdidfv != null && hdidfv.length() > 0)
        {
            return hdidfv;
        }

        // The cache is empty at this point, so the shared value is fetched and decrypted. A
        // decryption failure falls through to generation.
        hdidfv = DataSharing.getSharedValue("HDIDFV");

        try
        {
            if (!TextUtils.isEmpty(hdidfv))
            {
                hdidfv = AESEncrypter.decrypt(hdidfv).replaceAll(" ", "");
            }

        } catch (Exception ex)
        {
            hdidfv = "";
        }

        if (TextUtils.isEmpty(hdidfv))
        {
            hdidfv = Device.getHDIDFV();
            hdidfvVersion = Device.getHDIDFVVersion();
            if (!TextUtils.isEmpty(hdidfv))
            {
                // The identifier is stored encrypted, while its version is stored as plain text
                // next to it.
                DataSharing.setSharedValue("HDIDFV", AESEncrypter.crypt(hdidfv));
                DataSharing.setSharedValue("HDIDFVVersion", hdidfvVersion);
            }

            if (!TextUtils.isEmpty(hdidfv))
            {
                return hdidfv;
            }
            return "";
        }
        else
        {
            // When the identifier came from DataSharing, the stored version is loaded with it so
            // hdidfvVersion matches.
            hdidfvVersion = DataSharing.getSharedValue("HDIDFVVersion");
            return hdidfv;
        }
    }

    public static String getVersionGame()
    {
        // Uses the installed package's versionName. If the package lookup fails, it uses the
        // "Version-Push" property. A null or empty result becomes "".
        String midletVersion = "";
        try
        {
            Context context = MainActivity.getActivityContext();
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            Utils.filterPackageInfo(pinfo);

            midletVersion = pinfo.versionName;

        } catch (Exception e)
        {
            midletVersion = getAppProperty(MainActivity.getActivityContext(), "Version-Push");
        }

        if (midletVersion != null && midletVersion.length() > 0)
        {
            return midletVersion;
        }
        return "";
    }
    //endregion

    public static String getUserCountryInfo()
    {
        // MainActivity.instance must be set and the telephony service must be available, since
        // neither is null-checked before use.
        Context ctx = MainActivity.instance.getApplicationContext();

        String APIuserCountry = "";

        TelephonyManager mngr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        // Non-CDMA phones try SIM country, network country, configured locale and default locale,
        // in that order. CDMA phones skip the network step. The first non-empty value wins, and ""
        // is returned if none is found.
        if (mngr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
        {
            /*
             * GSM
             */

            // First, get from sim
            try
            {
                // The telephony codes come back as the service gives them, while the locale steps
                // give upper-case codes. getAppProperty upper-cases the result for the
                // user-country key.
                APIuserCountry = mngr.getSimCountryIso();

                if (APIuserCountry != null && APIuserCountry.length() > 0)
                {
                    return APIuserCountry;
                }
            } catch (Exception e)
            {
            }
            // Second, get from network operator
            try
            {
                APIuserCountry = mngr.getNetworkCountryIso();

                if (APIuserCountry != null && APIuserCountry.length() > 0)
                {
                    return APIuserCountry;
                }
            } catch (Exception e)
            {
            }
            // Three, get from configuration of phone
            try
            {
                if (ctx != null)
                {
                    Configuration config = ctx.getResources().getConfiguration();
                    APIuserCountry = config.locale.getCountry();
                }
                if (APIuserCountry != null && APIuserCountry.length() > 0)
                {
                    return APIuserCountry;
                }
            } catch (Exception e)
            {
            }
            // Four, get from locale of phone
            try
            {
                Locale local = Locale.getDefault();
                APIuserCountry = local.getCountry();
                if (APIuserCountry != null && APIuserCountry.length() > 0)
                {
                    return APIuserCountry;
                }
            } catch (Exception e)
            {
            }

        }
        else
        {
            /*
             * CDMA
             */

            // First, get from sim
            try
            {
                // On CDMA phones the network operator's country is not consulted. The configured
                // locale comes straight after the SIM.
                APIuserCountry = mngr.getSimCountryIso();

                if (APIuserCountry != null && APIuserCountry.length() > 0)
                {
                    return APIuserCountry;
                }
            } catch (Exception e)
            {
            }
            // Three, get from configuration of phone
            try
            {
                if (ctx != null)
                {
                    Configuration config = ctx.getResources().getConfiguration();
                    APIuserCountry = config.locale.getCountry();
                }
                if (APIuserCountry != null && APIuserCountry.length() > 0)
                {
                    return APIuserCountry;
                }
            } catch (Exception e)
            {
            }
            // Four, get from locale of phone
            try
            {
                Locale local = Locale.getDefault();
                APIuserCountry = local.getCountry();
                if (APIuserCountry != null && APIuserCountry.length() > 0)
                {
                    return APIuserCountry;
                }
            } catch (Exception e)
            {
            }

        }

        return "";
    }
}
