/*
 * Runs the main camera screen: it opens the camera on a separate thread, turns touches into
 * tap-to-focus, pinch zoom, horizontal swipes between camera modes 0, 1 and 2, and filter page or
 * grid choices, and takes pictures through the Camera callbacks. The takingPicture flag is shared
 * by takePhoto, onTakePhoto, onCountFinished and onPictureTaken so that only one capture runs at a
 * time. onPictureTaken hands the picture bytes, orientation, filter, page and save mode to the
 * bound MediaSaveService. onStart binds that service and reopens a released camera, onStop unbinds
 * it, and onPause and onResume swap the flash between torch and on in mode 0. The current mode and
 * filter page are kept in EditorSettings so that they survive a restart.
 */
package com.galnovik.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.bluefay.b.i;
import com.galnovik.camera.ads.AdsTipsStore;
import com.galnovik.camera.data.PhotoData;
import com.galnovik.camera.stats.UpgradeManager;
import com.galnovik.camera.toast.GeakToast;
import com.galnovik.camera.util.ActivityHelper;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.CameraUtils;
import com.galnovik.camera.util.ControlListener;
import com.galnovik.camera.util.EditorSettings;
import com.galnovik.camera.util.FocusRectUtil;
import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.views.AnimationFocusImageView;
import com.galnovik.camera.views.CameraFilterChoiceGrideView;
import com.galnovik.camera.views.CameraPreview;
import com.galnovik.camera.views.ConfactorView;
import com.galnovik.camera.views.CountDownCallback;
import com.galnovik.camera.views.DrawingView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the picture and shutter callback for the camera, receives control events through
 * ControlListener and gets the end of the self-timer through CountDownCallback.
 */
public class MainActivity extends AppContextHolder implements
        Camera.PictureCallback, Camera.ShutterCallback, ControlListener,
        CountDownCallback {
    /**
     * What sends this id: toggleFilterMode and onPause. Whatever the handler does with it happens
     * in MainHandler.
     */
    private final int MSG_HIDE_GRID = 4;
    /**
     * Posted 150000 ms after the most recent user interaction by startIdleTimeout, and removed by
     * cancelIdleTimeout or by onPause.
     */
    private final int MSG_IDLE_TIMEOUT = 5;
    /**
     * The action that onCreate registers screenReceiver for. Only broadcasts carrying this exact
     * action reach the receiver.
     */
    public static String receiverAction = "com.galnovik.camera.receiver";
    CameraController cameraController;
    PreferenceStore settings;
    private AnimationFocusImageView focusImage;
    private ConfactorView confactorView;
    CameraPreview previewController;
    /**
     * Cached in PreferenceStore after the first measurement. screenHeight may include system bars,
     * because initScreenSize keeps the larger of the window height and the real height.
     */
    private int screenWidth, screenHeight;
    CameraFilterChoiceGrideView filterGrid;
    boolean visible = false;
    /**
     * cameraMode is 0, 1 or 2 and picks the capture behaviour. filterPageNum switches between 0
     * and 1 on each filter page swipe.
     */
    int cameraMode, filterType, filterPageNum;
    /**
     * Subtracted from the touch y before onTouchEvent asks filterGrid for the item under a tap.
     */
    int gridTopOffset = 0;
    /**
     * Read by onTakePhoto, onPictureTaken and onTouchEvent. When false, onPictureTaken drops a
     * callback that arrives while no capture is active, and in mode 0 the picture is saved with
     * filter 4.
     */
    private boolean pendingCapture = false;
    private boolean tipShowing = false;
    private ActivityHelper activityHelper;
    private SoundPool soundPool;
    /**
     * 0 in modes 0 and 1 and 1 in mode 2, as set by updateSaveMode. It is passed to PhotoData.
     */
    private int saveMode;
    boolean focusLocked = false;
    /**
     * Holds the SoundPool id returned by load. It stays -1 until onCreate loads the shutter sound.
     */
    private int shutterSoundId = -1;
    /**
     * Read from preferences in onStart, under the key "touchTakePicture".
     */
    boolean touchTakePicture = false;
    /**
     * Read from preferences in onStart. When true, onTakePhoto passes this activity as the
     * ShutterCallback, so onShutter is called.
     */
    private boolean shutterEnabled;
    /**
     * Set true just before takePicture. It is cleared in onPictureTaken, onPause,
     * resetTakingPicture and on touch up while a capture is pending. A second shutter press during
     * a capture only disables the shutter.
     */
    boolean takingPicture = false;
    /**
     * Time of the first back press of a pair. A second press within 1500 ms exits.
     */
    private long lastBackPressTime = 0;
    public ActionReceiver screenReceiver;
    /**
     * The save target for captured pictures. While it is null, onPictureTaken keeps nothing.
     */
    MediaSaveService mediaService;
    /**
     * Set in onCreate from the EXTRA_OUTPUT extra of an image capture intent, and handed to every
     * PhotoData so the picture goes to the caller's URI.
     */
    Uri outputUri;
    private ServiceConnection mediaConnection = new MediaServiceConnection(this);
    Handler handler = new MainHandler(this);
    /**
     * Zoom kept as a float so that small pinch steps add up. It is cut to an int only when handed
     * to setZoom, and held between 0 and CameraManager.maxZoom.
     */
    private float zoomLevel;
    boolean focusActive;
    /**
     * Where the current gesture started. Every swipe threshold and the moved and swiping tests are
     * measured from it.
     */
    private PointF touchDown;
    private Rect focusBounds;
    private Rect previewBounds;
    /**
     * Filled in onCreate with the inverse of the area-to-view mapping. onTouchEvent passes it to
     * FocusRectUtil to turn touch points into focus and metering rectangles.
     */
    private Matrix focusMatrix = new Matrix();
    DrawingView drawingView;
    /**
     * pointerCount is the number of fingers down as tracked in onTouchEvent. maxPointerCount is
     * the highest count seen since the last ACTION_UP, so a pinch that ends with one finger is
     * still not treated as a tap or swipe.
     */
    private int pointerCount = 0;
    /**
     * Finger distance at the previous pinch step. It is reset on each ACTION_POINTER_DOWN so a new
     * pinch starts from zero change.
     */
    private int lastDistance = 0;
    private boolean swiping = false;
    private int maxPointerCount = 0;
    /**
     * Blocks a second tap-to-focus while one is being set up. It is cleared as soon as autoFocus
     * has been called, not when focusing finishes.
     */
    private boolean focusInProgress = false;
    /**
     * moved belongs to filter mode and is set by a horizontal move of more than 5 px.
     * filterSwitched records whether the last ACTION_UP changed page, so that the same tap does
     * not also pick a grid item.
     */
    private boolean moved = false;
    private boolean filterSwitched = false;
    
    public MainActivity() {
        super();
    }

    /**
     * Measures the display once. onCreate calls this only when no size is cached yet, and the
     * result is stored under "screenHeight" and "screenWidth".
     */
    private void initScreenSize(){
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        DisplayMetrics realMetrics = new DisplayMetrics();
        // If getRealMetrics fails, realMetrics stays zero and the window height from getMetrics is
        // used. Otherwise the taller of the two heights wins, which counts system bars into the
        // height.
        try {
            display.getRealMetrics(realMetrics);
        } catch (Exception e) {
        }
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
        screenHeight = ((realMetrics.heightPixels > screenHeight) ? realMetrics.heightPixels
                : screenHeight);
        settings.putInt("screenHeight", screenHeight);
        settings.putInt("screenWidth", screenWidth);
    }

    /**
     * Opening the camera can block, so CameraOpenThread does it off the UI thread. Until it
     * finishes, CameraManager.getCamera() returns null, and the capture methods check for that and
     * return.
     */
    private void openCameraAsync() {
        new CameraOpenThread(this).start();
    }

    /**
     * Any cameraMode other than 0, 1 or 2 leaves saveMode as it was.
     */
    private void updateSaveMode() {
        if (cameraMode == 1 || cameraMode == 0) {
            saveMode = 0;
        } else if (cameraMode == 2) {
            saveMode = 1;
        }
    }

    /**
     * setAutoFocusMoveCallback exists only from API level 16, so older devices skip this method
     * entirely.
     */
    @SuppressLint("NewApi")
	@Override
    public final void setContinuousFocus(int type) {
        Camera camera;
        if (Build.VERSION.SDK_INT >= 16) {
            // Type 0 starts listening for continuous autofocus movement. Any other type removes
            // the listener and cancels autofocus, and a failure from cancelAutoFocus is ignored.
            if (type == 0 && CameraManager.getCamera() != null) {
                camera = CameraManager.getCamera();
                camera.setAutoFocusMoveCallback(new AutoFocusMoveListener(this));
            } else if (type != 0 && CameraManager.getCamera() != null) {
                camera = CameraManager.getCamera();
                camera.setAutoFocusMoveCallback(null);
                try {
                	camera.cancelAutoFocus();
				} catch (Exception e) {
				}
            }
        }
    }

    /**
     * Shows or hides the crop overlay only in modes 1 and 2 while filter mode is off. In mode 2
     * the overlay is a square as wide as the shorter on-screen preview side. For example, an
     * on-screen size of 1080x1440 gives 1080x1080.
     */
    @Override
    public final void setConfactorVisible(final boolean isFilterEnable) {

        if (cameraMode != 0){
            boolean filterModeEnable = EditorSettings.getInstance()
                .isFilterEnabled();
            if (!filterModeEnable){
                if (isFilterEnable)
                    confactorView.setVisibility(View.VISIBLE);
                else
                    confactorView.setVisibility(View.GONE);
                // previewSize supplies the aspect factor index 1 over index 0. computePreviewSize
                // supplies the on-screen size the overlay is fitted to.
                int[] previewSize = CameraManager.getPreviewSizeArray();
                int[] picturesize = computePreviewSize();
                if (cameraMode == 2) {
                    int min = Math.min(picturesize[0], picturesize[1]);
                    confactorView.updateFactor(1f, min, min);
                    
                } else
                    confactorView.updateFactor(
                            previewSize[1] * 1.00f / previewSize[0],
                            picturesize[0], picturesize[1]);
            }
        }
    }

    @Override
    public final void toggleFilterMode() {
        boolean canCapture = previewController.canCapture();
        // Flips filter mode, but only when a capture is possible and the mode is 1 or 2. The grid
        // is hidden, the mode strip or page dots shown and drawing stopped, then the preview gets
        // the new state. onBackPressed uses this to leave filter mode.
        if (canCapture && (cameraMode == 1||cameraMode == 2)) {
            boolean mode = EditorSettings.getInstance().isFilterEnabled();
            EditorSettings.getInstance().setFilterEnabled(!mode);
            // The local copy now holds the new state, so the preview receives the value that was
            // just stored.
            mode = !mode;
            handler.sendEmptyMessage(MSG_HIDE_GRID);
            cameraController.showModeControls();
            cameraController.setFilterType(filterType);
            drawingView.stopDrawing();
            previewController.setFilterState(cameraMode, mode);
        }
    }

    /**
     * Starts a capture without a shutter callback. If a capture is already running, the shutter
     * stays disabled and no second takePicture is issued.
     */
    @Override
    public final void takePhoto() {
        // No camera yet (it opens on its own thread) or none any more: nothing to capture.
        if (CameraManager.getCamera() == null) {
            return;
        }
        cameraController.setBusy(true);
        if (takingPicture) {
            cameraController.setShutterEnabled(false);
            return;
        }else{
            takingPicture = true;
            cameraController.setShutterEnabled(false);
            focusImage.reset();
            updateSaveMode();
            Camera camera = CameraManager.getCamera();
            // On one device model, matched through Build.MODEL, the preview is restarted before
            // capturing. A failure there is logged, and the capture is still attempted.
            if ("SM-N9100".equalsIgnoreCase(Build.MODEL)) {
            	i.a("takePicture 5");
                if (camera != null) {
                	try {
                		i.a("takePicture preview");
                        camera.startPreview();
					} catch (Exception e) {
						i.a("takePicture preview1");
						e.printStackTrace();
					}
				}
			}
            // The picture arrives in onPictureTaken, which clears takingPicture and turns the
            // shutter back on.
            camera.takePicture(null, null, this);
        }

    }

    /**
     * Also starts a capture, but first stops and restarts the preview. It catches takePicture
     * failures, so a failed capture leaves takingPicture true until onPictureTaken, onPause or
     * resetTakingPicture clears it.
     */
    @Override
    public final void onTakePhoto() {
    	i.a("onTakePictureCalled");
        if (CameraManager.getCamera() == null) {
            return;
        }
        if (takingPicture == true) {
        	i.a("onTakePictureCalled1");
            cameraController.setShutterEnabled(false);
            return;
        }else{
        	i.a("onTakePictureCalled2");
            takingPicture = true;
            cameraController.setShutterEnabled(false);
            pendingCapture = false;
            i.a("onTakePictureCalled3");
            updateSaveMode();
            if (focusImage != null) {
                focusImage.reset();
            }
            Camera camera = CameraManager.getCamera();
            if (camera != null) {
            	try {
            		camera.stopPreview();
            		camera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
            
            try {
            	 // When shutterEnabled is set, this activity is also the ShutterCallback, so
            	 // onShutter runs when the shutter fires.
            	 if (!shutterEnabled) {
            		 i.a("onTakePictureCalled6");
                     CameraManager.getCamera().takePicture(null, null, this);
                 } else {
                	 i.a("onTakePictureCalled7");
                	 CameraManager.getCamera().takePicture(this, null, this);
                 }
			} catch (Exception e) {
				e.printStackTrace();
			}
           
        }

    }

    /**
     * Hides the grid only while filter mode is on, and resets the preview focus in either case.
     */
    @Override
    public final void hideFilterGrid() {
        boolean filterEnabled = EditorSettings.getInstance().isFilterEnabled();
        if (filterEnabled)
            filterGrid.setVisibility(View.INVISIBLE);
        previewController.resetFocus();        
    }

    /**
     * Lets other components clear the capture guard, for example after a capture that will not
     * call back.
     */
    @Override
    final public void resetTakingPicture() {
        takingPicture = false;
    }

    /**
     * Cancels the pending idle timeout message.
     */
    public final void cancelIdleTimeout() {
        handler.removeMessages(MSG_IDLE_TIMEOUT);
    }

    /**
     * Schedules the idle timeout message.
     */
    public final void startIdleTimeout() {
        handler.sendEmptyMessageDelayed(MSG_IDLE_TIMEOUT, 150000);
    }

    /**
     * Fits the camera preview into the screen and returns {width, height} in screen pixels. The
     * ratio test compares preview height over width with screen width over height, because the
     * preview size is landscape and the screen is portrait.
     */
    public final int[] computePreviewSize() {
        Camera camera = CameraManager.getCamera();
        Camera.Size previewSize = null;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                previewSize = parameters.getPreviewSize();
            }
        }
        int[] ret = new int[2];
        if (previewSize != null) {
            // Example: a 1280x720 preview gives 0.5625. On a 1080x2340 screen the screen ratio is
            // about 0.46, so the preview ratio is larger and the result is 1080 by 1080/0.5625 =
            // 1920. On a 1080x1920 screen the two ratios are equal and the full screen is used.
            float previewRatio = previewSize.height * 1.00f
                    / previewSize.width;
            float ratio = screenWidth * 1.00f / screenHeight;
            if (previewRatio == ratio) {
                ret[0] = screenWidth;
                ret[1] = screenHeight;
            } else if (previewRatio > ratio) {
                ret[0] = screenWidth;
                ret[1] = (int) (screenWidth / previewRatio);
            } else if (previewRatio < ratio) {
                ret[0] = (int) (screenHeight * previewRatio);
                ret[1] = screenHeight;
            }
        } else {
            // If there is no camera or no parameters yet, the full screen size is returned.
            ret[0] = screenWidth;
            ret[1] = screenHeight;
            i
                    .a(
                            "Preview size is not obtained, setting to the screen size: width = %s height = %s",
                            ret[0], ret[1]);
        }
        return ret;
    }

    /**
     * Self-timer end. The activity is always passed as the ShutterCallback here, and takingPicture
     * is set even if there is no camera.
     */
    @Override
    public final void onCountFinished() {
        Camera camera = CameraManager.getCamera();
        if (camera != null) {
            camera.takePicture(this, null, this);
        }
        takingPicture = true;
    }

    /**
     * Stores the current mode and flash mode before releasing, under the key "flashLightSate".
     * onStart reopens the camera when getCamera() returns null.
     */
    @Override
    public final void saveStateAndReleaseCamera() {
        EditorSettings.getInstance().setPosition(cameraMode);
        settings.putString("flashLightSate",
                CameraManager.flashMode);
        CameraManager.release();
    }

    @Override
    public final void releaseCamera() {
        CameraManager.release();
    }

    /**
     * In filter mode, back leaves filter mode. Otherwise two presses are needed within 1500 ms.
     * For example, a second press 1000 ms after the first saves the filter type and page, releases
     * the camera and finishes. A second press after 2000 ms only shows the hint again and restarts
     * the window.
     */
    @Override
    public void onBackPressed() {
        boolean mode = EditorSettings.getInstance().isFilterEnabled();
        if (mode) {
            toggleFilterMode();
        } else {
            int time = 1500;
            if (System.currentTimeMillis() - lastBackPressTime > time) {
                GeakToast toast = GeakToast.create(getApplicationContext(),
                        StringIds.exitHint);
                toast.setDuration(time);
                toast.setGravity(Gravity.BOTTOM, 0,
                        (int) CameraUtils.dpToPx(120F, getApplicationContext()));
                toast.show();

                lastBackPressTime = System.currentTimeMillis();
            } else {
                settings.putInt("filterType", filterType);
                settings.putInt("filterPageNum",
                        filterPageNum);
                CameraManager.release();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	i.a("onCreate");
        super.onCreate(savedInstanceState);

        // A capture intent may name an output URI. Without EXTRA_OUTPUT, outputUri stays null and
        // pictures are saved to the usual directory.
        if (CameraUtils.isImageCaptureIntent(this)) {
            Bundle myExtras = getIntent().getExtras();
            if (myExtras != null) {
                outputUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            }
        }

        setContentView(LayoutIds.cameraMain);
        settings = PreferenceStore.getInstance(this);
        // A cached 0 for either dimension means the display has not been measured yet.
        screenHeight = settings.getInt("screenHeight", 0);

        screenWidth = settings.getInt("screenWidth", 0);

        if (screenHeight == 0 || screenWidth == 0) {
            initScreenSize();
        }

        // CameraManager receives the size before the camera is opened below.
        CameraManager.setScreenSize(screenWidth, screenHeight);

        String state = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equalsIgnoreCase(state);
        // When external storage is not mounted, a dialog is shown. The capture screen is still set
        // up after it.
        if (!mounted) {
            StorageDialog storageDialog = new StorageDialog(this);
            storageDialog.setWidth(screenWidth);
            String title = null, message = null;
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                storageDialog.setupActions();
            }
            storageDialog.setCallback(new PreviewController(this, storageDialog));
            storageDialog.show();
        }

        cameraController = new CameraController();
        cameraController.init();
        // The mode and filter state saved in EditorSettings by earlier sessions are restored
        // before the preview view is set up.
        cameraMode = EditorSettings.getInstance().getPosition();
        filterType = EditorSettings.getInstance().getFilterType();
        filterPageNum = EditorSettings.getInstance().getFilterPageNum();
        

        openCameraAsync();

        drawingView = (DrawingView) findViewById(ViewIds.drawingView);
        
        // Maps view coordinates into the camera's -1000..1000 area space.
        Matrix matrix = focusMatrix;
        // Without a known screen size, focusMatrix stays the identity.
        int height = screenHeight;
        int width = screenWidth;
        if (width != 0 && height != 0) {
            // The composed matrix first rotates by 90 degrees and then stretches the -1000..1000
            // square over the screen rectangle. Inverting it gives the direction from the view
            // back to the camera area, which also undoes the rotation of the portrait screen
            // against the landscape sensor.
            Matrix transform = new Matrix();
            Rect viewRect = new Rect(0, 0, width, height);
            transform.setScale(1F, 1F);
            transform.postRotate(90F);
            Matrix areaToView = new Matrix();
            areaToView.setRectToRect(new RectF(-1000F, -1000F, 1000F, 1000F),
                    new RectF(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom),
                    Matrix.ScaleToFit.FILL);
            transform.setConcat(areaToView, transform);
            transform.invert(matrix);
        }

        filterGrid = (CameraFilterChoiceGrideView) findViewById(ViewIds.filterGrid);
        filterGrid.setFilterChoiceListener(new FilterChoiceListener(this));
        previewController = (CameraPreview) findViewById(ViewIds.preview);
        previewController.setCameraMode(cameraMode);
        previewController.setFilterIndex(filterType);
        // The preview's touch, focus, zoom and lifecycle events are sent to small listener classes
        // that hold this activity.
        previewController.setSourceItem(new PreviewTouchListener(this));
        previewController.setSecondaryListener(new PreviewFocusListener(this));
        previewController.setPrimaryListener(new PreviewZoomListener(this));
        previewController.setLifecycleListener(new PreviewSwitchListener(this));

        focusImage = (AnimationFocusImageView) findViewById(ViewIds.focusImage);

        confactorView = (ConfactorView) findViewById(ViewIds.confactor_view);

        // At most two sounds at once on the music stream. The shutter sound id is kept for later
        // playback.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        shutterSoundId = soundPool.load(this, SoundIds.shutter, 100);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));

        // The service is started here so that it outlives the binding that onStart and onStop
        // create and remove.
        Intent s = new Intent(this, MediaSaveService.class);
        startService(s);
        UpgradeManager.checkUpdateDaily(this);
        CameraUtils.getExternalCachePath(this);
        AdsTipsStore.refreshAds(this);
        // The default stamp is seven days before the epoch, so the difference is positive on first
        // run. After that the tips refresh whenever the clock is not earlier than the stored
        // stamp, and each refresh stores a new stamp.
        long userTipsTimeStamp_all = settings.getLong(
                "userTipsTimeStamp",
                1000l * 60l * 60l * 24l * 7l * -1l);
        long now_all = System.currentTimeMillis();

        long distance_all = now_all - userTipsTimeStamp_all;
        if (distance_all >= 0) {
            AdsTipsStore.refreshUserTips(this);
            settings.putLong("userTipsTimeStamp",
                    System.currentTimeMillis());
        }
        // The default DCIM/Camera folder on external storage is written as the last save path on
        // every create.
        settings.putString("lastSaveFilePath", Environment.getExternalStorageDirectory() + "/DCIM/Camera");

        // screenReceiver is registered here and unregistered in onDestroy, so it listens for the
        // whole life of the activity.
        screenReceiver = new ActionReceiver(this);
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(receiverAction);
        registerReceiver(screenReceiver, actionFilter);
        activityHelper = new ActivityHelper(this);
        activityHelper.setControlListener(this);
        activityHelper.init();
        
        // Reports that the camera screen was opened.
    	com.elbebex.analytics.AnalyticsAgent.getInstance().onEvent("use_open", "");
    }

    /**
     * Releases the objects made in onCreate: the controller, the receiver, the helper, the camera
     * and the sound pool.
     */
    @Override
    protected void onDestroy() {
    	i.a("onDestroy");
        super.onDestroy();
        cameraController.release();
        unregisterReceiver(screenReceiver);
        activityHelper.setControlListener(null);
        activityHelper.release();
        CameraManager.release();
        soundPool.release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume and camera key releases are consumed here.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * takingPicture is cleared because a capture that was running may never call back once the
     * activity is paused.
     */
    @Override
    protected void onPause() {
    	i.a("onPause");
        visible = false;
        takingPicture = false;
        super.onPause();
        // In mode 0, torch flash is switched to "on" so the light goes off while paused. onResume
        // switches it back to torch. Failures, such as having no camera, are only logged.
        if (cameraMode==0&& CameraManager.flashMode
                .equalsIgnoreCase("torch")) {
            try {
                Camera.Parameters parameters = CameraManager.getCamera().getParameters();
                parameters.setFlashMode("on");
                CameraManager.getCamera().setParameters(parameters);
            } catch (Exception e) {
				e.printStackTrace();
			}
            
        }
        // Leaving while the filter grid is visible also turns filter mode off, so the next resume
        // starts in the normal view.
        if (filterGrid.getVisibility() == View.VISIBLE) {
            filterGrid.setVisibility(View.GONE);
            handler.sendEmptyMessage(MSG_HIDE_GRID);
            EditorSettings.getInstance().setFilterEnabled(false);
        }

        cameraController.onPause();
        previewController.onPause();

        // Removes every pending handler message, including the idle timeout started by
        // onUserInteraction.
        handler.removeCallbacksAndMessages(null);
    }

    
    /**
     * Receives the picture bytes. A callback that arrives while no capture is active restarts the
     * preview and is dropped unless a capture is pending. A picture that arrives while the
     * activity is hidden is not saved.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    	i.a("onPictureTaken");
        if (takingPicture) {
        	i.a("onPictureTaken1");
            takingPicture = false;
        	cameraController.setShutterEnabled(true);
        }else {
        	i.a("onPictureTaken2");
            camera.startPreview();
            i.a(
                    "it is taking photo, onPictureTaken just return");
			if (!pendingCapture){
                return;
            }
        }
        i.a("onPictureTaken3");
    	if (!visible) {
            i.a(
                        "Activity is not showing, onPictureTaken call, not save just return");
            return;
        }
        i.a("onPictureTaken4");
        if (cameraMode != 0) {
        	i.a("onPictureTaken5");
        	// In modes 1 and 2 the preview stops after a capture and has to be restarted. On one
        	// device model, matched through Build.MODEL, this runs on a new thread through
        	// PhotoSaveTask instead of here.
        	if ("HTC Sensation XE with Beats Audio Z715e".equals(Build.MODEL)) {
        		Thread t = new Thread(new PhotoSaveTask(this, camera));
        		i.a("onPictureTaken8");
        		t.start();
        	} else {
        		try {
        			camera.startPreview();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
        if (mediaService != null) {
        	i.a("onPictureTaken9");
            String fileName = CameraUtils.generateFileName();
            int filterType = this.filterType;
            // Mode 0 without a pending capture saves with filter type 4 and marks the controller
            // busy. The other cases reserve the file name first.
            if (cameraMode == 0&&!pendingCapture) {
                filterType = 4;
                cameraController.setBusy(true);
            } else {
            	i.a("onPictureTaken10");
                // For normal launches an empty file is created in the save directory and its name
                // is recorded in CameraApplication. If creating the file fails, the picture is not
                // saved. Capture intents skip this because they write to outputUri.
                if (!CameraUtils.isImageCaptureIntent(this)) {
                    File file = new File(CameraUtils.getSaveDirectory(), fileName);
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    i.a("onPictureTaken11");
                    CameraApplication.setLastFileName(fileName);
                    CameraApplication.addFileName(fileName);
                    previewController.applyFilter(fileName);
                }
            }
            
            
            // Both the device orientation from the controller and the sensor orientation from
            // CameraManager go into PhotoData, so the service can work out the rotation.
            final int orientation = cameraController.getOrientation();
            int pageNum = EditorSettings.getInstance()
                        .getFilterPageNum();
            i.a("onPictureTaken12");
            PhotoData photo = new PhotoData(orientation,
                    CameraManager.cameraOrientation, filterType, pageNum,
                    data, saveMode, fileName);
            if (outputUri != null) {
                photo.setOutputUri(outputUri);
            }
            i.a("onPictureTaken13");
            mediaService.save(photo, new SaveCompleteListener(this));
        }
    }

    @Override
    protected void onRestart() {
    	i.a("onRestart");
        super.onRestart();
    }

    /**
     * visible is set before anything else so that a picture arriving during resume is saved.
     */
    @Override
    protected void onResume() {
        visible = true;
        super.onResume();
        cameraController.onResume();
        cameraController.resumeSensors();

        previewController.onResume();
        // In mode 0 with flash on or torch, the flash is set to torch, or to "on" for one device
        // model, and the preview is restarted except on another model. If that fails, one more
        // startPreview is tried after 100 ms.
        if (cameraMode == 0) {
            Camera camera = CameraManager.getCamera();
            if(camera != null){
                camera.getParameters();
                camera.stopPreview();
            }
            if (CameraManager.flashMode
                    .equalsIgnoreCase("on")
                    || CameraManager.flashMode
                            .equalsIgnoreCase("torch")) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    if ("GT-I9507V".equalsIgnoreCase(Build.MODEL)) {
                        parameters.setFlashMode("on");
                    } else {
                        parameters
                                .setFlashMode("torch");
                    }
                    camera.setParameters(parameters);
                    if (!"PLK-AL10".equalsIgnoreCase(Build.MODEL))
                        camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(100);
                        camera.startPreview();
                    } catch (Exception e2) {
						e2.printStackTrace();
					}
                }

            }

        }
    }

    @Override
    public void onShutter() {
    	i.a("onShutter");
    }
    /**
     * Called when the activity is becoming visible to the user.
     */
    @SuppressLint("NewApi")
	@Override
    protected void onStart() {
        i.a("onStart");
        super.onStart();
        cameraController.onStart();
        if (CameraManager.getCamera() == null) {
            openCameraAsync();
        }
        touchTakePicture = settings.getBoolean(
                "touchTakePicture", false);
        shutterEnabled = settings
                .getBoolean("isShutterEnable", false);

        Intent serviceIntent = new Intent(this, MediaSaveService.class);
        bindService(serviceIntent, mediaConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Removes the binding made in onStart. The service itself keeps running because onCreate
     * started it.
     */
    @Override
    protected void onStop() {
        i.a("onStop");
        super.onStop();
        unbindService(mediaConnection);
    }

    /**
     * Every event is consumed. While the controller is busy, touches go to it. In filter mode they
     * select filter pages and grid items. Otherwise they give tap-to-focus, mode swipes and pinch
     * zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean capTouch = cameraController.isBusy();
        if (capTouch) {
            cameraController.consumeTouch();
            return true;
        }
        boolean filterMode ;
        filterMode = EditorSettings.getInstance().isFilterEnabled();
        if (filterMode == true) {
            filterSwitched = false;
            int type = event.getAction() & MotionEvent.ACTION_MASK;
            float X = event.getX();
            float Y = event.getY();

            switch (type) {
                case MotionEvent.ACTION_DOWN: {
                    touchDown = new PointF(X, Y);
                    break;
                }
                case MotionEvent.ACTION_UP: {

                    // A page switch needs a move, a mostly horizontal gesture and a distance over
                    // one seventh of the screen width, for example more than 154 px on a 1080 px
                    // screen. The switch also happens only while the preview reports the filter
                    // hidden.
                    if (moved && Math.abs(X - touchDown.x) > Math.abs(Y - touchDown.y)
                            && Math.abs(X - touchDown.x)> screenWidth / 7) {
                        boolean curHidden = previewController
                                .isFilterHidden();
                        // There are two pages, so a swipe in either direction changes 0 to 1 and 1
                        // to 0. Only the animation direction and the controller callback differ.
                        if (X < touchDown.x && curHidden) {
                            filterSwitched = true;
                            if (filterPageNum == 0) {
                                previewController
                                        .showNextFilterPage(filterPageNum);

                                cameraController
                                        .onFilterPageForward(filterPageNum);
                                filterPageNum = 1;
                                EditorSettings
                                        .getInstance()
                                        .setFilterPageNum(filterPageNum);
                            } else if (filterPageNum == 1) {
                                previewController
                                        .showNextFilterPage(filterPageNum);

                                cameraController
                                        .onFilterPageForward(filterPageNum);
                                filterPageNum = 0;
                                EditorSettings
                                        .getInstance()
                                        .setFilterPageNum(filterPageNum);
                            }
                        }else if (X > touchDown.x && curHidden) {
                            filterSwitched = true;
                            if (filterPageNum == 1) {
                                previewController
                                        .showPreviousFilterPage(filterPageNum);

                                cameraController
                                        .onFilterPageBack(filterPageNum);
                                filterPageNum = 0;
                                EditorSettings
                                        .getInstance()
                                        .setFilterPageNum(filterPageNum);

                            } else if (filterPageNum == 0) {
                                previewController
                                        .showPreviousFilterPage(filterPageNum);
                                cameraController
                                        .onFilterPageBack(filterPageNum);
                                filterPageNum = 1;
                                EditorSettings
                                        .getInstance()
                                        .setFilterPageNum(filterPageNum);

                            }
                        }
                    }
                    // A tap that did not switch pages is moved into grid coordinates: x is shifted
                    // by half the margin around the centred grid and y by gridTopOffset. Whatever
                    // item lies under it is clicked.
                    if ((!filterSwitched) && previewController.canCapture() && previewController.isFilterHidden()) {
                        int x = (int) event.getX()
                                - (screenWidth - filterGrid.getWidth()) / 2;
                        int y = (int) event.getY() - gridTopOffset;
                        int position = filterGrid.pointToPosition(x, y);
                        if (position != AdapterView.INVALID_POSITION) {
                            final View child = filterGrid.getChildAt(position - filterGrid.getFirstVisiblePosition());
                            final long id = filterGrid.getItemIdAtPosition(position);
                            filterGrid.performItemClick(child, position, id);
                        }
                    }
                    moved = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                	// Only horizontal movement counts here, so vertical drags still count as taps.
                	if( Math.abs(X - touchDown.x) > 5){
                        moved = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {

                    break;
                }
                case MotionEvent.ACTION_CANCEL: {

                    moved = false;
                    break;
                }
                default: {

                }
            }

        }else{
            int type = event.getAction() & MotionEvent.ACTION_MASK;
            float X = event.getX();
            float Y = event.getY();
            switch (type) {
                case MotionEvent.ACTION_DOWN: {
                    pointerCount = 1;
                    touchDown = new PointF(X, Y);
                    break;
                }
                // A release after exactly one finger and no swipe in modes 1 or 2 counts as a
                // tap-to-focus. A release after a one-finger horizontal swipe counts as a mode
                // change. Touches in mode 0 never focus.
                case MotionEvent.ACTION_UP: {
                    cameraController.onTouchUp();
                    if (pendingCapture){
                        takingPicture = false;
                    }
                    pointerCount = 0;
                    if (pointerCount == 0 && maxPointerCount == 1 && !swiping
                            && cameraMode != 0) {
                        if (focusInProgress)
                            break;
                        // In mode 2 the focus area is the preview rectangle. Otherwise it is the
                        // band of the screen between 45 dp from the top and 107 dp from the
                        // bottom.
                        if (cameraMode == 2) {
                            focusBounds = previewController.getPreviewRect();
                        } else if (previewBounds == null) {
                            int top = (int) CameraUtils.dpToPx(45, this)
                                    ;
                            int right = screenWidth;
                            int bottom = screenHeight
                                    - (int) CameraUtils.dpToPx(
                                            107, this)
                                    ;

                            focusBounds = new Rect(0,
                                    top, right, bottom);

                        }

                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        if (focusBounds != null
                                && focusBounds.contains(x, y)) {
                            focusActive = true;
                            PointF focusPoint = new PointF(
                                    event.getX(), event.getY());

                            Camera camera = CameraManager.getCamera();
                            if (camera != null && !focusInProgress) {
                                Camera.Parameters parameters = camera
                                        .getParameters();
                                // With no focus areas supported, only a hint is shown.
                                if (parameters == null
                                        || parameters.getMaxNumFocusAreas() == 0) {

                                    String resource = getResources()
                                            .getString(
                                                    StringIds.noFocusHint);
                                    showToast(resource);
                                } else {

                                focusInProgress = true;
                                // Focus areas take effect only in auto mode on some setups, so
                                // needsAutoFocusMode decides whether to switch. Any running
                                // autofocus is cancelled before the new areas are applied.
                                if (CameraManager
                                        .needsAutoFocusMode(parameters)) {
                                    parameters
                                            .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                                }
                                camera.cancelAutoFocus();

                                // These locals hide the screen fields. They hold the preview view
                                // size, which FocusRectUtil receives in height, width order.
                                int screenWidth = previewController
                                        .getWidth();
                                int screenHeight = previewController
                                        .getHeight();

                                int maxNumFocusAreas = parameters
                                        .getMaxNumFocusAreas();
                                if (maxNumFocusAreas > 0) {
                                    // The focus rectangle uses scale 1.0 and the metering
                                    // rectangle scale 1.5, both centred on the touch point and
                                    // mapped through focusMatrix. Each gets weight 1.
                                    Rect focusRect = FocusRectUtil.calculateFocusRect(
                                            (int) focusPoint.x,
                                            (int) focusPoint.y, 1.0f,
                                            screenHeight, screenWidth,
                                            focusMatrix);
                                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                                    focusAreas.add(new Camera.Area(
                                            focusRect, 1));
                                    parameters
                                            .setFocusAreas(focusAreas);
                                }

                                if (parameters
                                        .getMaxNumMeteringAreas() > 0) {
                                    Rect meteringRect = FocusRectUtil.calculateFocusRect(
                                            (int) focusPoint.x,
                                            (int) focusPoint.y, 1.5f,
                                            screenHeight, screenWidth,
                                            focusMatrix);
                                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                                    meteringAreas.add(new Camera.Area(
                                            meteringRect, 1));
                                    parameters
                                            .setMeteringAreas(meteringAreas);
                                }
                                // The result comes back through AutoFocusCallback. If setting
                                // parameters or starting autofocus fails, CameraManager is set to
                                // continuous picture focus, but only when drawingView exists.
                                try {
                                    camera.setParameters(parameters);
                                    camera.autoFocus(new AutoFocusCallback(
                                            this));
                                    if (drawingView != null) {
                                        drawingView
                                                .startDrawing(focusPoint);
                                    }
                                } catch (Exception e) {
                                    if (drawingView != null) {
                                        CameraManager.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                    }
                                }
                                focusInProgress = false;
                                }
                            }

                        }
                    } else if (pointerCount == 0 && maxPointerCount == 1
                            && swiping && !filterMode
                            && previewController.canCapture() &&
                        Math.abs(X - touchDown.x) > Math.abs(Y - touchDown.y)
                        && Math.abs(X - touchDown.x)> screenWidth / 7
                        && !LockState.getInstance().isLocked()
                        && !takingPicture
                        ) {
                        // A capture intent may only move between modes 1 and 2. A right swipe goes
                        // from 2 to 1 and a left swipe from 1 to 2, and any other case does
                        // nothing.
                        if (CameraUtils.isImageCaptureIntent(this)) {
                            if (X > touchDown.x) {
                                if (cameraMode == 2) {
                                    cameraMode--;
                                    previewController
                                            .animateModeChangeReverse(cameraMode);
                                    cameraController.onSwipeLeft();
                                    cameraController.setMode(cameraMode);
                                    EditorSettings.getInstance()
                                            .setPosition(cameraMode);
                                }
                            } else {
                                if (cameraMode == 1) {
                                    cameraMode++;
                                    previewController
                                            .animateModeChange(cameraMode);
                                    cameraController.onSwipeRight();
                                    cameraController.setMode(cameraMode);
                                    EditorSettings.getInstance()
                                            .setPosition(cameraMode);
                                }
                            }
                        } else {
                            if (X > touchDown.x) {
                                int oldMode = cameraMode;
                                // The postfix decrement tests the old mode: 2 becomes 1, 1 becomes
                                // 0, and 0 stays 0. The animation runs only when the mode really
                                // changed.
                                cameraMode = cameraMode-- <= 0 ? 0 : cameraMode;

                                if (oldMode == 2 || oldMode == 1) {
                                    previewController
                                            .animateModeChangeReverse(cameraMode);
                                }
                                cameraController.onSwipeLeft();
                            } else {
                                int oldMode = cameraMode;
                                // The same pattern upward: 0 becomes 1, 1 becomes 2, and 2 stays
                                // 2.
                                cameraMode = cameraMode++ >= 2 ? 2 : cameraMode;
                                if (oldMode == 0 || oldMode == 1) {
                                    previewController
                                            .animateModeChange(cameraMode);
                                }
                                cameraController.onSwipeRight();
                            }
                            // The mode is stored even when clamping left it unchanged.
                            cameraController.setMode(cameraMode);
                            EditorSettings.getInstance().setPosition(
                                    cameraMode);
                        }
                    }
                    maxPointerCount = 0;
                    swiping = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (pointerCount == 1) {
                        // Moving 5 px or more on either axis marks the gesture as a swipe, which
                        // prevents tap-to-focus on release.
                        if(Math.abs(X - touchDown.x) >= 5 || Math.abs(Y - touchDown.y) >= 5){
                            swiping = true;
                        }
                    }else if (pointerCount >= 2){
                        // Pinch zoom needs a ready camera. Otherwise a hint is shown and the step
                        // is skipped.
                        boolean cameraReady = CameraManager.isCameraReady(CameraManager.getCamera());
                        if (!cameraReady){
                            String resource = getResources().getString(
                                    StringIds.notReadyHint);
                            showToast(resource);
                            break;
                        }
                        int distance = CameraManager
                                .getFingerDistance(event);
                        if (distance <= lastDistance + 1
                                && distance >= lastDistance - 1) {
                            //当手指移动距离很小的时候不进行缩放
                            break;
                        }
                        // The zoom change is the change in finger distance as a fraction of the
                        // screen width, times maxZoom. For example, with maxZoom 30 on a 1080 px
                        // screen, spreading the fingers 108 px further apart adds 3 zoom steps.
                        float increase = Math.abs(distance
                                - lastDistance)* 1.0f
                                / screenWidth
                                * CameraManager.maxZoom;
                        if (distance > lastDistance) {
                            zoomLevel = zoomLevel + increase;
                            if (zoomLevel >= CameraManager.maxZoom) {
                                zoomLevel = CameraManager.maxZoom;
                            }
                        } else if (distance < lastDistance){
                            zoomLevel = zoomLevel - increase;
                            if (zoomLevel <= 0) {
                                zoomLevel = 0;
                            }
                        }
                        // lastDistance changes only when zoom was applied, so changes of 1 px or
                        // less keep the old reference point.
                        lastDistance = distance;
                        if (CameraManager.getCamera() != null) {
                            Camera.Parameters parameters = CameraManager
                                    .getCamera().getParameters();
                            if(parameters != null){
                                parameters.setZoom((int) zoomLevel);
                                CameraManager.getCamera()
                                        .setParameters(parameters);
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    pointerCount++;
                    // Each new finger resets the pinch reference so that zoom starts from the
                    // current spacing.
                    lastDistance = CameraManager
                            .getFingerDistance(event);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    pointerCount--;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    break;
                }
                default: {

                }
            }
            // The highest number of fingers in the gesture is kept until ACTION_UP resets it to 0.
            maxPointerCount = maxPointerCount > pointerCount? maxPointerCount : pointerCount;
        }
        return true;
    }

    /**
     * Each interaction restarts the 150 s idle timer, so the timeout message is delivered only
     * after 150 s without user input.
     */
    @Override
    public void onUserInteraction() {
        cancelIdleTimeout();
        startIdleTimeout();
        super.onUserInteraction();
    }
}
