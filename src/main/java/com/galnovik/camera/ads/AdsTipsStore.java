/*
 * Keeps the on-device data behind banner ads and user tips. The ad list is held as JSON in the
 * app-private file "ads.txt", banner images sit on external storage in one folder per ad site, and
 * tip text files sit in per-language folders. refreshAds and refreshUserTips start AdsUpdateTask
 * and UserTipsUpdateTask, which fill these stores in the background; the other static methods read
 * them back to pick a banner bitmap, resolve a site's jump URLs, open an ad link or pick a random
 * tip. The shared lock keeps loadAdsBitmap and clearAdsCache from running at the same time.
 */
package com.galnovik.camera.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.bluefay.b.i;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdsTipsStore {
    /**
     * Only loadAdsBitmap and clearAdsCache synchronize on this; the banner downloads in
     * AdsUpdateTask write into the same folders without taking it.
     */
    private static Object lock = new Object();

    /**
     * Returns the first file the AdsImageFilter accepts in the site's folder, decoded; for
     * example, site 2 reads from ads/2/. Returns null when the folder is missing, has no accepted
     * file, or the file does not decode. "First" is whatever order File.list returns, which is not
     * sorted.
     */
    public static Bitmap loadAdsBitmap(int site) {
        synchronized (lock) {
            Bitmap bitmap = null;
            String filePath = Environment.getExternalStorageDirectory().getPath();
            filePath += "/GeakCamera/ads/" + site + "/";
            if (filePath != null) {
                File siteDir = new File(filePath);

                // The exists() check skips listing a missing folder; list can still return null
                // when the path is not a readable directory, and the next check covers that.
                String[] bannerFiles = siteDir.exists() ? siteDir.list(new AdsImageFilter()) : null;
                if (bannerFiles != null && bannerFiles.length > 0) {
                    bitmap = BitmapFactory.decodeFile(filePath + bannerFiles[0]);
                }
            }

            return bitmap;
        }
    }

    /**
     * Removes the ads folder and with it every site's cached banners. Holding the lock keeps
     * loadAdsBitmap from decoding a file while it is being deleted.
     */
    public static void clearAdsCache() {
        synchronized (lock) {
            String adsFilePath = Environment.getExternalStorageDirectory().getPath();
            adsFilePath += "/GeakCamera/ads";
            File adFolder = new File(adsFilePath);

            deleteRecursively(adFolder);
        }
    }

    /**
     * MODE_PRIVATE replaces any earlier content. The string is encoded with the platform default
     * charset. Failures only print a stack trace, so the caller cannot tell whether the write
     * happened.
     */
    public static void writeInternalFile(Context context, String string, String fileName) {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(string.getBytes());
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and decodes it with the default charset.
     * Returns null when the file is missing or a read fails.
     */
    public static String readInternalFile(Context context, String fileName) {
        String result = null;

        try (FileInputStream fis = context.openFileInput(fileName)) {
            byte[] bytes = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            while ((len = fis.read(bytes)) != -1) {
                baos.write(bytes, 0, len);
            }
            baos.close();
            result = baos.toString();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void deleteInternalFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    /**
     * Exact-name linear scan of the app's private file list; false when the app has no private
     * files.
     */
    public static boolean hasInternalFile(Context context, String fileName) {
        boolean has = false;

        String[] files = context.fileList();
        if (files != null && files.length != 0) {
            for (String file : files) {
                if (file.equals(fileName)) {
                    has = true;
                    break;
                }
            }
        }

        return has;
    }

    /**
     * True unless external storage is mounted and the site-0 folder holds at least one file the
     * AdsImageFilter accepts. Only site 0 is checked, whatever sites the ad list contains.
     */
    public static boolean hasNoAds() {
        boolean hasNoAds = true;

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String adsFilePath = Environment.getExternalStorageDirectory().getPath();
            adsFilePath = adsFilePath + "/GeakCamera/ads/0/";
            File adFolder = new File(adsFilePath);

            if (adFolder.exists()) {
                String[] files = adFolder.list(new AdsImageFilter());
                if (files.length > 0) {
                    hasNoAds = false;
                }
            }

        }

        return hasNoAds;
    }

    /**
     * Starts AdsUpdateTask with the ad-list endpoint only when com.bluefay.a.a.c returns true and
     * com.bluefay.a.a.a does not return -1; otherwise it only calls i.a with a message. The task
     * runs asynchronously, so the stores are not yet updated when this returns.
     */
    public static void refreshAds(Context context) {
        // check network status
        boolean isWifiConn = com.bluefay.a.a.c(com.bluefay.e.a.a());
        int networkType = com.bluefay.a.a.a(com.bluefay.e.a.a());

        if (!(isWifiConn && networkType != -1)) {
            // no network, do nothing
            i.a("network is not connected. no update Ads");
        } else {
            AdsUpdateTask task = new AdsUpdateTask(context);
            task.execute(new String[]{"http://app.vendor.example/app_interface/ADBannerAction?method=find_ad_list_db"});
        }
    }

    /**
     * Depth-first: children go before their directory because File.delete fails on a non-empty
     * directory. A directory that is empty, or whose listing is null, is deleted directly.
     */
    private static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (File eachFile : files) {
                deleteRecursively(eachFile);
            }
            file.delete();
        }
    }

    public static void openAdLink(Context context, String[] arrayOfAdUrls) {
        if (arrayOfAdUrls == null || arrayOfAdUrls.length <= 0 || arrayOfAdUrls[0] == null)
            return;
        if (arrayOfAdUrls[0].startsWith("market://")) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.android.vending", 0);
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
                if (info != null && intent != null) {
                    // Setting the component sends the market URI straight to the store's
                    // URL-handler activity instead of its launcher screen.
                    intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                    intent.setData(Uri.parse(arrayOfAdUrls[0]));
                    context.startActivity(intent);
                } else if (arrayOfAdUrls[1] != null && !(arrayOfAdUrls[1].equals("null")) && arrayOfAdUrls[1].startsWith("http")) {
                    intent = new Intent();
                    intent.setData(Uri.parse(arrayOfAdUrls[1]));
                    intent.setAction(Intent.ACTION_VIEW);
                    context.startActivity(intent);
                }

            } catch (PackageManager.NameNotFoundException e) {
                if (arrayOfAdUrls[1] != null && !(arrayOfAdUrls[1].equals("null")) && arrayOfAdUrls[1].startsWith("http")) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(arrayOfAdUrls[1]));
                    intent.setAction(Intent.ACTION_VIEW);
                    context.startActivity(intent);
                }
            }

        } else if (arrayOfAdUrls[0] != null && !(arrayOfAdUrls[0].equals("null")) && arrayOfAdUrls[0].startsWith("http")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(arrayOfAdUrls[0]));
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
        }
    }

    /**
     * When "ads.txt" exists and its retcode is 1, scans "data" for entries whose ad_site equals
     * adSite and copies jump_url and jump_url_backup. If several entries match, the last one wins.
     * Returns a two-element array of nulls when the file is absent or nothing matches, and null
     * when parsing fails or a key is missing.
     */
    public static String[] getAdJumpUrls(Context context, int adSite) {
        String[] jumpUrls = new String[2];
        String localJsonString = null;
        if (hasInternalFile(context, "ads.txt")) {
            localJsonString = readInternalFile(context, "ads.txt");

            try {
                JSONObject jsonRoot = new JSONObject(localJsonString);
                int retcode = jsonRoot.getInt("retcode");
                if (1 == retcode) {
                    JSONArray jsonArray = jsonRoot.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is read as a string and parsed again. getString yields
                            // an object element's JSON text, so object elements parse back
                            // correctly.
                            String item = jsonArray.getString(i);
                            JSONObject adItem = new JSONObject(item);
                            int siteInArray = adItem.getInt("ad_site");
                            if (siteInArray == adSite) {
                                jumpUrls[0] = adItem.getString("jump_url");
                                jumpUrls[1] = adItem.getString("jump_url_backup");
                            }
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                jumpUrls = null;
            }
        }

        return jumpUrls;
    }

    public static void refreshUserTips(Context context) {
        // check network status
        boolean isWifiConn = com.bluefay.a.a.c(com.bluefay.e.a.a());
        int networkType = com.bluefay.a.a.a(com.bluefay.e.a.a());

        if (!(isWifiConn && networkType != -1)) {
            // no network, do nothing
            i.a("network is not connected. no update user tips");
        } else {
            UserTipsUpdateTask task = new UserTipsUpdateTask(context);
            task.execute();
        }
    }

    /**
     * Returns null when the usertips folder is missing or the chosen file cannot be read.
     * Otherwise [0] is the chosen file index as text and [1] is one random line. For example,
     * Math.random() = 0.7 gives 2, which reads skill3.txt and sets [0] to "2".
     */
    public static String[] getRandomUserTip(boolean isCN) {
        String baseFilePath = Environment.getExternalStorageDirectory().getPath();
        baseFilePath += "/GeakCamera/usertips/";

        String[] result;
        String filePath = baseFilePath;

        File pathFile = new File(baseFilePath);
        if (!pathFile.exists()) {
            result = null;
        } else {
            result = new String[2];

            // select which file to read
            int random = (int) (Math.random() * 3);
            result[0] = Integer.toString(random);
            if (isCN) {
                filePath = filePath + "skill_cn/skill" + (random + 1) + ".txt";
            } else {
                filePath = filePath + "skill_en/skill" + (random + 1) + ".txt";
            }

            String fileContent = readFile(filePath);
            if (fileContent != null) {
                String[] splitStrings = fileContent.split("\n");
                if (splitStrings != null && splitStrings.length > 0) {
                    // Same reasoning: the index is always in 0..length-1.
                    int dex = (int) (Math.random() * splitStrings.length);
                    result[1] = splitStrings[dex];
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Same chunked read as readInternalFile, but from an absolute path on external storage.
     */
    private static String readFile(String filePath) {
        String result = null;

        try (FileInputStream fis = new FileInputStream(new File(filePath))) {
            byte[] bytes = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            while ((len = fis.read(bytes)) != -1) {
                baos.write(bytes, 0, len);
            }
            baos.close();
            result = baos.toString();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Downloads one tip file into skill_cn or skill_en, named after the URL's last segment with
     * its extension swapped for ".txt"; for example, a URL ending in /skill2.txt saves skill2.txt.
     * Returns true only when the copy finished and every stream closed without error, and false
     * when storage is not mounted.
     */
    public static boolean downloadUserTipsText(String tipUrl, boolean isCN) {
        boolean isDownload = false;

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            i.a("downloadUserTipsText mounted sdcard");
            URL url;
            HttpURLConnection conn = null;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;

            try {
                url = new URL(tipUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(15000);
                conn.setDoInput(true);
                conn.setDoOutput(false);

                in = new BufferedInputStream(conn.getInputStream());

                // The last '.' must come after the last '/'. Otherwise substring throws, and the
                // catch below turns that into a false result.
                String tipName = tipUrl.substring(tipUrl.lastIndexOf("/") + 1, tipUrl.lastIndexOf("."));
                String filePath = Environment.getExternalStorageDirectory().getPath();
                filePath += "/GeakCamera/usertips/";

                if (isCN) {
                    File tempDir = new File(filePath + "skill_cn/");
                    if (!tempDir.exists()) {
                        // Creates the language folder on the first download, since
                        // FileOutputStream cannot create missing parent folders.
                        tempDir.mkdirs();
                    }
                    filePath += "skill_cn/" + tipName + ".txt";
                } else {
                    File tempDir = new File(filePath + "skill_en/");
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    filePath += "skill_en/" + tipName + ".txt";
                }

                File file = new File(filePath);
                FileOutputStream fos = new FileOutputStream(file);
                out = new BufferedOutputStream(fos);

                byte[] bufferByte = new byte[1024];
                int len;
                while ((len = in.read(bufferByte)) != -1) {
                    out.write(bufferByte, 0, len);
                    out.flush();
                }

                isDownload = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // out.close flushes the last buffered bytes, so a failure here means the file
                    // may be incomplete; the download is reported as failed.
                    isDownload = false;
                }
            }
        } else {
            i.a("downloadUserTipsText has no sdcard");
        }
        return isDownload;
    }
}
