/*
 * Exercises the upgrade check, the ad banner cache and the tips refresh end to end under
 * Robolectric, against a local HTTP server that serves files copied from stubs/server-data. serve
 * copies that tree into a temporary folder and writes each test's own replies over it. It then
 * starts the server and resets the app's singletons through Host; tests go on to launch
 * MainActivity or call UpgradeManager and AdsTipsStore directly. settle is the sync point: it
 * waits until the server has logged the expected number of requests and the AsyncTask pool is
 * idle, then runs main-looper work and asserts the exact count. Dialogs, started activities and
 * download requests are then read back through Robolectric shadows.
 */
package com.galnovik.camera;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.galnovik.camera.ads.AdsTipsStore;
import com.galnovik.camera.stats.UpgradeManager;
import com.galnovik.camera.upgrade.model.UpgradeInfo;
import com.galnovik.camera.util.PreferenceStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import standin.StandInServer;

/** The upgrade check, ads and tips: from the app's start and the public calls, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAdsTest {
    /**
     * Paths under the data root; the server logs each request as the method, a space and this
     * path, which is what the assertions compare against.
     */
    private static final String UPGRADE = "update-server.example/api_interface/VersionUpgradeAction";
    private static final String ADS = "app.vendor.example/app_interface/ADBannerAction";
    /**
     * A prefix only: the language folder and the file name are appended, e.g. TIPS +
     * "en/skill1.txt".
     */
    private static final String TIPS = "app.vendor.example/app_interface/skill_";

    /**
     * Removed after each test, so every serve starts from an untouched copy of the stub data.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until serve runs; the check in stop lets tests that never call serve end cleanly.
     */
    private StandInServer server;
    /**
     * Set by serve; put and read resolve against it, so both need serve to have run first.
     */
    private File root;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** Serves a copy of stubs/server-data with the (path, content) files written over it. */
    private void serve(String... files) throws Exception {
        // TemporaryFolder refuses an existing folder name, so serve can run only once per test.
        root = tmp.newFolder("data");
        Path from = new File("stubs/server-data").toPath();
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so each folder is created before
            // files are copied into it.
            for (Path p : (Iterable<Path>) s::iterator) {
                Path to = root.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        // Must follow the copy so the test's replies replace the stub files of the same path.
        put(files);
        server = Host.serve(root);
        Host.prepare();
        com.bluefay.e.a.a(app);
    }

    private void put(String... files) throws Exception {
        // Arguments come in path, content pairs; an odd count throws on files[i + 1]. Files.write
        // creates no folders, so the parent must already exist in the copied tree.
        for (int i = 0; i < files.length; i += 2) Files.write(new File(root, files[i]).toPath(), files[i + 1].getBytes(UTF_8));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()), UTF_8);
    }

    /** Waits for n requests in all and for the AsyncTasks to end, then runs what they posted. */
    private void settle(int n) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The first pause gives tasks time to be submitted; without it settle(0) would return at
        // once and miss a request sent a moment later.
        Thread.sleep(100);
        // Polls for up to 500 × 10 ms = 5 s, stopping once the server has seen n requests and
        // every submitted pool task has completed; on timeout it falls through to the assert.
        for (int i = 0; i < 500 && (server.requests.size() < n || pool.getTaskCount() != pool.getCompletedTaskCount()); i++) Thread.sleep(10);
        // Runs what the tasks posted back to the main thread, such as result handlers that show
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        // The count is cumulative for the test and must match exactly, so an extra request fails
        // as well as a missing one.
        assertEquals(n, server.requests.size());
    }

    private SharedPreferences upgradePrefs() {
        // Mode 0 is private; this file holds the has_update and timestamp keys the tests read.
        return app.getSharedPreferences("sdk_upgrade", 0);
    }

    private Intent started(String action, String data) {
        // Each call takes the next started activity off the queue; if none was started, i is null
        // and getAction throws.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(action, i.getAction());
        assertEquals(data, i.getDataString());
        return i;
    }

    private void assertTip(String[] tip, String lang) throws Exception {
        // tip[0] is zero-based while the files are numbered from 1: index 0 reads skill1.txt.
        String file = read(TIPS + lang + "/skill" + (Integer.parseInt(tip[0]) + 1) + ".txt");
        // The tip text must equal one whole line of that file; the message shows the tip on
        // failure.
        assertTrue(tip[1], Arrays.asList(file.split("\n")).contains(tip[1]));
    }

    @Test
    public void startShowsUpdateAndOkEnqueuesItsDownload() throws Exception {
        serve();
        Host.launch(new Intent(Intent.ACTION_MAIN));
        // Launching sends eight requests in all, the upgrade POST among them.
        settle(8);
        assertTrue(server.requests.contains("POST " + UPGRADE));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera 2.0", shadowOf(dialog).getTitle().toString());
        assertEquals("Sharper filters and faster capture.", shadowOf(dialog).getMessage().toString());
        assertTrue(upgradePrefs().getBoolean("has_update", false));
        // The positive button enqueues the download rather than opening anything.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager dm = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, dm.getRequestCount());
        assertEquals("https://download.example/camera/GeakCamera-2.apk", shadowOf(dm.getRequest(0)).getUri().toString());
        // The saved name differs from the URL's file name, so the destination is checked apart
        // from the URI.
        assertTrue(shadowOf(dm.getRequest(0)).getDestination().getPath().endsWith("/Download/GeakOS-2.apk"));
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GeakOS-2.apk");
        // Copying the served file into Downloads stands for a completed download, so the second
        // click finds it.
        Files.copy(new File(root, "download.example/camera/GeakCamera-2.apk").toPath(), apk.toPath());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();  // the reply's checksum matches: installed
        shadowOf(Looper.getMainLooper()).idle();
        started(Intent.ACTION_VIEW, "file://" + apk.getAbsolutePath());
    }

    @Test
    public void noUpdateIsRecordedAndTheNextQueryWaitsOverADay() throws Exception {
        // retcode 1 with no data means no update is offered.
        serve(UPGRADE, "{\"retcode\":1,\"retmsg\":\"ok\"}");
        MainActivity activity = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        settle(8);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(upgradePrefs().getBoolean("has_update", true));
        // The check's time is stored, here within the last minute.
        assertTrue(upgradePrefs().getLong("timestamp", 0) > System.currentTimeMillis() - 60000);
        // Cleared so the following settle calls count only new requests.
        server.requests.clear();
        UpgradeManager.checkUpdateDaily(activity);
        // Less than a day has passed, so no request is sent.
        settle(0);
        // 86401000 ms is 86400000 (24 h) plus 1000, putting the last check just over a day back.
        upgradePrefs().edit().putLong("timestamp", System.currentTimeMillis() - 86401000L).commit();
        UpgradeManager.checkUpdateDaily(activity);
        settle(1);
        assertEquals("POST " + UPGRADE, server.requests.get(0));
    }

    @Test
    public void brokenOrNotOkReplyLeavesNoMarkSoTheNextCheckAsksAgain() throws Exception {
        // The body is cut off after retmsg, so it does not parse.
        serve(UPGRADE, "{\"retcode\":1,\"retmsg\":");
        UpgradeManager.checkUpdateDaily(app);
        settle(1);
        put(UPGRADE, "{\"retcode\":0,\"retmsg\":\"busy\"}");
        UpgradeManager.checkUpdateDaily(app);
        // Two, not one, because the log was not cleared after the first check.
        settle(2);
        assertFalse(upgradePrefs().contains("timestamp"));
        assertFalse(upgradePrefs().contains("has_update"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startWithoutNetworkSendsNothing() throws Exception {
        serve();
        // The active network reports DISCONNECTED, so the start should send nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Host.launch(new Intent(Intent.ACTION_MAIN));
        settle(0);
        assertFalse(upgradePrefs().contains("timestamp"));
        // ads.txt is written only after a fetched list, so its absence shows no ads request ran.
        assertFalse(app.getFileStreamPath("ads.txt").exists());
    }

    @Test
    public void okOpensStoreOrDownloadedApkAndFollowsTheRunningDownload() throws Exception {
        // No serve here: nothing is fetched, and stop sees a null server.
        Host.prepare();
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://other.example/")));  // real ids start at 1, the shadow's at 0
        ShadowDownloadManager dm = shadowOf(manager);
        UpgradeManager upgrade = UpgradeManager.getInstance(app);
        UpgradeInfo info = new UpgradeInfo();
        info.versionCode = 3;
        info.url = "ftp://download.example/camera.apk";  // only http:// and https:// are taken
        upgrade.checkUpdate(info);
        // Only the enqueue above is counted, so the ftp URL was not downloaded.
        assertEquals(1, dm.getRequestCount());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // With the store package installed, a market URL is opened in it instead of downloaded.
        shadowOf(app.getPackageManager()).installPackage(store);
        info.url = "market://details?id=com.galnovik.camera";
        upgrade.checkUpdate(info);
        assertEquals("com.android.vending", started(Intent.ACTION_VIEW, info.url).getPackage());
        shadowOf(app.getPackageManager()).removePackage("com.android.vending");
        upgrade.checkUpdate(info);  // no store: the vendor's redirect is downloaded
        // Index 1, because the request enqueued above sits at index 0.
        DownloadManager.Request request = dm.getRequest(1);
        assertEquals("http://download.example/redirect/os/", shadowOf(request).getUri().toString());

        request.setTitle("GeakOS-3.apk");  // the shadow's cursor needs one
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // The running download is followed rather than enqueued again, so the count stays at two.
        upgrade.checkUpdate(info);
        assertEquals(2, dm.getRequestCount());
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        upgrade.checkUpdate(info);
        // A failed download is removed from the manager.
        assertNull(dm.getRequest(1));
        upgrade.checkUpdate(info);
        assertEquals(2, dm.getRequestCount());
        // None of these calls started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same name the running request carried as its title.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GeakOS-3.apk");
        assertTrue(apk.createNewFile());
        info.md5 = "e6f851880690b8eb63e0370b7989f16b";  // not this file's: deleted, not installed
        upgrade.checkUpdate(info);
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(apk.createNewFile());
        info.md5 = "D41D8CD98F00B204E9800998ECF8427E";
        upgrade.checkUpdate(info);
        // The install intent carries the package-archive MIME type along with the file URI.
        assertEquals("application/vnd.android.package-archive", started(Intent.ACTION_VIEW, "file://" + apk.getAbsolutePath()).getType());
    }

    @Test
    public void startCachesAdsAndTipsThatThePublicCallsAnswerFrom() throws Exception {
        serve();
        MainActivity a = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        // The same eight start requests; the ad list and both banners are among them.
        settle(8);
        // The list is stored verbatim in internal storage as ads.txt.
        assertEquals(read(ADS), AdsTipsStore.readInternalFile(a, "ads.txt"));
        File cache = new File(Environment.getExternalStorageDirectory(), "GeakCamera/ads");
        for (int site = 0; site < 2; site++) {
            // Each site's banner is cached as <site>/banner<site>.gk with the served bytes
            // unchanged.
            assertEquals(read("app.vendor.example/ads/banner" + site + ".png"),
                    new String(Files.readAllBytes(new File(cache, site + "/banner" + site + ".gk").toPath()), UTF_8));
        }
        // The cached banner decodes to a bitmap 2 pixels wide.
        assertEquals(2, AdsTipsStore.loadAdsBitmap(1).getWidth());
        assertFalse(AdsTipsStore.hasNoAds());
        String[] site1 = AdsTipsStore.getAdJumpUrls(a, 1);
        // Each site's links come back as the main link first, then the backup.
        assertArrayEquals(new String[] {"market://details?id=com.galnovik.filters", "http://app.vendor.example/promo/1"}, site1);
        // Site 0's links are opened without a store being present.
        AdsTipsStore.openAdLink(a, AdsTipsStore.getAdJumpUrls(a, 0));
        started(Intent.ACTION_VIEW, "http://app.vendor.example/promo/0");
        AdsTipsStore.openAdLink(a, site1);  // no store: the backup link
        started(Intent.ACTION_VIEW, "http://app.vendor.example/promo/1");
        ComponentName store = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registered without a launcher filter, so it cannot be launched yet.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(store);
        AdsTipsStore.openAdLink(a, site1);  // a store that cannot be launched: the backup link
        started(Intent.ACTION_VIEW, "http://app.vendor.example/promo/1");
        // With MAIN and LAUNCHER added, the store activity can now be launched.
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(store, launcher);
        AdsTipsStore.openAdLink(a, site1);
        // The store is started with ACTION_MAIN and the market link as data, aimed at that
        // component.
        assertEquals(store, started(Intent.ACTION_MAIN, site1[0]).getComponent());

        // The start also fetched the English tips and stored their version, 1.
        assertEquals(1, PreferenceStore.getInt("userTipsVersionEN", -1));
        // false asks for an English tip, read from the en folder.
        assertTip(AdsTipsStore.getRandomUserTip(false), "en");

        AdsTipsStore.clearAdsCache();
        assertTrue(AdsTipsStore.hasNoAds());
        assertNull(AdsTipsStore.loadAdsBitmap(0));
        // An empty site folder still yields no bitmap.
        assertTrue(new File(cache, "0").mkdirs());
        assertNull(AdsTipsStore.loadAdsBitmap(0));
    }

    @Test
    public void adCacheKeptForTheSameListReplacedForAChangedOneAndKeptOnABrokenReply() throws Exception {
        serve();
        AdsTipsStore.refreshAds(app);
        // First refresh: the list plus one banner for each of two sites.
        settle(3);
        AdsTipsStore.refreshAds(app);
        // The same list again costs one request: the banners are not fetched again.
        settle(4);
        assertEquals("GET " + ADS, server.requests.get(3));

        // The new list has a single site with a new banner path.
        String changed = "{\"retcode\":1,\"retmsg\":\"ok\",\"data\":[{\"ad_site\":0,\"ad_banner_url\":"
                + "\"http://app.vendor.example/ads/banner2\",\"jump_url\":\"http://app.vendor.example/promo/2\",\"jump_url_backup\":\"null\"}]}";
        put(ADS, changed);
        // The new banner path has no extension, so a copy of an existing image is served there.
        Files.copy(new File(root, "app.vendor.example/ads/banner1.png").toPath(), new File(root, "app.vendor.example/ads/banner2").toPath());
        AdsTipsStore.refreshAds(app);
        // Two more requests: the list and the one new banner.
        settle(6);
        File cache = new File(Environment.getExternalStorageDirectory(), "GeakCamera/ads");
        assertEquals(changed, AdsTipsStore.readInternalFile(app, "ads.txt"));
        // The cached files are replaced, the old site 1 folder is removed, and the new banner is
        // kept as banner2.gk.
        assertEquals(Arrays.asList("banner2.gk"), Arrays.asList(new File(cache, "0").list()));
        assertFalse(new File(cache, "1").exists());
        // The backup link "null" is returned as the string itself.
        assertArrayEquals(new String[] {"http://app.vendor.example/promo/2", "null"}, AdsTipsStore.getAdJumpUrls(app, 0));

        // A non-JSON reply: one request, and the cache and stored list stay as they were.
        put(ADS, "<html>busy</html>");
        AdsTipsStore.refreshAds(app);
        settle(7);
        assertEquals(changed, AdsTipsStore.readInternalFile(app, "ads.txt"));
        assertTrue(new File(cache, "0/banner2.gk").exists());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void tipsOfTheDeviceLanguageAreFetchedOnlyWhenTheirVersionRises() throws Exception {
        serve();
        AdsTipsStore.refreshUserTips(app);
        // skill.txt holds the version, followed by the three tips.
        settle(4);
        AdsTipsStore.refreshUserTips(app);
        // The version is unchanged, so only skill.txt is fetched.
        settle(5);
        // Raising the version to 2 and writing new tips makes the next refresh fetch them all
        // again.
        put(TIPS + "cn/skill.txt", "2", TIPS + "cn/skill1.txt", "一", TIPS + "cn/skill2.txt", "二", TIPS + "cn/skill3.txt", "三");
        AdsTipsStore.refreshUserTips(app);
        settle(9);
        List<String> want = new ArrayList<>();
        // The full request log in order: 4 + 1 + 4 = 9.
        for (String f : "skill skill1 skill2 skill3 skill skill skill1 skill2 skill3".split(" ")) want.add("GET " + TIPS + "cn/" + f + ".txt");
        assertEquals(want, server.requests);
        assertEquals(2, PreferenceStore.getInt("userTipsVersionCN", -1));
        // true asks for a Chinese tip from the new files.
        assertTip(AdsTipsStore.getRandomUserTip(true), "cn");
    }
}
