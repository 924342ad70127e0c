/*
 * Drives the filter grid, its two pages and the composition-line overlay on the camera screen. It
 * checks GLCameraPreview's state numbers, the chosen filter and page, and what is stored in
 * preferences. The GL renderer only moves on when a frame is drawn, so step draws one frame
 * through Host.frames and then runs the main looper for the animation's time. settle adds a real
 * 550 ms sleep between frames for a mode change. Private fields of the preview, its renderer and
 * the lines view are read through TouchTest.field.
 */
package com.galnovik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.elbebex.analytics.AnalyticsAgent;
import com.galnovik.camera.util.EditorSettings;
import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.views.GLCameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Method;
import java.time.Duration;

/** The filter grid, its pages, and the composition lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {
    MainActivity activity;
    GLCameraPreview gl;

    /**
     * The extra pair stores hasCompositionLine before the activity starts, turning the lines
     * overlay on or off.
     */
    private void start(int mode, boolean lines) throws Exception {
        activity = Host.open(new Intent(), mode, "hasCompositionLine", lines).get();
        gl = (GLCameraPreview) activity.findViewById(ViewIds.gl_preview);
    }

    /** A GL frame, then the main thread for the given time (animations). */
    private void step(int millis) {
        Host.frames(gl, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A mode change: its first frame, then the blur's 500 ms, then its last frame. */
    private void settle() throws InterruptedException {
        step(0);
        Thread.sleep(550);
        step(400);
    }

    private void tap(float x, float y) {
        TouchTest.touch(activity, MotionEvent.ACTION_DOWN, x, y);
        TouchTest.touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The renderer's page is read separately from the stored page number, because it changes only
     * once the slide animation has run.
     */
    private int rendererPage() throws ReflectiveOperationException {
        return (Integer) TouchTest.field(TouchTest.field(gl, "renderer"), "page");
    }

    @Test
    public void gridChoosesFilterAndSwitchesPages() throws Exception {
        start(1, false);
        View filterControl = activity.findViewById(ViewIds.iconButton);
        // Opening the grid sets state 4 at once and state 2 after a frame. It also records the
        // use_fliter analytics event and shows the page indicator.
        filterControl.performClick();
        assertEquals(4, gl.getState());
        step(400);
        assertEquals(2, gl.getState());
        assertTrue(AnalyticsAgent.getInstance().events.contains("use_fliter="));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.filterIndicator).getVisibility());

        // The middle cell of the right column is filter 5; the grid closes onto it.
        tap(270, 260);
        // The tap sets both the activity's filter and the preview's highlight to 5. It turns
        // filter editing off and starts the closing state 5, which ends in 1 after a frame.
        assertEquals(5, activity.filterType);
        assertEquals(5, gl.getHighlightIndex());
        assertFalse(EditorSettings.getInstance().isFilterEnabled());
        assertEquals(5, gl.getState());
        step(400);
        assertEquals(1, gl.getState());

        // A swipe in the grid slides to the other page.
        filterControl.performClick();
        step(400);
        // A left swipe of 100 in the grid moves to page 1, enabling the right indicator and
        // disabling the left. The next frame shows the slide image. After 500 ms the renderer is
        // on page 1 and the state is back to 2.
        TouchTest.swipe(activity, -100);
        assertEquals(1, EditorSettings.getInstance().getFilterPageNum());
        assertTrue(activity.findViewById(ViewIds.filterIndicatorRight).isEnabled());
        assertFalse(activity.findViewById(ViewIds.filterIndicatorLeft).isEnabled());
        step(0);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.filterSlideImage).getVisibility());
        step(500);
        assertEquals(1, rendererPage());
        assertEquals(2, gl.getState());
        step(0);
        assertEquals(View.INVISIBLE, activity.findViewById(ViewIds.filterFadeImage).getVisibility());
        // A right swipe returns to page 0 along the same path.
        TouchTest.swipe(activity, 100);
        assertEquals(0, EditorSettings.getInstance().getFilterPageNum());
        step(0);
        step(500);
        assertEquals(0, rendererPage());

        // Back closes the grid; two more save filter and page on the way out.
        activity.onBackPressed();
        assertFalse(EditorSettings.getInstance().isFilterEnabled());
        activity.onBackPressed();
        activity.onBackPressed();
        // The filter tapped earlier and the page swiped back to are both written to preferences on
        // the way out.
        assertEquals(5, PreferenceStore.getInt("filterType"));
        assertEquals(0, PreferenceStore.getInt("filterPageNum"));
    }

    @Test
    public void noGridInFullMode() throws Exception {
        start(0, false);
        activity.findViewById(ViewIds.iconButton).performClick();
        assertFalse(EditorSettings.getInstance().isFilterEnabled());
        // Mode 0 opens no grid; the state stays 1001, the one reached by swiping into mode 0.
        assertEquals(1001, gl.getState());
    }

    @Test
    public void compositionLinesFitEachMode() throws Exception {
        start(1, true);
        View lines = activity.findViewById(ViewIds.confactor_view);
        assertEquals(View.VISIBLE, lines.getVisibility());
        // In mode 1 the lines are offset 48 down and cover 426 in height.
        assertEquals(48f, TouchTest.field(lines, "offsetY"));
        assertEquals(426f, TouchTest.field(lines, "contentHeight"));

        activity.findViewById(ViewIds.iconButton).performClick();
        step(400);
        // The lines hide while the grid is open and come back when back closes it.
        assertEquals(View.GONE, lines.getVisibility());
        activity.onBackPressed();
        step(400);
        assertEquals(View.VISIBLE, lines.getVisibility());

        TouchTest.swipe(activity, -100);
        settle();
        // In mode 2 the lines cover 320 in height. Returning to mode 1 and then going on to mode 0
        // hides them after the first frame.
        assertEquals(320f, TouchTest.field(lines, "contentHeight"));
        TouchTest.swipe(activity, 100);
        settle();
        TouchTest.swipe(activity, 100);
        step(0);
        assertEquals(View.GONE, lines.getVisibility());
    }

    @Test
    @Config(qualifiers = "w400dp-h470dp")
    public void compositionLinesFitAPreviewNarrowerThanTheScreen() throws Exception {
        // A 4:3 preview on a 400 x 470 screen is 352 wide, centred; the camera thread reports it open.
        start(1, true);
        View lines = activity.findViewById(ViewIds.confactor_view);
        // The message is sent straight to the activity's handler, and the looper is idled so it is
        // handled before the fields are read.
        activity.handler.sendEmptyMessage(MainHandler.MSG_CAMERA_OPENED);
        shadowOf(Looper.getMainLooper()).idle();
        // The offset centres the preview: (400 - 352) / 2 = 24, so its right edge is 24 + 352 =
        // 376.
        assertEquals(24f, TouchTest.field(lines, "offsetX"));
        assertEquals(352f, TouchTest.field(lines, "contentWidth"));
        // The lower horizontal line runs to the preview's right edge at 376.
        Bitmap drawn = Bitmap.createBitmap(400, 470, Bitmap.Config.ARGB_8888);
        lines.draw(new Canvas(drawn));
        // y 313 lies on the lower line. x 372 is inside the right edge at 376 and is drawn; x 380
        // is past it and stays transparent.
        assertNotEquals(0, drawn.getPixel(372, 313));
        assertEquals(0, drawn.getPixel(380, 313));
    }

    @Test
    public void gridFollowsASwitchedCamera() throws Exception {
        // The second camera previews 16:9 only, narrower than the first's 4:3.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        Camera second = Camera.open(1);
        Camera.Parameters parameters = second.getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        second.setParameters(parameters);
        second.release();
        start(1, false);
        // switchCamera is private, so it is called through reflection.
        Method switchCamera = GLCameraPreview.class.getDeclaredMethod("switchCamera");
        switchCamera.setAccessible(true);
        switchCamera.invoke(gl);
        Object switched = TouchTest.field(gl, "gridOffsetY");
        // A fresh layout for the camera now open places the grid the same.
        gl.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
        // gridOffsetY is compared with equals: the value left by the switch must match a fresh
        // layout at the same size.
        assertEquals(TouchTest.field(gl, "gridOffsetY"), switched);
    }
}
