/*
 * A filter preview frame with two stacked images. One image slides sideways while the other grows
 * and fades in. Each public setter stores its bitmap in a field and posts an empty message code to
 * messageHandler, so the image work happens when that message is handled, not during the call.
 * showSnapshot and showAnimatedBitmap both write snapshotBitmap, so a second call made before the
 * first message is handled replaces the bitmap. The two image views are bound in onFinishInflate
 * and must exist before any animation or visibility check runs.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galnovik.camera.ViewIds;

public class FilterPageView extends FrameLayout {

    /**
     * The message codes sent to messageHandler: 0 for showBitmap, 1 for clearPreview, 2 for
     * showSnapshot and 3 for showAnimatedBitmap.
     */
    private final int msgShowBitmap = 0;
    private final int msgClearPreview = 1;
    private final int msgShowSnapshot = 2;
    private final int msgShowAnimatedBitmap = 3;
    ImageView slideView;
    ImageView fadeView;
    /**
     * The bitmaps travel in these fields because sendEmptyMessage carries no object.
     */
    Bitmap pendingBitmap;
    Bitmap snapshotBitmap;
    FilterPageCallback pageListener;

    Handler messageHandler = new FilterPageHandler(this);

    /**
     * 构造函数，初始化自定义滤镜页面视图对象
     *
     * @param context 上下文对象
     * @param attrs   属性集对象，包含自定义滤镜页面视图对象的属性值
     */
    public FilterPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 平移第一张图片，同时缩放并淡入第二张图片
     *
     * @param distance 水平平移距离
     */
    void playSwitchAnimation(float distance) {

        // The slide moves only along x, from 0 to distance, over 420 ms while slowing down.
        // Without fillAfter the view returns to its start once the animation ends.
        TranslateAnimation slideAnimation = new TranslateAnimation(0.0f, distance, 0.0f, 0.0f);
        slideAnimation.setDuration(420L);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        slideAnimation.setAnimationListener(new FilterPageEndListener(this));
        slideView.startAnimation(slideAnimation);
        // Scales from 72% to 100% about the view's centre, since both pivots are 0.5 relative to
        // the view itself. For example, a 1000 px wide image starts at 720 px, still centred.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.72f, 1.0f, 0.72f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(420L);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setAnimationListener(new FilterPageStartListener(this));
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator(1.5f));
        alphaAnimation.setDuration(420L);
        alphaAnimation.setFillAfter(true);
        // Passing false to AnimationSet keeps each child's own interpolator. The 420 ms durations
        // match, so the scale, the fade and the slide all finish together.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        fadeView.startAnimation(animationSet);
    }

    public final void clearPreview() {

        messageHandler.sendEmptyMessage(msgClearPreview);
    }

    public final void showBitmap(Bitmap bitmap) {

        // The field is set before the message is sent, so the handler can read it once it runs.
        this.pendingBitmap = bitmap;
        messageHandler.sendEmptyMessage(msgShowBitmap);
    }

    public final void setPageListener(FilterPageCallback callback) {

        this.pageListener = callback;
    }

    public final void showSnapshot(Bitmap bitmap) {

        this.snapshotBitmap = bitmap;
        messageHandler.sendEmptyMessage(msgShowSnapshot);


    }

    public final boolean hasVisibleImage() {

        // INVISIBLE and GONE both count as hidden. The result is true if either image shows.
        if (slideView.getVisibility() == View.VISIBLE || fadeView.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    public final void showAnimatedBitmap(Bitmap bitmap) {

        this.snapshotBitmap = bitmap;
        messageHandler.sendEmptyMessage(msgShowAnimatedBitmap);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The animations and hasVisibleImage dereference these views without a null check.
        slideView = (ImageView) findViewById(ViewIds.filterSlideImage);
        fadeView = (ImageView) findViewById(ViewIds.filterFadeImage);


    }

}
