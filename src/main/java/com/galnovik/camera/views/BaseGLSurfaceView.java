package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;

import com.galnovik.camera.render.RenderHelper;
import com.galnovik.camera.util.TextureUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** GL view owning the camera texture and the frame loop; the subclass draws each state in handleCommand. */
public abstract class BaseGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    int state;
    boolean paused;
    int displayMode;
    final Queue<Runnable> preDrawQueue = new ConcurrentLinkedQueue<Runnable>();
    final Queue<Runnable> postDrawQueue = new ConcurrentLinkedQueue<Runnable>();

    SurfaceTexture surfaceTexture;
    final int[] cameraTextures = new int[1];
    final int[] frameBuffer = RenderHelper.frameBuffer;
    final float[] textureMatrix = new float[16];
    // display texture coordinates -> upright camera image (rotation, front mirror)
    private final float[] cameraMatrix = new float[16];
    private final float[] surfaceMatrix = new float[16];
    // texture coordinates into the frame buffer: whole frame, square crop, 3:4 crop
    FloatBuffer rectVertices = RenderHelper.quad(0f, 0f, 1f, 1f);
    FloatBuffer squareVertices = rectVertices;
    FloatBuffer gridVertices = rectVertices;

    Bitmap snapshotBitmap;
    Bitmap gridBitmap;
    Bitmap blurredBitmap;
    Bitmap frameBitmap;
    Bitmap screenshotBitmap;
    int blurTexture;
    ShortBuffer pixelBuffer;
    int filterPage;
    long animationStart;
    long animationNow;
    long animationElapsed;
    RenderScript renderScript;
    ScriptIntrinsicBlur blurScript;

    public BaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.setIdentityM(cameraMatrix, 0);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    // Draws state `state` of display mode `displayMode`; called once per frame on the GL thread.
    protected abstract void handleCommand(int state, int displayMode);

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        state = newState;
    }

    void setDisplayMode(int mode) {
        displayMode = mode;
    }

    // Runs on the GL thread before the next frame's state is drawn.
    void runBeforeDraw(Runnable task) {
        preDrawQueue.add(task);
        requestRender();
    }

    // Runs on the GL thread after the next frame's state is drawn.
    void runAfterDraw(Runnable task) {
        postDrawQueue.add(task);
        requestRender();
    }

    // Rotates the portrait display onto the sensor image; the front camera (1) is mirrored.
    protected void applyCameraMode(int cameraId) {
        boolean front = cameraId == 1;
        int orientation = front ? 270 : 90;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            orientation = info.orientation;
        } catch (RuntimeException e) {
            // no camera info: keep the usual portrait mounting
        }
        Matrix.setIdentityM(cameraMatrix, 0);
        Matrix.translateM(cameraMatrix, 0, 0.5f, 0.5f, 0f);
        if (front) {
            Matrix.scaleM(cameraMatrix, 0, -1f, 1f, 1f);
        }
        Matrix.rotateM(cameraMatrix, 0, front ? 360 - orientation : orientation, 0f, 0f, 1f);
        Matrix.translateM(cameraMatrix, 0, -0.5f, -0.5f, 0f);
    }

    // aspect = frame width / height; offset = top of the square crop, as a fraction of the height.
    // The mirror for cameraId is in the texture matrix (applyCameraMode), so the crops are the same.
    protected void layoutPreview(int cameraId, float aspect, float offset) {
        float side = Math.min(1f, aspect);
        float sideX = Math.min(1f, 1f / aspect);
        float top = Math.max(side, Math.min(1f, 1f - offset));
        squareVertices = RenderHelper.quad((1f - sideX) / 2, top - side, (1f + sideX) / 2, top);
        float gridX = Math.min(1f, 0.75f / aspect);
        float gridY = Math.min(1f, aspect / 0.75f);
        gridVertices = RenderHelper.quad((1f - gridX) / 2, (1f - gridY) / 2, (1f + gridX) / 2, (1f + gridY) / 2);
    }

    // RenderScript Gaussian blur into a new ARGB bitmap (radius 1..25, see EffectUtils.blurRadius);
    // the previous blurred bitmap and texture go.
    Bitmap blur(Bitmap bitmap, ScriptIntrinsicBlur script, int radius) {
        if (blurTexture != 0) {
            // the caller loads a new texture from the result
            GLES20.glDeleteTextures(1, new int[] {blurTexture}, 0);
            blurTexture = 0;
        }
        if (blurredBitmap != null && blurredBitmap != bitmap) {
            blurredBitmap.recycle();
        }
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (script != null) {
            Allocation in = Allocation.createFromBitmap(renderScript, output);
            Allocation out = Allocation.createTyped(renderScript, in.getType());
            script.setRadius(radius);
            script.setInput(in);
            script.forEach(out);
            out.copyTo(output);
            in.destroy();
            out.destroy();
        }
        return output;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // ids of an earlier context are gone with it
        frameBuffer[0] = 0;
        frameBuffer[1] = 0;
        blurTexture = 0;
        GLES20.glGenTextures(1, cameraTextures, 0);
        TextureUtils.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTextures[0]);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(cameraTextures[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (blurScript == null) {
            renderScript = RenderScript.create(getContext());
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(surfaceMatrix);
            Matrix.multiplyMM(textureMatrix, 0, surfaceMatrix, 0, cameraMatrix, 0);
        }
        for (Runnable task; (task = preDrawQueue.poll()) != null; ) {
            task.run();
        }
        handleCommand(getState(), displayMode);
        for (Runnable task; (task = postDrawQueue.poll()) != null; ) {
            task.run();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        requestRender();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blurScript != null) {
            blurScript.destroy();
            renderScript.destroy();
            blurScript = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }
}
