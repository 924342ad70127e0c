/*
 * Checks how the camera screen answers touches on the preview: tap to focus, taps that must not
 * focus, two-finger zoom, and swipes that step the camera mode through its GL states. It also
 * covers the narrower mode range of a capture intent. The static helpers touch, swipe and field
 * are shared with the capture and filter tests. Events carry zero times, so any timing here comes
 * from the looper, frames or real sleeps.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.views.GLCameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Taps, pinches and swipes on the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTest {
    MainActivity activity;
    GLCameraPreview gl;

    private void start(Intent intent, int mode) throws Exception {
        activity = Host.open(intent, mode).get();
        gl = (GLCameraPreview) activity.findViewById(ViewIds.gl_preview);
    }

    /**
     * A single-pointer event at (x, y) with zero down and event times.
     */
    static void touch(MainActivity activity, int action, float x, float y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * The gesture starts at (160, 250), moves half way and lifts at 160 + dx. A negative dx swipes
     * left, which raises the mode in swipesStepTheMode.
     */
    static void swipe(MainActivity activity, float dx) {
        touch(activity, MotionEvent.ACTION_DOWN, 160, 250);
        touch(activity, MotionEvent.ACTION_MOVE, 160 + dx / 2, 250);
        touch(activity, MotionEvent.ACTION_UP, 160 + dx, 250);
    }

    /** Two fingers on a horizontal line through the middle, the given distance apart. */
    private void fingers(int action, float distance) {
        // Pointers 0 and 1 sit at 160 minus and plus half the distance. A distance of 100 puts
        // them at 110 and 210.
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = 160 + (i == 0 ? -distance : distance) / 2;
            at[i].y = 250;
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Camera camera() {
        return CameraManager.getCamera();
    }

    @Test
    public void tapFocusesWhereTouched() throws Exception {
        start(new Intent(), 1);
        touch(activity, MotionEvent.ACTION_DOWN, 160, 235);
        touch(activity, MotionEvent.ACTION_UP, 160, 235);

        Camera.Parameters parameters = camera().getParameters();
        Rect focus = parameters.getFocusAreas().get(0).rect;
        Rect metering = parameters.getMeteringAreas().get(0).rect;
        // The middle of the view is the middle of the camera's -1000..1000 area space.
        assertTrue(focus.toString(), focus.contains(0, 0) && focus.left > -1000 && focus.right < 1000);
        assertTrue(metering.contains(focus));
        assertEquals("auto", parameters.getFocusMode());
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        // A tap sets auto focus mode, requests an autofocus and starts the focus ring's animation.
        assertEquals(Boolean.TRUE, field(activity.drawingView, "animating"));

        // A failed autofocus turns the ring's stroke to 0xffde434f. Focus mode then returns to
        // continuous-picture within about 6 s (60 rounds of 100 ms).
        shadowOf(camera()).invokeAutoFocusCallback(false, camera());
        assertEquals(0xffde434f, ((android.graphics.Paint) field(activity.drawingView, "strokePaint")).getColor());
        for (int i = 0; i < 60 && !"continuous-picture".equals(camera().getParameters().getFocusMode()); i++) {
            Thread.sleep(100);
        }
        assertEquals("continuous-picture", camera().getParameters().getFocusMode());
    }

    @Test
    public void tapsThatMustNotFocus() throws Exception {
        start(new Intent(), 1);
        // A tap at y 20, near the top, requests no autofocus.
        touch(activity, MotionEvent.ACTION_DOWN, 160, 20);
        touch(activity, MotionEvent.ACTION_UP, 160, 20);
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());

        // With no focus areas supported, a tap only shows the noFocusHint toast. In mode 0 a tap
        // requests no autofocus even with one area.
        shadowOf(camera().getParameters()).setMaxNumFocusAreas(0);
        touch(activity, MotionEvent.ACTION_DOWN, 160, 235);
        touch(activity, MotionEvent.ACTION_UP, 160, 235);
        assertEquals(activity.getString(StringIds.noFocusHint), CaptureTest.text(ShadowToast.getLatestToast()));
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());

        shadowOf(camera().getParameters()).setMaxNumFocusAreas(1);
        activity.cameraMode = 0;
        touch(activity, MotionEvent.ACTION_DOWN, 160, 235);
        touch(activity, MotionEvent.ACTION_UP, 160, 235);
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
    }

    @Test
    public void pinchZoomsWithinRange() throws Exception {
        start(new Intent(), 1);
        // The first finger goes down at 110. The second comes in with ACTION_POINTER_DOWN carrying
        // pointer index 1 in the action bits.
        touch(activity, MotionEvent.ACTION_DOWN, 110, 250);
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        fingers(MotionEvent.ACTION_MOVE, 164);
        // 64 px of 320 over a maximum of 30 is 6 steps.
        assertEquals(6, camera().getParameters().getZoom());
        // Spreading to 600 is clamped at the maximum zoom of 30. Narrowing to 20 and then to 4 is
        // clamped at 0.
        fingers(MotionEvent.ACTION_MOVE, 600);
        assertEquals(30, camera().getParameters().getZoom());
        fingers(MotionEvent.ACTION_MOVE, 20);
        fingers(MotionEvent.ACTION_MOVE, 4);
        assertEquals(0, camera().getParameters().getZoom());

        Camera held = camera();
        // With the camera released, a pinch only shows the notReadyHint toast, and the held
        // camera's zoom stays 0.
        CameraManager.release();
        fingers(MotionEvent.ACTION_MOVE, 200);
        assertEquals(activity.getString(StringIds.notReadyHint), CaptureTest.text(ShadowToast.getLatestToast()));
        assertEquals(0, held.getParameters().getZoom());
    }

    /**
     * Checks the state before a mode change, after its first frame, and after 550 ms of real time
     * and another frame.
     */
    private void transition(int from, int through, int to) throws InterruptedException {
        assertEquals(from, gl.getState());
        Host.frames(gl, 1);
        assertEquals(through, gl.getState());
        Thread.sleep(550);
        Host.frames(gl, 1);
        assertEquals(to, gl.getState());
    }

    @Test
    public void swipesStepTheMode() throws Exception {
        start(new Intent(), 1);
        // A left swipe from mode 1 goes to 2 and stores lastPosition 2, with states 1, 3, 101.
        // Another left swipe in mode 2 is ignored. Right swipes go back through 105 to 1, then
        // through 8 to 1001 in mode 0, where a further right swipe is ignored. Leaving mode 0
        // passes 1004 and stores 1.
        swipe(activity, -100);
        assertEquals(2, activity.cameraMode);
        assertEquals(2, PreferenceStore.getInt("lastPosition"));
        transition(1, 3, 101);
        swipe(activity, -100);
        assertEquals(2, activity.cameraMode);
        swipe(activity, 100);
        transition(101, 105, 1);
        swipe(activity, 100);
        assertEquals(0, activity.cameraMode);
        transition(1, 8, 1001);
        swipe(activity, 100);
        assertEquals(0, activity.cameraMode);
        swipe(activity, -100);
        transition(1001, 1004, 1);
        assertEquals(1, PreferenceStore.getInt("lastPosition"));
        // Short or refused swipes change nothing.
        swipe(activity, -30);
        // While takingPicture is set, even a full swipe leaves the mode unchanged.
        activity.takingPicture = true;
        swipe(activity, -100);
        assertEquals(1, activity.cameraMode);
    }

    @Test
    public void captureIntentSwipesOnlyBetweenOneAndTwo() throws Exception {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        // Under a capture intent, a right swipe from mode 1 is refused. The left swipe to 2 is
        // stored under lastPosition2, while lastPosition reads -1.
        swipe(activity, 100);
        assertEquals(1, activity.cameraMode);
        swipe(activity, -100);
        assertEquals(2, activity.cameraMode);
        assertEquals(2, PreferenceStore.getInt("lastPosition2"));
        assertEquals(-1, PreferenceStore.getInt("lastPosition"));
    }
}
