/*
 * Refreshes the ad data in the background. It fetches the ad-list JSON for the URL passed to
 * execute, keeps the latest copy in "ads.txt", and downloads each listed banner into the per-site
 * folder that AdsTipsStore.loadAdsBitmap reads. The preference "isAdsDownloadSucceed" links runs:
 * it is set false when the list changes or a banner fails, and a run that finds it false wipes the
 * banner cache before downloading. Banners already present under their cache name are skipped.
 */
package com.galnovik.camera.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.bluefay.b.e;
import com.bluefay.b.i;
import com.galnovik.camera.util.PreferenceStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdsUpdateTask extends AsyncTask {
    private PreferenceStore prefs;

    private Context mContext;

    public AdsUpdateTask(Context context) {
        mContext = context;
        prefs = PreferenceStore.getInstance(context);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The cast works because refreshAds passes a String[] as the whole varargs array;
        // executing with other argument types would throw ClassCastException.
        return getAdsJson((String[]) params);
    }

    /**
     * Steps, in order: fetch the JSON through e.a, replace "ads.txt" if the content changed, then
     * make sure every listed banner is cached. It always returns null, and a null or empty reply
     * changes nothing.
     */
    private Integer getAdsJson(String[] urls) {
        String jsonString = e.a(urls[0]);
        if (jsonString != null && jsonString.length() > 0) {
            try {
                JSONObject jsonRoot = new JSONObject(jsonString);
                int retcode = jsonRoot.getInt("retcode");
                if (retcode == 1) {
                    // start ads update
                    if (AdsTipsStore.hasInternalFile(mContext, "ads.txt")) {
                        // has ads.txt , judge if the content of the file is
                        // same,

                        String localJsonString = AdsTipsStore.readInternalFile(mContext, "ads.txt");
                        // An unchanged list leaves the file, the banner cache and the success flag
                        // as they are.
                        if (jsonString.equals(localJsonString)) {
                            i.a("jsonString is same to local jsonString: %s ", jsonString);
                        } else {
                            i.a("jsonString is changed. old jsonString %s, new jsonString %s", localJsonString, jsonString);

                            // different content, delete file, save new info, clear bitmap cache
                            AdsTipsStore.deleteInternalFile(mContext, "ads.txt");
                            AdsTipsStore.clearAdsCache();
                            prefs.putBoolean("isAdsDownloadSucceed", false);
                            AdsTipsStore.writeInternalFile(mContext, jsonString, "ads.txt");
                        }
                    } else {
                        // no ads.txt, save jsonString to it
                        i.a("ads.txt is not exist, save jsonString to it");
                        AdsTipsStore.writeInternalFile(mContext, jsonString, "ads.txt");
                    }

                    JSONArray jsonArray = jsonRoot.getJSONArray("data");
                    boolean isAllAdsOk = true;
                    // An empty list removes all banners, but the list itself was still saved
                    // above.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        // no ads data, delete cache
                        AdsTipsStore.clearAdsCache();
                    } else {
                        // After a failed or changed earlier run, every banner is downloaded again
                        // from scratch instead of trusting partly written files.
                        if (!prefs.getBoolean("isAdsDownloadSucceed", false)) {
                            AdsTipsStore.clearAdsCache();
                        }

                        for (int index = 0; index < jsonArray.length(); index++) {
                            // download each ads image
                            String item = jsonArray.getString(index);
                            JSONObject adItem = new JSONObject(item);
                            String adBannerUrl = adItem.getString("ad_banner_url");
                            int adSite = adItem.getInt("ad_site");

                            if (isAdsImageCached(adBannerUrl, adSite)) {
                                i.a("Ads %d Image has been downloaded.", adSite);
                            } else {
                                boolean isOk = downloadAdsImage(adBannerUrl, adSite);
                                if (!isOk) {
                                    prefs.putBoolean("isAdsDownloadSucceed", false);
                                }
                                // isOk is computed before this line, so every banner's download is
                                // attempted even after one has failed.
                                isAllAdsOk = isAllAdsOk && isOk;
                            }
                        }

                        if (isAllAdsOk) {
                            prefs.putBoolean("isAdsDownloadSucceed", true);
                        } else {
                            prefs.putBoolean("isAdsDownloadSucceed", false);
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            i.a("jsonString is null. do nothing");
        }

        return null;
    }

    /**
     * Saves the banner as ads/<site>/<name>.gk, using the name from bannerName. Returns false when
     * storage is not mounted or any step throws.
     */
    private static boolean downloadAdsImage(String adBannerUrl, int adSite) {
        boolean isDownload = false;

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            i.a("downloadAdsImage mounted sdcard");
            URL url;
            HttpURLConnection conn = null;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;

            try {
                url = new URL(adBannerUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(15000);
                conn.setDoInput(true);
                conn.setDoOutput(false);

                in = new BufferedInputStream(conn.getInputStream());

                // For example, a URL ending in /img/banner_a.png gives banner_a, stored as
                // banner_a.gk.
                String temp = bannerName(adBannerUrl);
                String filePath = Environment.getExternalStorageDirectory().getPath();
                filePath += "/GeakCamera/ads/" + adSite + "/";
                File tempDir = new File(filePath);
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }
                filePath += temp + ".gk";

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
                    // A failing close may have lost the buffered tail of the image, so the
                    // download counts as failed.
                    isDownload = false;
                }
            }
        } else {
            i.a("downloadAdsImage has no sdcard");
        }
        return isDownload;
    }

    // The banner's cache name: the URL's last segment without its extension, if it has one.
    private static String bannerName(String adBannerUrl) {
        String name = adBannerUrl.substring(adBannerUrl.lastIndexOf("/") + 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
    }

    /**
     * Checks only that a file with the expected .gk name exists in the site's folder, not what it
     * contains.
     */
    private static boolean isAdsImageCached(String adBannerUrl, int adSite) {
        boolean isCached = false;

        String temp = bannerName(adBannerUrl);
        temp += ".gk";

        String filePath = Environment.getExternalStorageDirectory().getPath();
        filePath += "/GeakCamera/ads/" + adSite + "/";

        File tempDir = new File(filePath);
        if (tempDir.exists()) {

            String[] strings = tempDir.list();

            for (int i = 0; i < strings.length; i++) {
                if (strings[i].equals(temp)) {
                    isCached = true;
                    break;
                }
            }
        }

        return isCached;
    }
}
