package com.galnovik.camera.render;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/** Draws the camera frame into the frame buffer, and the frame buffer to the screen through a filter. */
public class FrameRenderer {

    private static final String VERTEX = "attribute vec4 aPos;\nattribute vec4 aTex;\n"
            + "uniform mat4 uTexMatrix;\nvarying vec2 vTex;\n"
            + "void main() { gl_Position = aPos; vTex = (uTexMatrix * aTex).xy; }\n";
    private static final String CAMERA = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTex;\nuniform samplerExternalOES sTex;\n"
            + "void main() { gl_FragColor = texture2D(sTex, vTex); }\n";
    // What ColorMatrixColorFilter computes: rgba' = M * rgba + offset (offsets in 0..255).
    private static final String FILTER = "precision mediump float;\nvarying vec2 vTex;\nuniform sampler2D sTex;\n"
            + "uniform mat4 uMatrix;\nuniform vec4 uOffset;\n"
            + "void main() { gl_FragColor = clamp(uMatrix * texture2D(sTex, vTex) + uOffset / 255.0, 0.0, 1.0); }\n";

    // 2 pages x 9 filters; index 4 is the unfiltered one on both pages.
    private static final float[][][] FILTERS = {
            {tone(0f, 1f, 1f, 1f, 0f), // grey
                    tone(0f, 1.1f, 0.9f, 0.65f, 0f), // sepia
                    tone(1f, 1.15f, 1f, 0.8f, 0f), // warm
                    tone(1f, 0.85f, 1f, 1.2f, 0f), // cool
                    new ColorMatrix().getArray(),
                    tone(1f, 1.6f, 1.6f, 1.6f, -76.8f), // high contrast
                    tone(0.6f, 0.8f, 0.8f, 0.8f, 40f), // faded
                    tone(1f, 0.9f, 1.2f, 0.9f, 0f), // green tint
                    tone(1f, -1f, -1f, -1f, 255f)}, // invert
            {tone(1.8f, 1f, 1f, 1f, 0f), // vivid
                    tone(0f, 1.5f, 1.5f, 1.5f, -64f), // noir
                    tone(1f, 1.2f, 0.9f, 1.05f, 10f), // rose
                    tone(1f, 0.7f, 1.05f, 1.1f, 0f), // teal
                    new ColorMatrix().getArray(),
                    tone(1f, 1f, 1f, 1f, 45f), // bright
                    tone(1f, 0.65f, 0.65f, 0.65f, 0f), // dark
                    tone(1f, 1.1f, 0.8f, 1.25f, 0f), // purple
                    {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}}}; // red and blue swapped

    private final FloatBuffer corners;
    private final FloatBuffer wholeTexture;
    private final float[] identity = new ColorMatrix().getArray();
    private final float[] noTransform = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private final float[] colorMatrix = new float[16];
    private final float[] colorOffset = new float[4];
    private int cameraProgram;
    private int filterProgram;
    private int page;

    // The context is not needed: shaders and filters live in this class.
    public FrameRenderer(Context context) {
        corners = RenderHelper.quad(-1f, -1f, 1f, 1f);
        wholeTexture = RenderHelper.quad(0f, 0f, 1f, 1f);
    }

    // 4x5 android.graphics.ColorMatrix array of filter index (0..8) on page 0 or 1.
    public static float[] colorMatrix(int page, int index) {
        return FILTERS[page == 1 ? 1 : 0][index].clone();
    }

    // saturation, then per-channel scale and offset
    private static float[] tone(float saturation, float r, float g, float b, float offset) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        matrix.postConcat(new ColorMatrix(new float[] {r, 0, 0, 0, offset, 0, g, 0, 0, offset,
                0, 0, b, 0, offset, 0, 0, 0, 1, 0}));
        return matrix.getArray();
    }

    // Needs the GL context: call from onSurfaceCreated.
    public void init() {
        cameraProgram = program(VERTEX, CAMERA);
        filterProgram = program(VERTEX, FILTER);
    }

    // The filter page drawFilter uses.
    public void setFilterPage(int page) {
        this.page = page;
    }

    // Camera texture (through its texture matrix) into the frame buffer; the viewport is the buffer's size.
    public void drawCameraFrame(int cameraTexture, int[] frameBuffer, float[] matrix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        draw(cameraProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture, matrix, wholeTexture, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    // The part of the frame buffer given by vertices (texture coordinates) onto the viewport, through a filter.
    public void drawFilter(int[] frameBuffer, FloatBuffer vertices, int index) {
        draw(filterProgram, GLES20.GL_TEXTURE_2D, frameBuffer[1], noTransform, vertices,
                FILTERS[page == 1 ? 1 : 0][index]);
    }

    // A plain copy of a 2D texture onto the viewport; with no texture, the frame buffer's.
    public void drawTexture(int texture, int[] frameBuffer, FloatBuffer vertices) {
        draw(filterProgram, GLES20.GL_TEXTURE_2D, texture != 0 ? texture : frameBuffer[1], noTransform,
                vertices, identity);
    }

    private void draw(int program, int target, int texture, float[] texMatrix, FloatBuffer texCoords,
            float[] filter) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTex"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        if (filter != null) {
            // row-major 4x5 -> column-major mat4 plus the offset column
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    colorMatrix[col * 4 + row] = filter[row * 5 + col];
                }
                colorOffset[row] = filter[row * 5 + 4];
            }
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, colorMatrix, 0);
            GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uOffset"), 1, colorOffset, 0);
        }
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, corners);
        texCoords.position(0);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
        GLES20.glBindTexture(target, 0);
    }

    private static int program(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("GL program: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("GL shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
