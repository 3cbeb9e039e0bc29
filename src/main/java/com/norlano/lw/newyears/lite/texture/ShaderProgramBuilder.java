package com.norlano.lw.newyears.lite.texture;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles GLSL sources and links them into programs (a GL context must be current).
 */
public class ShaderProgramBuilder {

    static final String TAG = "ShaderProgramBuilder";

    /**
     * The compiled shader's handle; a source that does not compile throws, with the compiler's
     * log.
     */
    public static int compileShader(int shaderType, String source) {
        int handle = GLES20.glCreateShader(shaderType);
        if (handle == 0) {
            throw new RuntimeException("glCreateShader failed");
        }
        GLES20.glShaderSource(handle, source);
        GLES20.glCompileShader(handle);

        int[] status = new int[1];
        GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(handle);
            GLES20.glDeleteShader(handle);
            Log.e(TAG, "compile failed: " + log);
            throw new RuntimeException("shader does not compile: " + log);
        }
        return handle;
    }

    /**
     * Links the two shaders, binding each attribute name to its index in the array; a program
     * that does not link throws, with the linker's log.
     */
    public static int linkProgram(int vertexShader, int fragmentShader, String[] attributes) {
        int handle = GLES20.glCreateProgram();
        if (handle == 0) {
            throw new RuntimeException("glCreateProgram failed");
        }
        GLES20.glAttachShader(handle, vertexShader);
        GLES20.glAttachShader(handle, fragmentShader);
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                GLES20.glBindAttribLocation(handle, i, attributes[i]);
            }
        }
        GLES20.glLinkProgram(handle);

        int[] status = new int[1];
        GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(handle);
            GLES20.glDeleteProgram(handle);
            Log.e(TAG, "link failed: " + log);
            throw new RuntimeException("program does not link: " + log);
        }
        return handle;
    }
}
