/*
 * Checks the custom widgets under Robolectric with the Choreographer paused, so animations and
 * timers move only as idle advances the main looper in 15 ms frames. readmeLayout builds the
 * status bar, timer and vertical text in a RelativeLayout in code; cameraMain inflates the camera
 * layout for the mode scroller, filter indicator and countdown. Tests then call the widgets'
 * public methods and, after fixed spans of time, read layout rules, rotations, visibility, text
 * and fields such as barPosition and animating.
 */
package com.galnovik.camera.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.camera.*;
import com.galnovik.camera.util.EditorSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.*;

/** The status and timer widgets, placed as the README example and camera_main place them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Set only by readmeLayout; tests that use cameraMain leave these null, so part and checkTimer
     * need readmeLayout first.
     */
    RelativeLayout root;
    StatusSlideBarView bar;
    TimerView timer;
    VerticalTextView text;

    /** Frames come only as the clock passes a vsync, so time runs in 15 ms frames. */
    @Before
    public void pauseFrames() {
        // Paused, the Choreographer runs a frame only when the looper clock passes the next frame
        // delay.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
    }

    static void idle(long ms) {
        // Steps of at most 15 ms so each one crosses at most one frame: idle(375) is 25 steps, and
        // idle(20) is 15 ms then 5 ms.
        for (; ms > 0; ms -= 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(15, ms)));
        }
    }

    /** The README example: the three widgets in a RelativeLayout built in code. */
    void readmeLayout() {
        // setup takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        bar = new StatusSlideBarView(activity, null);
        timer = new TimerView(activity, null);
        text = new VerticalTextView(activity, null);
        text.setText("00:00");
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT: the bar wraps its width and fills the
        // height.
        root.addView(bar, new RelativeLayout.LayoutParams(-2, -1));
        root.addView(timer);
        root.addView(text);
        activity.setContentView(root);
        // One frame so layout runs and widths and positions can be read.
        idle(15);
    }

    static Activity cameraMain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutIds.cameraMain);
        idle(15);
        return activity;
    }

    View part(int id) {
        // Looks only inside the bar, so the ids must belong to the bar's own children.
        return bar.findViewById(id);
    }

    static RelativeLayout.LayoutParams lp(View v) {
        return (RelativeLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void statusBarMovesRightAndLeft() {
        readmeLayout();
        VerticalTextView title = (VerticalTextView) part(ViewIds.statusTitle);
        View icon = part(ViewIds.statusIcon);
        // The width is kept to check that moving does not resize the bar.
        int width = bar.getWidth(), margin = bar.getResources().getDimensionPixelSize(DimenIds.statusIconMargin);
        // status_slide_bar gives the title bottom gravity: counter-clockwise, as on the left after a move
        assertEquals(View.GONE, icon.getVisibility());
        assertFalse(title.flipped);

        bar.moveToRight();
        // 375 ms lets the move finish; barPosition reads 11 on the right and 9 on the left.
        idle(375);
        assertEquals(11, bar.barPosition);
        // -1 is how RelativeLayout stores a rule set with no anchor view; 0 means the rule is
        // absent.
        assertEquals(-1, lp(bar).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(root.getWidth(), bar.getRight());
        assertEquals(width, bar.getWidth());
        assertEquals(ViewIds.statusTitle, lp(icon).getRule(RelativeLayout.ABOVE));
        // The icon sits above the title on the right and below it on the left, with the margin on
        // the matching side.
        assertEquals(margin, lp(icon).bottomMargin);
        assertEquals(90f, part(ViewIds.statusLeftButton).getRotation(), 0);
        assertTrue(title.flipped);

        bar.moveToLeft();
        idle(375);
        assertEquals(9, bar.barPosition);
        assertEquals(-1, lp(bar).getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        // The right rule is cleared, so only the left alignment holds.
        assertEquals(0, lp(bar).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(0, bar.getLeft());
        assertEquals(ViewIds.statusTitle, lp(icon).getRule(RelativeLayout.BELOW));
        assertEquals(margin, lp(icon).topMargin);
        assertEquals(270f, part(ViewIds.statusRightButton).getRotation(), 0);
        assertFalse(title.flipped);
    }

    @Test
    public void showBarHidesThenShowsOnTheRight() {
        readmeLayout();
        // showBar makes a gone bar visible at once, before any animation runs.
        bar.setVisibility(View.GONE);
        bar.showBar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(150); // hiding (300 ms), still on the left
        assertTrue(bar.animating);
        assertEquals(9, bar.barPosition);
        idle(225); // moved right, showing; moves are ignored meanwhile
        assertEquals(11, bar.barPosition);
        assertTrue(bar.animating);
        bar.moveToLeft();
        // Both calls come while the bar is animating, so neither changes where it ends.
        bar.showBar();
        idle(375);
        assertFalse(bar.animating);
        assertEquals(11, bar.barPosition);

        bar.showBar(); // on the right it only shows again
        idle(75);
        // An animation is attached even though the animating flag stays false.
        assertNotNull(bar.getAnimation());
        assertFalse(bar.animating);
        bar.moveToLeft(); // a show does not block moves
        assertEquals(9, bar.barPosition);
    }

    @Test
    public void statusIconAnimatesAndButtonsShareTheListener() {
        readmeLayout();
        ImageView icon = (ImageView) part(ViewIds.statusIcon);
        TextView title = (TextView) part(ViewIds.statusTitle);
        View left = part(ViewIds.statusLeftButton), right = part(ViewIds.statusRightButton);
        // The cast requires the icon's drawable to be an AnimationDrawable.
        AnimationDrawable frames = (AnimationDrawable) icon.getDrawable();
        bar.showIcon();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The buttons become invisible, not gone, while the icon shows.
        assertTrue(left.getVisibility() == View.INVISIBLE && right.getVisibility() == View.INVISIBLE);
        assertTrue(frames.isRunning());
        assertEquals("00:00", title.getText().toString());
        idle(2000);
        // The title doubles as a timer while the icon shows: 2000 ms reads 00:02.
        assertEquals("00:02", title.getText().toString());
        bar.hideIcon();
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertTrue(left.getVisibility() == View.VISIBLE && right.getVisibility() == View.VISIBLE);
        // Hiding stops the frames; the time then stays at 00:00.
        assertFalse(frames.isRunning());
        idle(2000);
        assertEquals("00:00", title.getText().toString());

        List<Integer> clicks = new ArrayList<>();
        bar.setOnClickListener(v -> clicks.add(v.getId()));
        left.performClick();
        right.performClick();
        // The bar's own click does not reach the listener, so only the two button ids are
        // recorded.
        assertFalse(bar.performClick());
        assertEquals(List.of(ViewIds.statusLeftButton, ViewIds.statusRightButton), clicks);
    }

    /** TimerView and VerticalTextView: 00:00, a tick a second, stopped and zeroed on reset or hiding. */
    void checkTimer(TextView view, Runnable start, Runnable reset) {
        start.run();
        assertEquals("00:00", view.getText().toString());
        idle(1000);
        assertEquals("00:01", view.getText().toString());
        start.run(); // ignored while running
        // 1 s before plus 64 s here makes 65 s, i.e. 01:05; if the second start had restarted the
        // count it would read 01:04.
        idle(64000);
        assertEquals("01:05", view.getText().toString());
        reset.run();
        idle(3000);
        // After reset the count stays stopped, so three more seconds still show 00:00.
        assertEquals("00:00", view.getText().toString());
        start.run();
        idle(2000);
        // Hiding the view itself stops and zeroes the count.
        view.setVisibility(View.INVISIBLE);
        idle(3000);
        assertEquals("00:00", view.getText().toString());
        view.setVisibility(View.VISIBLE);
        // Shown again, the view needs a new start to count.
        start.run();
        idle(1000);
        root.setVisibility(View.GONE); // hiding a parent stops it too
        idle(2000);
        assertEquals("00:00", view.getText().toString());
        // Restored so the caller's layout is visible again.
        root.setVisibility(View.VISIBLE);
    }

    @Test
    public void timerViewCountsInMinutesAndSeconds() {
        readmeLayout();
        checkTimer(timer, timer::start, timer::reset);
        // 3725 s is 3600 + 120 + 5, i.e. 01:02:05, with the hour field that 01:05 above lacks.
        assertEquals("01:02:05", TimerView.formatTime(3725));
    }

    @Test
    public void verticalTextCountsAndTurnsWithGravity() {
        readmeLayout();
        // Set as the README layout leaves it, without any gravity call.
        assertTrue(text.flipped);
        checkTimer(text, text::start, text::reset);
        assertEquals("01:02:05", VerticalTextView.formatTime(3725));
        text.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // Setting BOTTOM | RIGHT reads back as TOP | RIGHT, with flipped cleared.
        assertEquals(Gravity.TOP | Gravity.RIGHT, text.getGravity());
        assertFalse(text.flipped);
        text.setGravity(Gravity.CENTER);
        assertTrue(text.flipped);
    }

    /** A frame's computeScroll after the Scroller's 300 ms. */
    static void settle(CameraScroller strip) {
        // 400 ms outlasts the Scroller's 300 ms; computeScroll then applies its end position.
        idle(400);
        strip.computeScroll();
    }

    @Test
    public void modeScrollerScrollsAndHighlights() {
        CameraScroller strip = (CameraScroller) cameraMain().findViewById(ViewIds.modeScroller);
        int selected = strip.getResources().getColor(ColorIds.selected_text);
        int[] w = {strip.getChildAt(0).getWidth(), strip.getChildAt(1).getWidth(), strip.getChildAt(2).getWidth()};
        // Child 0 starts centred in the strip, within 1 px.
        assertEquals(strip.getWidth() / 2, strip.getChildAt(0).getLeft() + w[0] / 2, 1);

        strip.scrollToNext();
        settle(strip);
        // From one child's centre to the next is half of each width: widths 100 and 140 give a 120
        // px scroll.
        int x1 = Math.round((w[0] + w[1]) / 2f);
        assertEquals(x1, strip.getScrollX());
        assertColours(strip, Color.WHITE, selected, Color.WHITE);
        strip.scrollToNext();
        strip.scrollToNext(); // at the end: stays
        settle(strip);
        int x2 = x1 + Math.round((w[1] + w[2]) / 2f);
        assertEquals(x2, strip.getScrollX());
        // After two steps the third child is centred.
        assertEquals(strip.getWidth() / 2, strip.getChildAt(2).getLeft() + w[2] / 2 - x2, 1);
        assertColours(strip, Color.WHITE, Color.WHITE, selected);

        strip.scrollToPrevious();
        settle(strip);
        assertEquals(x1, strip.getScrollX());
        assertColours(strip, Color.WHITE, selected, Color.WHITE);
        strip.scrollToPrevious();
        strip.scrollToPrevious(); // at the start: stays
        settle(strip);
        assertEquals(0, strip.getScrollX());
        assertColours(strip, selected, Color.WHITE, Color.WHITE);

        strip.selectItem(2);
        strip.selectItem(3); // out of range: ignored
        settle(strip);
        // selectItem(2) takes effect, and the out-of-range call leaves it as it was.
        assertEquals(2, strip.selectedIndex);
        assertColours(strip, Color.WHITE, Color.WHITE, selected);
    }

    static void assertColours(CameraScroller strip, int... colours) {
        for (int i = 0; i < colours.length; i++) {
            // Each child is a TextView; the selected one takes the selected colour and the others
            // are white.
            assertEquals(colours[i], ((TextView) strip.getChildAt(i)).getCurrentTextColor());
        }
    }

    @Test
    public void filterIndicatorEnablesThePageDot() {
        Activity activity = cameraMain();
        FilterPageIndicator dots = (FilterPageIndicator) activity.findViewById(ViewIds.filterIndicator);
        View left = activity.findViewById(ViewIds.filterIndicatorLeft);
        View right = activity.findViewById(ViewIds.filterIndicatorRight);
        // The page number is stored in the shared EditorSettings, which syncWithPage reads: page 1
        // enables the right dot.
        EditorSettings.getInstance().setFilterPageNum(1);
        dots.syncWithPage();
        assertDots(left, right, false);
        EditorSettings.getInstance().setFilterPageNum(0);
        dots.syncWithPage();
        assertDots(left, right, true);
        // forward or back from page 0 goes to page 1 and from page 1 to page 0
        dots.selectPageIndex(0);
        assertDots(left, right, false);
        dots.resetPageIndex(1);
        assertDots(left, right, true);
        dots.resetPageIndex(0);
        assertDots(left, right, false);
        dots.selectPageIndex(1);
        assertDots(left, right, true);
    }

    static void assertDots(View left, View right, boolean leftOn) {
        // Exactly one of the two dots is enabled at a time.
        assertEquals(leftOn, left.isEnabled());
        assertEquals(!leftOn, right.isEnabled());
    }

    @Test
    public void countDownShowsThreeTwoOneThenFinishes() {
        CountDownView count = (CountDownView) cameraMain().findViewById(ViewIds.countDown);
        // An array, so the lambda can change the count.
        int[] finished = {0};
        count.setCountDownListener(() -> finished[0]++);
        count.setCountState(3, false);
        // Setting the count alone keeps the view gone until startCountDown.
        assertEquals(View.GONE, count.getVisibility());
        count.startCountDown();
        // One frame for the first image to show.
        idle(15);
        for (int resId : new int[] {DrawableIds.countdownThree, DrawableIds.countdownTwo, DrawableIds.countdownOne}) {
            assertEquals(View.VISIBLE, count.getVisibility());
            assertEquals(resId, shadowOf(count.getDrawable()).getCreatedFromResId());
            assertEquals(0, finished[0]);
            // Each image stays for one second: three, two, one.
            idle(1000);
        }
        // After the last image the view turns invisible and the listener has run once.
        assertEquals(View.INVISIBLE, count.getVisibility());
        assertEquals(1, finished[0]);
        idle(5000);
        // Five more seconds bring no second call.
        assertEquals(1, finished[0]);

        count.startCountDown(); // a shutter press while counting stops it
        idle(1000);
        count.stopCountDown();
        idle(5000);
        assertEquals(View.GONE, count.getVisibility());
        // Stopping hides the view as gone and does not call the listener.
        assertEquals(1, finished[0]);
    }
}
