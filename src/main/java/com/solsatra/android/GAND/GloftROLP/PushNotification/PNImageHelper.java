/*
 * Keeps a cache of push-notification images on external storage: one folder per asset name under
 * pn_images holds image.jpg and etag.txt, and a shared static time log maps save timestamps to
 * asset names. Each per-asset call first checks, through isInPnFolder, that the name resolves
 * inside the cache folder. The time log lives only in memory until saveMap writes it to
 * Time_log.txt, and loadMap must run before addAsset, while the eviction methods do nothing until
 * it has. After each download RemoteImageManager calls save, saveAssetEtag, loadMap, addAsset and
 * saveMap, in that order.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solsatra.android.GAND.GloftROLP.UtilsWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PNImageHelper {
    /**
     * Age limit for time-log entries: 604800000 ms is seven days, and an entry counts as expired
     * once its timestamp plus this is before the current time.
     */
    private static Integer expiryMillis = 604800000;
    /**
     * Cap on time-log entries; checkAndRemoveIfReachLimitedResourceAmount trims the log to one
     * below this so that a new asset can be added.
     */
    private static Integer maxAssetCount = 15;
    /**
     * Maps save time in milliseconds to asset name. It is null until loadMap runs, and after any
     * sort it is a TreeMap in ascending time order, so the first key is the oldest. Two assets
     * saved in the same millisecond share a key, and the later put replaces the earlier one.
     */
    private static Map<Long, String> timeLog;

    public static String GetExternalPnFolder(Context context) {
        // The context argument is not used; the folder depends only on UtilsWrapper.getSDPath().
        return UtilsWrapper.getSDPath() + "/pn_images";
    }

    private static boolean isInPnFolder(Context context, String pictureName) {
        try {
            // Canonical paths resolve '..', so a name like '../x' ends up outside base and is
            // rejected. Comparing against base plus the separator also rejects an empty name,
            // whose path equals base itself, and sibling folders such as pn_images2.
            String base = new File(GetExternalPnFolder(context)).getCanonicalPath();
            String folder = new File(GetExternalPnFolder(context) + "/" + pictureName).getCanonicalPath();
            return folder.startsWith(base + File.separator);
        } catch (IOException e) {
            // Any failure to resolve a path counts as outside, so every caller bails out.
            return false;
        }
    }

    /**
     * Returns the decoded image.jpg of the asset, or null when the name is rejected, the file is
     * missing, it cannot be read or BitmapFactory cannot decode it.
     */
    public static Bitmap LoadBitmapImageFromStorage(Context context, String pictureName) {
        if (!isInPnFolder(context, pictureName)) {
            return null;
        }
        String path;
        String folder = GetExternalPnFolder(context);
        Bitmap b = null;
        try {
            path = folder + "/" + pictureName + "/image.jpg";
            File f = new File(path);
            if (f.exists()) {
                try (FileInputStream in = new FileInputStream(f)) {
                    b = BitmapFactory.decodeStream(in);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /** Saves the image as JPEG and returns its asset folder, or null if it could not be written. */
    public static String SaveBitmapImageToExternalStorage(Context context, Bitmap bitmapImage, String pictureName) {
        if (!isInPnFolder(context, pictureName)) {
            return null;
        }
        FileOutputStream fos = null;
        String path = GetExternalPnFolder(context);
        File directory = new File(path);
        // mkdir creates only the last level, so the cache folder must exist before the asset
        // folder below is made. The results of both mkdir calls are ignored, and a failure shows
        // up when the stream is opened.
        if (!directory.exists()) {
            directory.mkdir();
        }
        String assetPath = path + "/" + pictureName;
        File assetDirectory = new File(assetPath);
        if (!assetDirectory.exists()) {
            assetDirectory.mkdir();
        }
        String imagePath = assetPath + "/image.jpg";
        File imageFile = new File(imagePath);
        boolean saved = false;
        try {
            fos = new FileOutputStream(imageFile);
            // Quality 100 is the JPEG maximum. The compress return value is not checked, so saved
            // becomes true whenever no exception is thrown.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            saved = true;
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        if (saved) {
            return assetPath;
        }
        return null;
    }

    /**
     * Overwrites etag.txt in the asset folder with the given text and creates folders as needed.
     * Every failure is swallowed, so a missing file later reads as the placeholder value in
     * getEtagAssetFromFile.
     */
    public static void saveAssetEtag(Context context, String pictureName, String eTag) {
        if (!isInPnFolder(context, pictureName)) {
            return;
        }
        String path = GetExternalPnFolder(context) + "/" + pictureName + "/etag.txt";
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) {
        }
        try {
            fileOutputStream = new FileOutputStream(path);
            OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
            writer.write(eTag);
            writer.flush();
            writer.close();
            fileOutputStream.close();
        } catch (Exception e2) {
        }
    }

    /**
     * Returns the stored ETag text, or the fixed placeholder string when the name is rejected, the
     * file is absent or reading fails. RemoteImageManager compares this against the server's ETag,
     * so the placeholder makes any different ETag count as changed.
     */
    public static String getEtagAssetFromFile(Context context, String pictureName) {
        if (!isInPnFolder(context, pictureName)) {
            return "0000000000";
        }
        String path = GetExternalPnFolder(context) + "/" + pictureName + "/etag.txt";
        String eTag = "0000000000";
        try {
            File f = new File(path);
            if (!f.exists()) {
                return "0000000000";
            }
            // The buffer is sized from the file length and filled by one read, and the bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[(int) f.length()];
            FileInputStream inputStream = new FileInputStream(f);
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (Exception e) {
            return eTag;
        }
    }

    /**
     * Deletes the files directly inside the asset folder, then the folder itself. Returns false
     * when the name is rejected or the folder cannot be removed, for example when it does not
     * exist or still holds a subfolder. Returns true without deleting anything if listing yields
     * null.
     */
    public static boolean removeSavedImageFile(Context context, String pictureName) {
        if (!isInPnFolder(context, pictureName)) {
            return false;
        }
        String path = GetExternalPnFolder(context) + "/" + pictureName;
        File mFolder = new File(path);
        if (mFolder.exists()) {
            File[] files = mFolder.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        return mFolder.delete();
    }

    /**
     * Rebuilds timeLog from Time_log.txt and discards whatever was in memory. A missing file
     * leaves an empty HashMap and returns before sorting; otherwise the map ends up as a TreeMap
     * ordered by time.
     */
    public static void loadMap(Context context) {
        String path = GetExternalPnFolder(context) + "/Time_log.txt";
        timeLog = null;
        timeLog = new HashMap();
        try {
            File f = new File(path);
            if (!f.exists()) {
                return;
            }
            BufferedReader in = new BufferedReader(new FileReader(f));
            while (true) {
                String line = in.readLine();
                if (line != null) {
                    // Each line is "<timestamp>,<asset name>"
                    String[] parts = line.split(",", 2);
                    // Lines without a comma are skipped. Because the split has a limit of 2,
                    // commas inside the name stay in the value: '1700,a,b' gives key 1700 and name
                    // 'a,b'.
                    if (parts.length >= 2) {
                        Long key = Long.parseLong(parts[0]);
                        String value = parts[1];
                        timeLog.put(key, value);
                    }
                } else {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        sortMapByKey();
    }

    /**
     * Replaces any earlier entries for this name, matched ignoring case, with one entry at
     * updateTime. timeLog must be non-null, so loadMap runs first, and the disk file changes only
     * when saveMap runs.
     */
    public static void addAsset(Context context, String pictureName, Long updateTime) {
        removeAssetByName(pictureName);
        timeLog.put(updateTime, pictureName);
    }

    public static void sortMapByKey() {
        // Copies timeLog into a TreeMap so that iteration follows ascending timestamps, which the
        // eviction and save steps rely on. timeLog must be non-null here.
        timeLog = new TreeMap(timeLog);
    }

    public static void removeAssetByName(String name) {
        if (timeLog == null) {
            return;
        }
        if (timeLog.isEmpty()) {
            return;
        }
        // Removing through the iterator lets entries be dropped while the map is walked, and every
        // entry with the name goes, not only the first.
        Iterator<Map.Entry<Long, String>> iterator = timeLog.entrySet().iterator();
        while (iterator.hasNext()) {
            if (name.equalsIgnoreCase(iterator.next().getValue())) {
                iterator.remove();
            }
        }
    }

    /**
     * Evicts the oldest assets, deleting both their folders and their log entries.
     */
    public static void checkAndRemoveIfReachLimitedResourceAmount(Context context) {
        if (timeLog == null) {
            return;
        }
        if (timeLog.isEmpty()) {
            return;
        }
        sortMapByKey();
        // The keys are copied first because the loop removes entries from timeLog while it indexes
        // them.
        List<Long> keys = new ArrayList<>(timeLog.keySet());
        // Removes the oldest entries so that one more asset fits under the limit
        Integer extraAmount = (timeLog.size() - maxAssetCount) + 1;
        for (int i = 0; i < extraAmount; i++) {
            removeSavedImageFile(context, timeLog.get(keys.get(i)));
            timeLog.remove(keys.get(i));
        }
    }

    /**
     * Walks the whole log and, for each entry whose timestamp plus expiryMillis is before now,
     * deletes the asset folder and the entry together. Example: an entry saved eight days ago is
     * still before now after adding seven days, so it is removed.
     */
    public static void checkAndRemoveExpiredResouce(Context context) {
        if (timeLog == null) {
            return;
        }
        if (timeLog.isEmpty()) {
            return;
        }
        Long curTime = System.currentTimeMillis();
        Iterator<Map.Entry<Long, String>> iterator = timeLog.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, String> pair = iterator.next();
            if (pair.getKey() + expiryMillis < curTime) {
                removeSavedImageFile(context, pair.getValue());
                iterator.remove();
            }
        }
    }

    /**
     * Writes timeLog to Time_log.txt as one 'timestamp,name' line per entry in ascending time, the
     * format loadMap parses. An empty log deletes the file instead, so the next loadMap starts
     * empty, and a null log writes nothing. Write errors are swallowed.
     */
    public static void saveMap(Context context) {
        if (timeLog == null) {
            return;
        }
        String path = GetExternalPnFolder(context) + "/Time_log.txt";
        try {
            File file = new File(path);
            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
            if (timeLog.isEmpty()) {
                file.delete();
                return;
            }
            sortMapByKey();
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            Iterator<Long> it = timeLog.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Long key = it.next();
                String value = timeLog.get(key);
                bw.write(key.toString() + "," + value + "\n");
            }
            bw.close();
        } catch (Exception e) {
        }
    }

    public static Map<Long, String> getmTimeLog() {
        // Returns the live map rather than a copy, so changes made through it affect later saves.
        return timeLog;
    }
}
