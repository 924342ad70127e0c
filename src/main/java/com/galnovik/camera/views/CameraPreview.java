/*
 * Hosts the camera preview layout: the constructor inflates the children, and once inflation
 * finishes the GL preview and the filter page are wired to helper callbacks that each receive this
 * view. Most public methods forward to the GL preview, reading or setting its integer state and
 * mode. canCapture and resetFocus accept only states 1001, 1, 101, 2 and 102. Mode changes scale a
 * top and a bottom image over the preview, and startClipAnimation scales a snapshot between the
 * full preview and one cell of a 3x3 grid, keeping the scale and pivot in fields the helper
 * classes can reach. onPause and onResume need a lifecycle listener set first.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovik.camera.DimenIds;
import com.galnovik.camera.LayoutIds;
import com.galnovik.camera.ViewIds;
import com.galnovik.camera.check.CaptureRequest;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.CameraUtils;
import com.galnovik.camera.util.PreferenceStore;

public class CameraPreview extends RelativeLayout {

    /**
     * Child views are looked up in onFinishInflate and stay null until then.
     */
    ImageView topImage;
    ImageView bottomImage;
    ClipImageView leftClipView;
    ClipImageView rightClipView;
    ImageView thumbnailView;
    FilterPageView filterPage;
    GLCameraPreview glPreview;
    ConfactorView confactorView;
    /**
     * Set through setPrimaryListener and setSecondaryListener; this class never calls them itself.
     */
    ControlListener primaryListener;
    VisibilityListener secondaryListener;

    /**
     * onPause and onResume call this without a null check, so it must be set before either runs.
     */
    private TransitionListener lifecycleListener;

    /**
     * Root returned by inflate; because the layout is attached to this view, the child lookups go
     * through it.
     */
    private View inflatedView;

    PreferenceStore settings;
    /**
     * Target handed to savePhoto; applyFilter does nothing while it is null.
     */
    private CaptureRequest sourceItem;

    boolean confactorShown;
    Context context;
    final int modeCode1 = 1;
    final int modeCode2 = 2;
    final int modeCode3 = 3;
    final int modeCode4 = 4;
    final int modeCode5 = 5;
    final int modeCode6 = 6;
    final int modeCode7 = 7;
    final int modeCode8 = 8;

    AnimationSet enterSet, exitSet;

    /**
     * Written by startClipAnimation; the pivots are fractions of the clip view's own size, as
     * RELATIVE_TO_SELF expects.
     */
    float scaleX = 0;

    float scaleY = 0;

    float pivotX = 0;

    float pivotY = 0;

    Handler handler = new CameraPreviewHandler(this);

    float slideValue;
    /**
     * imageScaleFront is updated when CameraManager.cameraId is 1 and imageScaleBack when it is 0;
     * imageScale holds the value used by the latest mode animation, and 0.5 when the preview is at
     * least as wide as this view.
     */
    private float imageScaleFront = 0.5f;

    private float imageScaleBack = 0.5f;

    private float imageScale = 0.5f;

    @Override
    protected void onFinishInflate() {
        // The cast results are used without null checks, so the layout must contain every id
        // looked up here.
        super.onFinishInflate();

        topImage = (ImageView) inflatedView.findViewById(ViewIds.top_image);
        bottomImage = (ImageView) inflatedView.findViewById(ViewIds.bottom_image);
        leftClipView = (ClipImageView) inflatedView.findViewById(ViewIds.left_clip_view);
        rightClipView = (ClipImageView) inflatedView.findViewById(ViewIds.right_clip_view);
        filterPage = (FilterPageView) inflatedView.findViewById(ViewIds.filter_page);
        filterPage.setPageListener(new CameraPreviewCallbackAdapter(this));
        thumbnailView = (ImageView) inflatedView.findViewById(ViewIds.thumbnail_view);

        confactorView = (ConfactorView) inflatedView.findViewById(ViewIds.confactor_view);
        glPreview = (GLCameraPreview) inflatedView.findViewById(ViewIds.gl_preview);

        // Each helper receives this view, so callbacks from the GL preview and the filter page
        // come back to its fields.
        glPreview.setSurfaceController(new CameraPreviewGridListener(this));
        glPreview.setPreviewCallbacks(new CameraPreviewActionHandler(this));
        glPreview.setCompositionLine(new CameraPreviewZoomListener(this));
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // attachToRoot is true, so the children are added to this RelativeLayout before
        // onFinishInflate runs.
        inflatedView = LayoutInflater.from(context).inflate(LayoutIds.camera_preview, this, true);
        settings = PreferenceStore.getInstance(context);
    }

    // Scales the snapshot between full preview and its cell in the 3x3 filter grid.
    static void startClipAnimation(CameraPreview preview, ClipImageView view) {
        view.setImageBitmap(preview.glPreview.snapshotBitmap);
        int state = preview.glPreview.getState();
        float spacing = CameraUtils.dpToPx(10.0f, preview.context);
        float cellWidth = CameraUtils.dpToPx(100.0f, preview.context);
        float cellHeight = 0.0f;
        int previewWidth = preview.glPreview.getPreviewWidth();
        int targetHeight = 0;
        int gridHeight = 0;
        // States 4 and 5 use 100 dp by 133.33 dp cells spread over a height of previewWidth*4/3,
        // animated against the real preview height; states 104 and 103 use square 100 dp cells
        // over previewWidth. Any other state leaves the heights at 0, and the method returns
        // further down before any animation starts.
        if (state != 4 && state != 5) {
            if (state == 104 || state == 103) {
                cellHeight = CameraUtils.dpToPx(100.0f, preview.context);
                gridHeight = preview.glPreview.getPreviewWidth();
                targetHeight = gridHeight;
            }
        } else {
            cellHeight = CameraUtils.dpToPx(133.33333f, preview.context);
            targetHeight = preview.glPreview.getPreviewHeight();
            gridHeight = (int) (previewWidth * 4.0f / 3.0f);
        }
        // Three cells and two gaps are centred horizontally; for example previewWidth 1080 px,
        // cellWidth 300 px and spacing 30 px give left = (1080 - 900 - 60) / 2 = 60.
        float left = (previewWidth - 3.0f * cellWidth - 2.0f * spacing) / 2.0f;
        // In the wide layout the grid is centred vertically in a 4:3 area below the top inset;
        // otherwise it is centred within gridHeight.
        float top = preview.isWideLayout()
                ? (previewWidth * 4.0f / 3.0f - 3.0f * cellHeight - 2.0f * spacing) / 2.0f
                        + preview.context.getResources().getDimension(DimenIds.top_inset)
                : (gridHeight - 3.0f * cellHeight - 2.0f * spacing) / 2.0f;
        // These map the full view onto one cell: with the numbers above, scaleX = 300 / 1080 ≈
        // 0.278.
        preview.scaleX = cellWidth / previewWidth;
        preview.scaleY = cellHeight / targetHeight;
        // The highlight index walks the grid row by row, so index 5 is column 2 of row 1.
        int index = preview.glPreview.getHighlightIndex();
        // The pivot is the cell's offset divided by the room left once the view has shrunk to a
        // cell, which puts the scaled view exactly on that cell: index 5 gives (60 + 2 * 330) /
        // (1080 - 300) = 720 / 780 ≈ 0.923.
        preview.pivotX = (left + index % 3 * (cellWidth + spacing)) / (previewWidth - cellWidth);
        preview.pivotY = (float) (top + Math.floor(index / 3.0f) * (cellHeight + spacing)) / (targetHeight - cellHeight);
        Animation animation;
        // States 4 and 104 shrink from full size to the cell with clip direction 0, and states 5
        // and 103 grow from the cell to full size with clip direction 1; any other state leaves
        // the view untouched.
        if (state != 4 && state != 104) {
            if (state != 5 && state != 103) {
                return;
            }
            view.setClipDirection(1);
            animation = new ScaleAnimation(preview.scaleX, 1.0f, preview.scaleY, 1.0f, Animation.RELATIVE_TO_SELF,
                    preview.pivotX, Animation.RELATIVE_TO_SELF, preview.pivotY);
        } else {
            view.setClipDirection(0);
            animation = new ScaleAnimation(1.0f, preview.scaleX, 1.0f, preview.scaleY, Animation.RELATIVE_TO_SELF,
                    preview.pivotX, Animation.RELATIVE_TO_SELF, preview.pivotY);
        }
        // Fill-after keeps the end scale once the 250 ms run is over; the listener gets the state
        // read at the start, not any later one.
        animation.setDuration(250);
        animation.setFillAfter(true);
        animation.setAnimationListener(new CameraPreviewModeAnimationListener(preview, state));
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    static void hideClipView(ClipImageView view) {
        // Clearing first removes the filled-after scale, so nothing of it stays applied to the
        // view.
        view.clearAnimation();
        view.setVisibility(View.INVISIBLE);
    }

    static void showEmptyThumbnail(CameraPreview preview) {
        preview.thumbnailView.setImageBitmap(null);
        preview.thumbnailView.setVisibility(View.VISIBLE);
    }

    final boolean isWideLayout() {
        // True only in mode 1 while the GL preview has a vertical offset of zero.
        return glPreview.getMode() == 1 && glPreview.getOffsetY() == 0;
    }

    public final void setCameraMode(int mode) {
        glPreview.setMode(mode);
    }

    /**
     * Mode 1 maps to states 4 or 5, and mode 2 to 104 or 103, depending on filter mode. Other
     * modes leave the state unchanged.
     */
    public final void setFilterState(int mode, boolean filterEnabled) {
        if (mode == 1 && filterEnabled) {
            glPreview.setState(4);
        } else if (mode == 1 && !filterEnabled) {
            glPreview.setState(5);
        } else if (mode == 2 && filterEnabled) {
            glPreview.setState(104);
        } else if (mode == 2 && !filterEnabled) {
            glPreview.setState(103);
        }
    }

    public final void setSourceItem(CaptureRequest item) {
        this.sourceItem = item;
    }

    public final void setSecondaryListener(VisibilityListener listener) {
        this.secondaryListener = listener;
    }

    public final void setPrimaryListener(ControlListener listener) {
        this.primaryListener = listener;
    }

    public final void setLifecycleListener(TransitionListener listener) {
        this.lifecycleListener = listener;
    }

    public final void applyFilter(String filterName) {
        if (sourceItem != null) {
            glPreview.savePhoto(sourceItem, filterName);
        }
    }

    public final boolean canCapture() {
        // Capture is allowed only in the five listed states and only while no capture request is
        // already pending on the GL preview.
        int state = glPreview.getState();
        boolean capturePending = glPreview.isCaptureRequested();
        return (state == 1001 ||
                state == 1 ||
                state == 101 ||
                state == 2 ||
                state == 102) && !capturePending;
    }

    public final void setFilterIndex(int index) {
        glPreview.setHighlightIndex(index);
    }

    public final boolean isFilterHidden() {
        return !filterPage.hasVisibleImage();
    }

    public final Rect getPreviewRect() {
        // Square of side previewWidth starting at offsetX; the extra previewWidth / 6 centres it
        // in a 4:3 area of height previewWidth*4/3. For example, width 1080 and an inset of 100
        // give a top of 100 + 180 = 280 and a bottom of 1360.
        int previewWidth = glPreview.getPreviewWidth();
        int offsetX = glPreview.getOffsetX();
        float offsetYBase = context.getResources().getDimension(DimenIds.top_inset);
        int offsetY = (int) offsetYBase + previewWidth / 6;
        return new Rect(offsetX, offsetY, offsetX + previewWidth, offsetY + previewWidth);
    }

    /**
     * Steps 1 and 2 select the same states as the filter-off branches of setFilterState.
     */
    public final void setCameraSide(int step) {
        if (step == 1) {
            glPreview.setState(5);
        } else if (step == 2) {
            glPreview.setState(103);
        }
    }

    public final void resetFocus() {
        // Stops the GL preview's mode only in the same five states that canCapture accepts;
        // elsewhere it does nothing.
        int i = glPreview.getState();
        if (i == 1001 || i == 1 || i == 101 || i == 2 || i == 102) {
            glPreview.stopMode();
        }
    }

	public final void animateModeChange(int newMode) {
		    // The state is read before setMode, so the branches below act on the state from before
		    // the change.
		    int oldState = glPreview.getState();
		    glPreview.setMode(newMode);
		    int viewWidth = getWidth();
		    int viewHeight = getHeight();
		    int previewWidth = glPreview.getPreviewWidth();
		    int previewHeight = glPreview.getPreviewHeight();
		    // When the preview is narrower than this view, the scale is half the preview's extra
		    // height over the view's extra height: a 720x960 preview in a 1080x1920 view gives
		    // (960 - 720) * 0.5 / (1920 - 1080) ≈ 0.143. A cameraId other than 0 or 1 keeps the
		    // previous imageScale.
		    if (previewWidth < viewWidth) {
		        if (CameraManager.cameraId == 1) {
		            imageScaleFront = ((previewHeight - previewWidth) * 0.5f / (viewHeight - viewWidth));
		            imageScale = imageScaleFront;
		        } else if (CameraManager.cameraId == 0) {
		            imageScaleBack = ((previewHeight - previewWidth) * 0.5f / (viewHeight - viewWidth));
		            imageScale = imageScaleBack;
		        }
		    } else {
		        imageScale = 0.5f;
		    }
		    
		    // From state 1, over 300 ms, the top image grows down from its top edge and the bottom
		    // image grows up from its bottom edge to imageScale of their height while fading in;
		    // only the top set carries a listener, so the end is reported once.
		    if (oldState == 1) {
		        glPreview.requestCapture();
		        Animation topAnimation = new ScaleAnimation(1f, 1f, 0f, imageScale, Animation.RELATIVE_TO_SELF, 0f,
		            Animation.RELATIVE_TO_SELF, 0f);
		        topAnimation.setDuration(300);
		        topAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		        topAnimation.setFillAfter(true);
		        Animation topFadeAnimation = new AlphaAnimation(0, 1);
		        topFadeAnimation.setDuration(300);
		        topFadeAnimation.setFillAfter(true);
		        AnimationSet topAnimationSet = new AnimationSet(false);
		        topAnimationSet.addAnimation(topAnimation);
		        topAnimationSet.addAnimation(topFadeAnimation);
		        topAnimationSet.setFillAfter(true);
		        topAnimationSet.setAnimationListener(new CameraPreviewCompositionAnimationListener(this));
		        topImage.startAnimation(topAnimationSet);
		        Animation bottomAnimation = new ScaleAnimation(1f, 1f, 0f, imageScale, Animation.RELATIVE_TO_SELF, 1f,
		            Animation.RELATIVE_TO_SELF, 1f);
		        bottomAnimation.setDuration(300);
		        bottomAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		        bottomAnimation.setFillAfter(true);
		        Animation bottomFadeAnimation = new AlphaAnimation(0, 1);
		        bottomFadeAnimation.setDuration(300);
		        bottomFadeAnimation.setFillAfter(true);
		        AnimationSet bottomAnimationSet = new AnimationSet(false);
		        bottomAnimationSet.addAnimation(bottomAnimation);
		        bottomAnimationSet.addAnimation(bottomFadeAnimation);
		        bottomAnimationSet.setFillAfter(true);
		        bottomImage.startAnimation(bottomAnimationSet);
		    }else if (oldState == 1001) {
		        glPreview.requestCapture();
		        if (!"SM-N9100".equalsIgnoreCase(Build.MODEL) && !"SM-A7000".equals(Build.MODEL) && !"SM-A8000".equals(Build.MODEL) && !"SM-G9006W".equals(Build.MODEL) && !"SM-G9006V".equalsIgnoreCase(Build.MODEL) && !"GT-I9152P".equals(Build.MODEL) && !"SM-N9008S".equals(Build.MODEL)) {
		            CameraManager.stopPreview();
		            CameraManager.startPreview();
		        }
		    }

	}

    public final PointF getFocusPoint() {
        return glPreview.getCenterPoint();
    }

    public final void animateModeChangeReverse(int newMode) {
        // The grid overlay is updated with the preview size read before setMode.
        float ratio = (float) glPreview.getPreviewWidth() / glPreview.getPreviewHeight();
        confactorView.updateFactor(ratio, glPreview.previewWidth, glPreview.previewHeight);
        int oldState = glPreview.getState();
        glPreview.setMode(newMode);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int previewWidth = glPreview.getPreviewWidth();
        int previewHeight = glPreview.getPreviewHeight();
        // Same scale computation as in animateModeChange.
        if (previewWidth < viewWidth) {
            if (CameraManager.cameraId == 1) {
                imageScaleFront = ((previewHeight - previewWidth) * 0.5f / (viewHeight - viewWidth));
                imageScale = imageScaleFront;
            } else if (CameraManager.cameraId  == 0) {
                imageScaleBack = ((previewHeight - previewWidth) * 0.5f / (viewHeight - viewWidth));
                imageScale = imageScaleBack;
            }
        } else {
            imageScale = 0.5f;
        }
        // From state 101 this reverses animateModeChange: both images shrink from imageScale to
        // zero while fading out.
        if (oldState == 101) {
            glPreview.requestCapture();
            Animation topAnimation = new ScaleAnimation(1f, 1f, imageScale, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
            topAnimation.setDuration(300);
            topAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            topAnimation.setFillAfter(true);
            Animation topFadeAnimation = new AlphaAnimation(1, 0);
            topFadeAnimation.setDuration(300);
            AnimationSet topAnimationSet = new AnimationSet(false);
            topAnimationSet.addAnimation(topAnimation);
            topAnimationSet.addAnimation(topFadeAnimation);
            topImage.startAnimation(topAnimationSet);
            Animation bottomAnimation = new ScaleAnimation(1f, 1f, imageScale, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
            bottomAnimation.setDuration(300);
            bottomAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            bottomAnimation.setFillAfter(true);
            Animation bottomFadeAnimation = new AlphaAnimation(1, 0);
            bottomFadeAnimation.setDuration(300);
            AnimationSet bottomAnimationSet = new AnimationSet(false);
            bottomAnimationSet.addAnimation(bottomAnimation);
            bottomAnimationSet.addAnimation(bottomFadeAnimation);
            bottomImage.startAnimation(bottomAnimationSet);
        } else if (oldState == 1) {
            glPreview.requestCapture();
        }

    }

    public final void onPause() {
        // The listener's onEnter runs here, and its onExit runs in onResume, each before the GL
        // preview's own lifecycle call.
        lifecycleListener.onEnter();
        glPreview.onPause();
    }

    /**
     * Page switches are only scheduled on the GL preview here, not applied directly.
     */
    public final void showNextFilterPage(int page) {
        glPreview.scheduleFilterPageForward(page);
    }


    public final void onResume() {
        lifecycleListener.onExit();
        glPreview.onResume();
    }

    /**
     * Backward counterpart of showNextFilterPage, also only scheduled.
     */
    public final void showPreviousFilterPage(int page) {
        glPreview.scheduleFilterPageBack(page);
    }

}
