package com.galnovik.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.galnovik.camera.stats.UpgradeManager;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.EditorSettings;
import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.views.GLCameraPreview;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part that Robolectric leaves out when it runs the app: a fresh process, mounted
 * storage, a back camera, the save service handed out by bindService, the stand-in server behind
 * the HTTP proxy setting, and the GL thread's surface and frame callbacks.
 */
public final class Host {

    /** Starts the stand-in server on the data root and points the app's HTTP calls at it. */
    public static StandInServer serve(File root) throws IOException {
        StandInServer server = StandInServer.start(root);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Starts the app as a new process would find it; call before launch. */
    public static void prepare() throws ReflectiveOperationException {
        CameraManager.release();
        CameraManager.cameraId = 0;
        CameraManager.flashMode = Camera.Parameters.FLASH_MODE_OFF;
        clear(PreferenceStore.class, "preferences");
        clear(EditorSettings.class, "instance");
        clear(UpgradeManager.class, "instance");
        clear(LockState.class, "instance");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Application app = RuntimeEnvironment.getApplication();
        MediaSaveService service = Robolectric.setupService(MediaSaveService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaSaveService.class),
                service.onBind(new Intent(app, MediaSaveService.class)));
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Sends the intent to MainActivity, waits for its camera thread and runs what it posted. */
    public static ActivityController<MainActivity> launch(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        for (int i = 0; i < 500 && CameraManager.getCamera() == null; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Starts the app with the capture mode for this kind of launch and the given settings (name, value
     * pairs) stored, as a user left them, and lets the GL thread draw its first frames.
     */
    public static ActivityController<MainActivity> open(Intent intent, int mode, Object... settings)
            throws Exception {
        prepare();
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        PreferenceStore.putInt(MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) ? "lastPosition2" : "lastPosition",
                mode);
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) {
                PreferenceStore.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            } else {
                PreferenceStore.putInt((String) settings[i], (Integer) settings[i + 1]);
            }
        }
        ActivityController<MainActivity> controller = launch(intent);
        frames(surface(controller.get()), 2);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The GL thread's first callbacks: surface created, then sized to the view. */
    public static GLCameraPreview surface(MainActivity activity) {
        GLCameraPreview preview = (GLCameraPreview) activity.findViewById(ViewIds.gl_preview);
        preview.onSurfaceCreated(null, null);
        preview.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
        return preview;
    }

    /** Draws frames as the GL thread does when the camera hands it new ones. */
    public static void frames(GLCameraPreview preview, int count) {
        for (int i = 0; i < count; i++) {
            preview.onDrawFrame(null);
        }
    }

    /** Runs the main loop, as the device's main thread does, until the condition holds (5 s at most). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
