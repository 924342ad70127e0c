/*
 * Launches the camera screen with a main intent, after storing a mode, filter and page, and a
 * local HTTP server answers from files in stubs/server-data. It then checks what start-up did:
 * created the views, opened the camera, wrote the camera's sizes, HDR support and screen width to
 * preferences, and restored the stored selections. It also checks that it started the save
 * service, registered its receiver, recorded the open event and made the two expected network
 * requests.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elbebex.analytics.AnalyticsAgent;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

/** The launcher opens the camera screen and everything it starts happens. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void launcherOpensCameraScreen() throws Exception {
        StandInServer server = Host.serve(new File("stubs/server-data"));
        Host.prepare();
        // getInstance with a context comes first, so the store is ready before the static putInt
        // calls.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putInt("lastPosition", 2);
        PreferenceStore.putInt("filterType", 7);
        PreferenceStore.putInt("filterPageNum", 1);
        MainActivity activity = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        // The requests come from background threads, so this polls every 20 ms for up to 200
        // rounds (4 s) until three are recorded. The server is then stopped.
        for (int i = 0; i < 200 && server.requests.size() < 3; i++) {
            Thread.sleep(20);
        }
        server.stop();

        assertNotNull(activity.findViewById(ViewIds.gl_preview));
        assertNotNull(activity.findViewById(ViewIds.shutterButton));
        assertNotNull(CameraManager.getCamera());
        assertEquals("4000x3000,3264x2448,1920x1080", PreferenceStore.getString("savePictureSizes"));
        assertEquals("320x240,640x480", PreferenceStore.getString("preViewPictureSizes"));
        assertTrue(PreferenceStore.getBoolean("hdrSupport"));
        assertEquals(320, PreferenceStore.getInt("screenWidth"));
        // The stored lastPosition of 2 comes back as cameraMode, and the stored filter and page as
        // the activity's fields.
        assertEquals(2, activity.cameraMode);
        assertEquals(7, activity.filterType);
        assertEquals(1, activity.filterPageNum);
        assertEquals(MediaSaveService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertNotNull(activity.mediaService);
        // Exactly one receiver is registered for receiverAction.
        assertEquals(1, shadowOf(activity.getApplication())
                .getReceiversForIntent(new Intent(MainActivity.receiverAction)).size());
        assertTrue(AnalyticsAgent.getInstance().events.contains("use_open="));
        assertTrue(server.requests.contains("POST update-server.example/api_interface/VersionUpgradeAction"));
        assertTrue(server.requests.contains("GET app.vendor.example/app_interface/ADBannerAction"));
    }
}
