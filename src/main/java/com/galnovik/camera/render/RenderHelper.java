package com.galnovik.camera.render;

import android.opengl.GLES20;
import android.util.Log;

import com.galnovik.camera.util.TextureUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** The off-screen frame buffer the camera frame is drawn into, and the viewport. */
public final class RenderHelper {

    // {frame buffer id, its colour texture id}; BaseGLSurfaceView.frameBuffer is this array.
    public static final int[] frameBuffer = new int[2];
    private static int width;
    private static int height;

    private RenderHelper() {
    }

    // (Re)creates the frame buffer with a w x h RGBA texture attached.
    public static void setupFrameBuffer(int w, int h) {
        if (frameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameBuffer, 1);
        }
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, frameBuffer, 1);
        TextureUtils.bindTexture(GLES20.GL_TEXTURE_2D, frameBuffer[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBuffer[1], 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("RenderHelper", "frame buffer incomplete: " + status);
        }
        width = w;
        height = h;
    }

    // Viewport over the frame buffer's size, screen cleared to black.
    public static void setupViewport(int w, int h) {
        GLES20.glViewport(0, 0, w, h);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    // After a preview size change: resizes the frame buffer if needed, keeps what is drawn.
    public static void setViewportSize(int w, int h) {
        if (frameBuffer[0] == 0 || w != width || h != height) {
            setupFrameBuffer(w, h);
        }
        GLES20.glViewport(0, 0, w, h);
    }

    // Four corners for a triangle strip: (l,b) (r,b) (l,t) (r,t).
    public static FloatBuffer quad(float l, float b, float r, float t) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(new float[] {l, b, r, b, l, t, r, t}).position(0);
        return buffer;
    }
}
