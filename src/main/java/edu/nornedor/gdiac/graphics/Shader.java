package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A GLSL shader program built from vertex and fragment source.
 *
 * libGDX's {@link ShaderProgram} does the work: compiling and linking, the compile log, the
 * uniform locations and setters, and the static {@code pedantic}, {@code prependVertexCode} and
 * {@code prependFragmentCode} settings.
 */
public class Shader extends ShaderProgram {

    /**
     * Creates a shader from the given source, compiling and linking it.
     *
     * Check {@link #isCompiled()} afterwards, and {@link #getLog()} if it failed.
     *
     * @param vertexShader      The vertex shader source
     * @param fragmentShader    The fragment shader source
     */
    public Shader(String vertexShader, String fragmentShader) {
        // Compiling and linking need a current GL context. A failure does not throw; it leaves
        // isCompiled false.
        super(vertexShader, fragmentShader);
    }
}
