/*
 * A vertical status bar that sits on the left or right edge of its RelativeLayout parent. It shows
 * two rotated buttons, or while active an animated icon and a running timer title. Moving to the
 * other side rewrites its own layout params and the icon's position, then plays the show
 * animation. showBar instead plays the hide animation first, and when that ends, onAnimationEnd
 * switches to the right and plays show. barPosition, animating and animState are shared between
 * the public methods and the animation callbacks.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovik.camera.AnimIds;
import com.galnovik.camera.DimenIds;
import com.galnovik.camera.DrawableIds;
import com.galnovik.camera.LayoutIds;
import com.galnovik.camera.ViewIds;

/**
 * 状态幻灯条视图
 */
public class StatusSlideBarView extends RelativeLayout implements Animation.AnimationListener {
    /**
     * animState holds the side onAnimationEnd lays out after the hide animation. 0 means none is
     * pending.
     */
    private final int stateLeft = -1;
    private final int stateRight = 1;
    View.OnClickListener clickListener;
    /**
     * The RelativeLayout align-parent rule of the side the bar is on. The bar starts on the left.
     */
    int barPosition = RelativeLayout.ALIGN_PARENT_LEFT;
    /**
     * Set true only when the hide animation starts and false when the show animation ends. While
     * it is true, showBar, moveToLeft and moveToRight only make the bar visible and return.
     */
    boolean animating = false;
    int animDuration = 500;
    private VerticalTextView titleText;
    private ImageView iconView;
    private ImageView leftButton;
    private ImageView rightButton;
    private AnimationDrawable frameAnimation;
    private Animation showAnimation;
    private Animation hideAnimation;
    private int animState = 0;

    /**
     * 构造函数，初始化状态幻灯条视图对象
     *
     * @param context 上下文对象
     * @param attrs   属性集对象，包含状态幻灯条视图对象的属性值
     */
    public StatusSlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true places the layout's children inside this view, so the
        // findViewById calls below find them before rotateButtons uses them.
        LayoutInflater.from(context).inflate(LayoutIds.statusSlideBar, this, true);
        titleText = (VerticalTextView) findViewById(ViewIds.statusTitle);
        iconView = (ImageView) findViewById(ViewIds.statusIcon);
        leftButton = (ImageView) findViewById(ViewIds.statusLeftButton);
        rightButton = (ImageView) findViewById(ViewIds.statusRightButton);
        iconView.setImageResource(DrawableIds.statusIconAnimation);
        // The statusIconAnimation drawable must be an AnimationDrawable or this cast throws
        // ClassCastException. The reference lets showIcon and hideIcon start and stop it.
        frameAnimation = (AnimationDrawable) iconView.getDrawable();
        // 270 degrees matches the starting left position. Until showIcon runs, the icon is hidden
        // and takes no space.
        rotateButtons(270);
        iconView.setVisibility(View.GONE);
        showAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.statusBarShow);
        showAnimation.setAnimationListener(this);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.statusBarHide);
        hideAnimation.setAnimationListener(this);
    }

    private void rotateButtons(int rotation) {

        leftButton.setRotation(rotation);
        rightButton.setRotation(rotation);

    }

    private void layoutAtRight() {

        barPosition = RelativeLayout.ALIGN_PARENT_RIGHT;
        rotateButtons(90);
        titleText.setGravity(Gravity.CENTER);

        // getWidth and getHeight return the laid-out size. The bar keeps its current size and only
        // its alignment changes, and before the first layout both are 0.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(), getHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(params);


        // On the right the icon sits above the title with a bottom margin. layoutAtLeft mirrors
        // this, placing the icon below the title with a top margin.
        params = new RelativeLayout.LayoutParams(iconView.getWidth(), iconView.getHeight());
        params.addRule(RelativeLayout.ABOVE, ViewIds.statusTitle);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(DimenIds.statusIconMargin));
        iconView.setLayoutParams(params);


    }

    private void layoutAtLeft() {

        barPosition = RelativeLayout.ALIGN_PARENT_LEFT;
        rotateButtons(270);
        // VerticalTextView turns BOTTOM into TOP and draws counterclockwise. The CENTER used on
        // the right keeps clockwise drawing, so the title faces the matching edge.
        titleText.setGravity(Gravity.BOTTOM);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(), getHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(iconView.getWidth(), iconView.getHeight());
        params.addRule(RelativeLayout.BELOW, ViewIds.statusTitle);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, getResources().getDimensionPixelSize(DimenIds.statusIconMargin), 0, 0);
        iconView.setLayoutParams(params);
    }

    /**
     * 禁用左侧按钮
     */
    public final void disableLeftButton() {

        leftButton.setEnabled(false);

    }

    /**
     * 设置右侧按钮图标和是否可用状态
     *
     * @param resId  按钮图标资源ID
     * @param enable 按钮是否可用，true为可用，false为不可用
     */
    public final void setButtonIcon(int resId, boolean enable) {
        rightButton.setImageResource(resId);
        rightButton.setEnabled(enable);

    }

    /**
     * 显示滑动条
     */
    public final void showBar() {


        // Visibility is set before the busy check, so a call during an animation still shows the
        // bar.
        setVisibility(VISIBLE);

        if (animating) {

            return;
        }

        // Already on the right: only the show animation plays, with no layout change.
        if (barPosition == RelativeLayout.ALIGN_PARENT_RIGHT) {


            startAnimation(showAnimation);
            return;

        }

        // From the left, the bar hides first. animState is set after startAnimation, which works
        // because the end callback comes later and then lays out on the right and plays show.
        startAnimation(hideAnimation);
        animState = stateRight;


    }

    /**
     * 将滑动条移动到左侧
     */
    public final void moveToLeft() {

        setVisibility(VISIBLE);

        if (animating) {
            return;
        }

        if (barPosition == RelativeLayout.ALIGN_PARENT_LEFT) {
            return;
        }

        // The layout changes at once and no hide animation plays first, so animating stays false
        // here.
        layoutAtLeft();
        startAnimation(showAnimation);

    }

    /**
     * 将滑动条移动到右侧
     */
    public final void moveToRight() {
        setVisibility(VISIBLE);

        if (animating) {
            return;
        }

        if (barPosition == RelativeLayout.ALIGN_PARENT_RIGHT) {
            return;
        }

        layoutAtRight();
        startAnimation(showAnimation);
    }

    /**
     * 隐藏状态幻灯条图标
     */
    public final void hideIcon() {
        // hideIcon undoes showIcon: the buttons come back, and the title timer is stopped and
        // reset to 00:00. INVISIBLE keeps the icon's space, unlike the GONE set in the
        // constructor.
        leftButton.setVisibility(VISIBLE);
        rightButton.setVisibility(VISIBLE);
        titleText.reset();
        if (frameAnimation != null) {

            frameAnimation.stop();
        }

        iconView.setVisibility(INVISIBLE);

    }

    /**
     * 显示状态幻灯条图标
     */
    public final void showIcon() {
        // Buttons and icon trade places, and the title timer and icon frames start together.
        leftButton.setVisibility(INVISIBLE);
        rightButton.setVisibility(INVISIBLE);
        iconView.setVisibility(View.VISIBLE);
        titleText.start();
        if (frameAnimation != null) {
            frameAnimation.start();

        }

    }

    /**
     * 动画结束监听方法，处理不同动画结束时的操作
     *
     * @param animation 动画对象
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        // The hide end applies the side pending in animState, with 0 applying none. The show end
        // clears the busy state. Other animations are ignored.
        if (animation == hideAnimation) {

            switch (animState) {
                case stateLeft:
                    layoutAtLeft();
                    startAnimation(showAnimation);
                    break;
                case stateRight:
                    layoutAtRight();
                    startAnimation(showAnimation);
                    break;
            }

        } else if (animation == showAnimation) {
            animating = false;
            animState = 0;
        }
    }

    /**
     * 动画重复监听方法，不进行任何操作
     *
     * @param animation 动画对象
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * 动画开始监听方法，处理隐藏动画开始时的操作
     *
     * @param animation 动画对象
     */
    @Override
    public void onAnimationStart(Animation animation) {

        if (animation == hideAnimation) {
            animating = true;
        }
    }

    /**
     * 设置点击监听器，同时设置左侧和右侧按钮的点击监听器
     *
     * @param listener 点击监听器对象
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {

        // Clicks go to the two buttons; super is not called, so the bar itself gets no listener. A
        // null listener is stored, but the buttons keep whatever listener they had before.
        clickListener = listener;

        if (listener != null) {

            leftButton.setOnClickListener(listener);

        }

        if (listener != null) {

            rightButton.setOnClickListener(listener);
        }

    }


}
