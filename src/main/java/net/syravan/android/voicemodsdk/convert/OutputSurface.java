/*
 * Receives decoded video frames through a SurfaceTexture and redraws each one as a full-viewport
 * quad into whichever EGL surface is current. The decoder writes into getSurface().
 * onFrameAvailable runs on another thread and sets a flag under frameLock; awaitNewImage waits up
 * to 2.5 s for it, then latches the frame into an external texture. The program and texture are
 * built on the first awaitNewImage, in whatever context is current then, and program == 0 marks
 * that they don't exist yet. Each frame needs awaitNewImage and then drawImage, both on the thread
 * that holds that context.
 */
package net.syravan.android.voicemodsdk.convert;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The video decoder renders into this Surface; each frame is latched into an external GL texture
 * and drawn into whatever EGL surface is current (the encoder's InputSurface). The GL objects are
 * made on the first frame, once the encoder's context is current, so the SurfaceTexture starts
 * detached (API 26).
 */
final class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Upper bound on the total wait in awaitNewImage, not on each wait() call.
     */
    private static final long FRAME_TIMEOUT_MS = 2500;

    private static final String VERTEX_SHADER =
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /** x, y, u, v of the four corners of the whole viewport, as a triangle strip. */
    private static final float[] QUAD = {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f};

    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    /**
     * A direct buffer in native order, because GL reads client-side vertex arrays from native
     * memory; 16 floats take 64 bytes.
     */
    private final FloatBuffer quad;
    /**
     * Refilled on every draw with the texture transform of the frame last latched.
     */
    private final float[] stMatrix = new float[16];
    private final Object frameLock = new Object();
    /**
     * Guarded by frameLock: set by the listener thread and cleared by the waiting thread.
     */
    private boolean frameAvailable = false;
    /**
     * Zero until createGlObjects runs; release() and awaitNewImage test it.
     */
    private int program = 0;
    private int textureId = 0;

    OutputSurface() {
        // Built with the boolean constructor, the texture starts detached from any GL context, so
        // it can be attached later in the encoder's context.
        surfaceTexture = new SurfaceTexture(false);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        // Four bytes per float, for the 16 floats of QUAD.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    Surface getSurface() {
        return surface;
    }

    /**
     * Waits for the decoder's next frame and latches it into the texture.
     */
    void awaitNewImage() {
        synchronized (frameLock) {
            // The deadline is fixed once, so wakeups before it shorten the remaining wait rather
            // than restart it: waking after 1000 ms leaves 1500 ms.
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("No decoded frame arrived within " + FRAME_TIMEOUT_MS + " ms");
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Cleared so that the next call waits for a new frame; two frames signalled before
            // this call count as one.
            frameAvailable = false;
        }
        // Deferred to here because GL objects belong to the context current at creation time,
        // which is the encoder's only once it is made current.
        if (program == 0) {
            createGlObjects();
        }
        // Latches the newest decoded image into textureId; this needs the texture's context to be
        // current on this thread.
        surfaceTexture.updateTexImage();
    }

    /**
     * Draws the latched frame into the current EGL surface.
     */
    void drawImage() {
        // Fetched after the latch in awaitNewImage, so the matrix fits the frame being drawn.
        surfaceTexture.getTransformMatrix(stMatrix);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        // Each vertex is 4 floats, a 16-byte stride: the position starts at float 0 and the
        // texture coordinate at float 2.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        // Four vertices as a strip make two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    void release() {
        surface.release();
        surfaceTexture.release();
        // The program and texture exist only if a frame was ever awaited.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Builds the shader program and an external texture with linear filtering, then attaches the
     * SurfaceTexture to that texture in the current context.
     */
    private void createGlObjects() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // From here on, updateTexImage latches frames into textureId.
        surfaceTexture.attachToGLContext(textureId);
    }

    /**
     * Returns the shader handle for glAttachShader, which the program keeps.
     */
    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
