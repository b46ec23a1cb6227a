package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.GL20;

/**
 * Helpers for debugging OpenGL.
 */
public class GLDebug {

    /**
     * Returns the name of the given OpenGL error code, as from glGetError.
     *
     * @param error The error code
     *
     * @return the name of the error code
     */
    public static String errorName(int error) {
        // Only the GL20 error codes are named; glGetError returns one code per call.
        switch (error) {
            case GL20.GL_NO_ERROR:
                return "GL_NO_ERROR";
            case GL20.GL_INVALID_ENUM:
                return "GL_INVALID_ENUM";
            case GL20.GL_INVALID_VALUE:
                return "GL_INVALID_VALUE";
            case GL20.GL_INVALID_OPERATION:
                return "GL_INVALID_OPERATION";
            case GL20.GL_INVALID_FRAMEBUFFER_OPERATION:
                return "GL_INVALID_FRAMEBUFFER_OPERATION";
            case GL20.GL_OUT_OF_MEMORY:
                return "GL_OUT_OF_MEMORY";
            default:
                // The number is kept, so an unnamed code can still be looked up.
                return "UNKNOWN ERROR " + error;
        }
    }
}
