/*
 * Launches MainActivity from a launcher intent under Robolectric, with a StandInServer built over
 * stubs/server-data, and waits for the screen and its network calls to settle. It then draws the
 * whole window into a PNG and prints one "[start]" line per check. The checks read state the
 * launch left behind: CameraManager's statics, PreferenceStore, the AnalyticsAgent singleton, the
 * activity's fields and the server's request list.
 */
package com.galnovik.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elbebex.analytics.AnalyticsAgent;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (not a test; see README): launches the camera screen the way the launcher does,
 * under Robolectric with the host's part done, writes a picture of the screen to
 * target/start-screen.png and prints what the screen did on its start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = Host.serve(new File("stubs/server-data"));
        Host.prepare();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = Host.launch(launcher).get();
        Host.frames(Host.surface(activity), 3);
        // Polls every 20 ms until the server has seen 7 requests, giving up after 300 rounds,
        // about 6 seconds; a slow or missing request does not fail the run.
        for (int i = 0; i < 300 && server.requests.size() < 7; i++) {
            Thread.sleep(20);
        }
        // The extra pause and idle let work posted to the main looper run before the screen is
        // drawn.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StringBuilder views = new StringBuilder();
        // Ids that are not found print as "missing", so the line keeps one entry per id in this
        // order.
        int[] ids = { ViewIds.preview, ViewIds.gl_preview, ViewIds.drawingView, ViewIds.confactor_view, ViewIds.filterGrid,
                ViewIds.shutterButton, ViewIds.timerButton, ViewIds.flashButton, ViewIds.iconButton, ViewIds.modeScroller };
        for (int id : ids) {
            View view = activity.findViewById(id);
            views.append(view == null ? "missing" : activity.getResources().getResourceEntryName(id)).append(' ');
        }
        say("screen shown", "camera_main " + screen.getWidth() + "x" + screen.getHeight() + " with " + views
                + "; picture in " + png);
        // Prints "no" when CameraManager holds no camera; otherwise prints its id and preview
        // size.
        say("camera opened", CameraManager.getCamera() != null ? "by CameraOpenThread, camera " + CameraManager.cameraId + ", preview "
                + CameraManager.getPreviewSizeArray()[0] + "x" + CameraManager.getPreviewSizeArray()[1] : "no");
        say("sizes saved", "pictures " + PreferenceStore.getString("savePictureSizes") + ", previews "
                + PreferenceStore.getString("preViewPictureSizes") + ", hdrSupport "
                + PreferenceStore.getBoolean("hdrSupport"));
        say("screen size cached", PreferenceStore.getInt("screenWidth") + "x" + PreferenceStore.getInt("screenHeight"));
        say("settings restored", "mode " + activity.cameraMode + ", filter " + activity.filterType + ", page "
                + activity.filterPageNum);
        say("save service", "started " + (shadowOf(activity).getNextStartedService() != null) + ", bound "
                + (activity.mediaService != null));
        // True only for exactly one matching receiver, so none or a duplicate registration both
        // print false.
        say("receiver registered", String.valueOf(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(MainActivity.receiverAction)).size() == 1));
        say("analytics", AnalyticsAgent.getInstance().events.toString());
        say("stand-in server saw", server.requests.toString());
        // Null when no dialog was shown, which prints "none".
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        say("upgrade prompt", prompt == null ? "none" : shadowOf(prompt).getTitle() + " / " + shadowOf(prompt).getMessage());
        say("ads list kept", String.valueOf(new File(activity.getFilesDir(), "ads.txt").exists()));
        // Runs only after every line is printed, so the request list above is complete.
        server.stop();
    }

    /**
     * The fixed prefix marks these lines apart from other console output.
     */
    private static void say(String what, String result) {
        System.out.println("[start] " + what + ": " + result);
    }
}
