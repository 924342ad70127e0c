/*
 * Exercises photo capture on the camera screen end to end, with Robolectric's native graphics so
 * JPEGs really encode and decode. start opens MainActivity through Host with a camera mode and a
 * stored filter and page. Each test works the on-screen controls, then uses Host.await to wait for
 * the media-scanner broadcast sent for each saved picture. Afterwards it inspects the files in the
 * public DCIM/Camera folder, the result of a capture intent, the flash parameters, the exit toast
 * or the finishing state. Colours are compared at quarter points of the decoded picture with a
 * tolerance, because JPEG compression shifts them.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.views.CountDownView;
import com.galnovik.camera.views.GLCameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Photos (plain, for another app, timed), flash, leaving and the idle timeout, from the screen's controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
    /**
     * Kept so a test can pause and resume the activity through its lifecycle.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    GLCameraPreview gl;

    /**
     * The two key/value pairs set the stored filterType and filterPageNum that the activity reads
     * on start. The cast requires gl_preview to be a GLCameraPreview.
     */
    private void start(Intent intent, int mode, int filter, int page) throws Exception {
        controller = Host.open(intent, mode, "filterType", filter, "filterPageNum", page);
        activity = controller.get();
        gl = (GLCameraPreview) activity.findViewById(ViewIds.gl_preview);
    }

    /**
     * listFiles returns null while DCIM/Camera does not exist yet. An empty array takes its place
     * so callers can use length and indexing directly.
     */
    private File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .listFiles();
        return files == null ? new File[0] : files;
    }

    /** Pictures saved and media-scanned so far. */
    private int scanned() {
        // Counts only ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts sent by the application, one per
        // picture the app saves.
        return (int) shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count();
    }

    /**
     * x and y count quarters of the picture. On a 480 x 640 picture, (1, 1) reads pixel (120, 160)
     * and (3, 1) reads (360, 160).
     */
    private static int pixel(File file, int x, int y) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap.getPixel(x * bitmap.getWidth() / 4, y * bitmap.getHeight() / 4);
    }

    /**
     * Each colour channel may differ by less than 40. The actual colour's hex value is shown on
     * failure.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void shutterSavesOnePicture() throws Exception {
        start(new Intent(), 1, 4, 0);
        // Two presses in a row must still give exactly one picture, as both the scan count and the
        // final file count check.
        activity.findViewById(ViewIds.shutterButton).performClick();
        activity.findViewById(ViewIds.shutterButton).performClick();
        assertTrue(Host.await(() -> scanned() == 1));
        Host.frames(gl, 1);

        File file = saved()[0];
        // The expected name is GEAK_, then 8 digits, an underscore, 6 digits and .jpg.
        assertTrue(file.getName(), file.getName().matches("GEAK_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(file.getName(), CameraApplication.getLastFileName());
        // 640 x 480 turned by the camera's 90 degrees: the blue lower left quarter is now upper left.
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        assertEquals(480, picture.getWidth());
        assertEquals(640, picture.getHeight());
        assertColor(Color.BLUE, pixel(file, 1, 1));
        assertColor(Color.RED, pixel(file, 3, 1));
        // A copy under the same name appears in the external cache folder. It is written in the
        // background, hence the wait.
        assertTrue(Host.await(() -> new File(activity.getExternalCacheDir(), file.getName()).exists()));
        // The thumbnail button becomes enabled only after the save completes.
        assertTrue(Host.await(() -> activity.findViewById(ViewIds.thumbnailButton).isEnabled()));
        assertEquals(1, saved().length);
    }

    @Test
    public void captureWithoutCameraWaitsForIt() throws Exception {
        start(new Intent(), 1, 4, 0);
        // No camera held (not open yet, or released): the presses change nothing.
        CameraManager.release();
        // With no camera held, both the direct takePhoto call and the shutter press leave the
        // controller idle. After open, a single press saves one picture.
        activity.takePhoto();
        activity.findViewById(ViewIds.shutterButton).performClick();
        assertFalse(activity.cameraController.isBusy());
        CameraManager.open();
        activity.findViewById(ViewIds.shutterButton).performClick();
        assertTrue(Host.await(() -> scanned() == 1));
    }

    @Test
    public void filterAndSquareFollowModeAndPage() throws Exception {
        // Mode 2 crops square and applies filter 8 of page 1 (red and blue swapped).
        start(new Intent(), 2, 8, 1);
        activity.findViewById(ViewIds.shutterButton).performClick();
        assertTrue(Host.await(() -> scanned() == 1));
        File square = saved()[0];
        Bitmap picture = BitmapFactory.decodeFile(square.getPath());
        assertEquals(480, picture.getWidth());
        assertEquals(480, picture.getHeight());
        // The swapped filter shows in the upper-left quarter: red here where the unfiltered
        // picture is blue.
        assertColor(Color.RED, pixel(square, 1, 1));
        assertColor(Color.BLUE, pixel(square, 3, 1));

        // Mode 0 saves the picture as taken, whatever filter is chosen, and makes no preview copy.
        assertTrue(square.delete());
        // Setting the field directly changes the mode without a swipe or its GL transition.
        activity.cameraMode = 0;
        activity.findViewById(ViewIds.shutterButton).performClick();
        assertTrue(Host.await(() -> scanned() == 2));
        assertColor(Color.BLUE, pixel(saved()[0], 1, 1));
        // Unlike mode 1, mode 0 writes no copy to the external cache folder.
        assertFalse(new File(activity.getExternalCacheDir(), saved()[0].getName()).exists());
        // Its thumbnail opens it.
        String plain = saved()[0].getName();
        // The last file name is set in the background, so the thumbnail is pressed only after it
        // matches.
        assertTrue(Host.await(() -> plain.equals(CameraApplication.getLastFileName())));
        activity.findViewById(ViewIds.thumbnailButton).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(plain, view.getData().getLastPathSegment());
    }

    @Test
    public void captureIntentWritesToItsUri() throws Exception {
        // The capture intent names a file in the app's cache as EXTRA_OUTPUT.
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)),
                1, 4, 0);
        activity.findViewById(ViewIds.shutterButton).performClick();
        // For a capture intent the activity finishes with RESULT_OK. It writes the rotated
        // 480-wide picture to the given file and nothing to DCIM.
        assertTrue(Host.await(() -> activity.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(480, BitmapFactory.decodeFile(output.getPath()).getWidth());
        assertEquals(0, saved().length);
    }

    @Test
    public void timerCountsDownThenTakesThePicture() throws Exception {
        start(new Intent(), 1, 4, 0);
        View shutter = activity.findViewById(ViewIds.shutterButton);
        CountDownView countDown = (CountDownView) activity.findViewById(ViewIds.countDown);
        // The timer button arms the countdown, so the next shutter press starts counting instead
        // of capturing.
        activity.findViewById(ViewIds.timerButton).performClick();
        // A second press while counting cancels the count.
        shutter.performClick();
        shutter.performClick();
        // A cancelled count releases the lock and hides the countdown (GONE). Four seconds of
        // looper time then produce no picture.
        assertFalse(LockState.getInstance().isLocked());
        assertEquals(View.GONE, countDown.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, saved().length);

        shutter.performClick();
        // While counting, the countdown is shown and LockState is locked. A swipe is ignored, so
        // the mode stays 1.
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertTrue(LockState.getInstance().isLocked());
        TouchTest.swipe(activity, -200);
        assertEquals(1, activity.cameraMode);
        // Nothing is saved after 2 s, and the picture follows by 4 s. The countdown then ends
        // INVISIBLE rather than GONE as after a cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, saved().length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Host.await(() -> scanned() == 1));
        assertFalse(LockState.getInstance().isLocked());
        assertEquals(View.INVISIBLE, countDown.getVisibility());
    }

    @Test
    public void flashStepsThroughCameraModes() throws Exception {
        start(new Intent(), 0, 4, 0);
        View flash = activity.findViewById(ViewIds.flashButton);
        // From a fresh start, three presses reach torch. Both the camera parameter and the stored
        // "flashLightSate" preference hold it.
        flash.performClick();
        flash.performClick();
        flash.performClick();
        assertEquals("torch", CameraManager.getCamera().getParameters().getFlashMode());
        assertEquals("torch", PreferenceStore.getString("flashLightSate"));
        // Mode 0 keeps torch off while paused.
        controller.pause();
        assertEquals("on", CameraManager.getCamera().getParameters().getFlashMode());
        controller.resume();
        assertEquals("torch", CameraManager.getCamera().getParameters().getFlashMode());
        flash.performClick();
        assertEquals("off", CameraManager.getCamera().getParameters().getFlashMode());
    }

    @Test
    public void backShowsHintThenExits() throws Exception {
        start(new Intent(), 1, 4, 0);
        // Set directly so the save on exit can be checked.
        activity.filterType = 6;
        activity.onBackPressed();
        assertEquals(activity.getString(StringIds.exitHint), text(ShadowToast.getLatestToast()));
        // Real time passes here: once this gap is over, the next back acts as a first press again
        // and does not finish. Only the back right after it finishes, saving filterType and
        // releasing the camera.
        Thread.sleep(1600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(6, PreferenceStore.getInt("filterType"));
        assertNull(CameraManager.getCamera());
    }

    /**
     * Reads the text of the toast's custom view, through its toast_text TextView.
     */
    static String text(android.widget.Toast toast) {
        return ((TextView) toast.getView().findViewById(ViewIds.toast_text)).getText().toString();
    }

    @Test
    public void idleScreenCloses() throws Exception {
        start(new Intent(), 1, 4, 0);
        // The idle timer restarts on touch. 140 s after the touch the screen is still open, and by
        // 151 s it has finished and released the camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(140));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(140));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(activity.isFinishing());
        assertNull(CameraManager.getCamera());
    }
}
