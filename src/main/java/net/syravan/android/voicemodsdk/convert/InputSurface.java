/*
 * Wraps the encoder's input Surface in an EGL window surface, so that GL ES 2 drawing becomes
 * encoder frames. The constructor initializes the default display, picks one 8-bit RGB,
 * ES2-renderable, recordable config, and builds a context and a window surface from it. Per frame,
 * callers run makeCurrent once, then draw, set the presentation time and swap. release undoes it
 * all and finally releases the Surface.
 */
package net.syravan.android.voicemodsdk.convert;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on the video encoder's input Surface: what is drawn while it is current
 * and then swapped becomes the encoder's next frame.
 */
final class InputSurface {

    /** EGL_RECORDABLE_ANDROID: the config must be able to feed a video encoder. */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Owned here: release() releases it after EGL has let go of it.
     */
    private final Surface surface;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface eglSurface;

    InputSurface(Surface surface) {
        if (surface == null) {
            throw new NullPointerException("The encoder has no input surface");
        }
        this.surface = surface;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version is written to index 0 and the minor version to index 1 of the same
        // array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("Unable to initialize EGL14");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one config; a count of 0 means nothing matched, and configs[0] would be
        // null.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("No recordable RGB888 EGL config");
        }
        // Client version 2 matches the ES2 renderable bit asked of the config; no other context
        // shares its objects.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
    }

    void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Stamps, in nanoseconds, the frame that the next swapBuffers submits, so it must be called
     * before that swap.
     */
    void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    void swapBuffers() {
        EGL14.eglSwapBuffers(display, eglSurface);
    }

    void release() {
        // Unbinds first, because EGL defers destroying a surface or context that is still current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
        // Released last, once no EGL surface refers to it.
        surface.release();
    }
}
