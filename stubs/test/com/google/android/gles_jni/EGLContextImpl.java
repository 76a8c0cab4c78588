// Stand-in for Android's EGL context handle (com.google.android.gles_jni.EGLContextImpl), which
// EGL10.EGL_NO_CONTEXT builds: a handle with no native GL behind it.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    public GL getGL() {
        // Gives null, where Android's handle returns a GL object.
        return null;
    }
}
