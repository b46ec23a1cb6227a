package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

/**
 * A libGDX sprite batch that also begins with a camera, sets the blend function and equation
 * one at a time, and clips its draws to a {@link Scissor}.
 */
public class SpriteBatch extends com.badlogic.gdx.graphics.g2d.SpriteBatch {
    /** The scissor clipping the draws (null for none) */
    private Scissor scissor;

    /* Temporary values for computing the screen bounds of the scissor */
    private final Rectangle rectangleCache = new Rectangle();
    private final Vector3 lowerCache = new Vector3();
    private final Vector3 upperCache = new Vector3();

    /**
     * Begins drawing, unclipped.
     */
    @Override
    public void begin() {
        super.begin();
        // Each begin starts unclipped, so a scissor left from the previous frame cannot clip this
        // one.
        setScissor(null);
    }

    /**
     * Begins drawing, unclipped, with the camera's combined matrix as the projection.
     *
     * @param camera    The camera to draw through
     */
    public void begin(Camera camera) {
        // The projection is set before begin, so begin uses it from the first draw.
        setProjectionMatrix(camera.combined);
        begin();
    }

    /**
     * Draws what follows with this source blend factor.
     *
     * @param src   The source blend factor
     */
    public void setBlendSrcFunc(int src) {
        // The destination factor is kept. setBlendFunction flushes first when the factors change.
        setBlendFunction(src, getBlendDstFunc());
    }

    /**
     * Draws what follows with this destination blend factor.
     *
     * @param dst   The destination blend factor
     */
    public void setBlendDstFunc(int dst) {
        setBlendFunction(getBlendSrcFunc(), dst);
    }

    /**
     * Draws what follows with this blend equation.
     *
     * @param equation  The blend equation, such as GL_FUNC_ADD
     */
    public void setBlendEquation(int equation) {
        // Queued sprites are flushed so they draw with the old equation. The equation stays in GL
        // state after end.
        flush();
        Gdx.gl.glBlendEquation(equation);
    }

    /**
     * Returns the scissor clipping the draws (null for none).
     *
     * @return the scissor clipping the draws (null for none).
     */
    public Scissor getScissor() {
        return scissor;
    }

    /**
     * Clips the draws that follow to the screen bounds of the scissor (null for none).
     *
     * The scissor is in the same space as the vertices, and reaches the screen through the
     * projection matrix.
     *
     * @param scissor   The scissor to clip to (null for none)
     */
    public void setScissor(Scissor scissor) {
        // Queued sprites are flushed first, so they keep the clip they were drawn under.
        flush();
        this.scissor = scissor;
        if (scissor == null) {
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            return;
        }
        Rectangle bounds = scissor.getBounds(rectangleCache);
        // prj applies the projection with the perspective divide, giving normalized device
        // coordinates in [-1, 1].
        lowerCache.set(bounds.x, bounds.y, 0).prj(getProjectionMatrix());
        upperCache.set(bounds.x + bounds.width, bounds.y + bounds.height, 0).prj(getProjectionMatrix());
        // From normalized device coordinates to pixels of the back buffer that the viewport fills
        int width = Gdx.graphics.getBackBufferWidth();
        int height = Gdx.graphics.getBackBufferHeight();
        // From [-1, 1] to [0, width]: in a 1280-wide buffer, -1 maps to 0, 0 to 640 and 1 to 1280.
        // min and max keep the box right if the projection flips an axis.
        int left = Math.round((Math.min(lowerCache.x, upperCache.x) + 1) * width / 2);
        int right = Math.round((Math.max(lowerCache.x, upperCache.x) + 1) * width / 2);
        int bottom = Math.round((Math.min(lowerCache.y, upperCache.y) + 1) * height / 2);
        int top = Math.round((Math.max(lowerCache.y, upperCache.y) + 1) * height / 2);
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // glScissor takes the lower-left corner and size in pixels.
        Gdx.gl.glScissor(left, bottom, right - left, top - bottom);
    }
}
