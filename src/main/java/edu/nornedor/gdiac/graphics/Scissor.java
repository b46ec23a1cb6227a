package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * A clip rectangle under a transform.
 *
 * A {@link SpriteBatch} clips its draws to the axis-aligned bounds of the transformed rectangle.
 */
public class Scissor {
    /** The clip rectangle, before the transform */
    private final Rectangle bounds = new Rectangle();
    /** The transform of the clip rectangle */
    private final Affine2 transform = new Affine2();

    /* Temporary values for computing the bounds */
    private final Rectangle rectangleCache = new Rectangle();
    /**
     * Shared by getBounds and intersect, so one Scissor must not be used from two threads.
     */
    private final Vector2 vectorCache = new Vector2();

    /**
     * Sets this scissor to the given rectangle with the identity transform.
     *
     * @param bounds    The clip rectangle
     * @param fringe    The width of the soft edge (unused: the GL scissor test has a hard edge)
     */
    public void set(Rectangle bounds, float fringe) {
        // fringe is ignored, since the GL scissor test has a hard edge.
        this.bounds.set(bounds);
        transform.idt();
    }

    /**
     * Sets this scissor to a copy of the given one.
     *
     * @param scissor   The scissor to copy
     * @return this scissor, for chaining
     */
    public Scissor set(Scissor scissor) {
        bounds.set(scissor.bounds);
        transform.set(scissor.transform);
        return this;
    }

    /**
     * Applies the given transform after the transform of this scissor.
     *
     * @param matrix    The transform to apply
     */
    public void mul(Affine2 matrix) {
        // preMul makes matrix the outer transform, so points go through the old transform first
        // and then matrix.
        transform.preMul(matrix);
    }

    /**
     * Clips this scissor to the other one, leaving the other one as it was.
     *
     * The result is the overlap of the bounds of both, with the identity transform.
     *
     * @param scissor   The scissor to clip to
     */
    public void intersect(Scissor scissor) {
        // Each scissor's bounds go into its own cache, so the two rectangles do not overwrite each
        // other.
        Rectangle other = scissor.getBounds(scissor.rectangleCache);
        getBounds(rectangleCache);
        float x = Math.max(rectangleCache.x, other.x);
        float y = Math.max(rectangleCache.y, other.y);
        float right = Math.min(rectangleCache.x + rectangleCache.width, other.x + other.width);
        float top = Math.min(rectangleCache.y + rectangleCache.height, other.y + other.height);
        // Rectangles that do not overlap give zero size, not negative: [0,10] and [20,30] in x
        // give width 0.
        bounds.set(x, y, Math.max(right - x, 0), Math.max(top - y, 0));
        // The overlap is already axis aligned in the outer space, so no transform is left.
        transform.idt();
    }

    /**
     * Stores the axis-aligned bounds of the transformed clip rectangle in result.
     *
     * @param result    The rectangle to store the bounds
     * @return result
     */
    Rectangle getBounds(Rectangle result) {
        // Start from the extremes so the first corner sets all four values.
        float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE;
        float maxx = -Float.MAX_VALUE, maxy = -Float.MAX_VALUE;
        for (int ii = 0; ii < 4; ii++) {
            // ii = 0..3 gives the corners (x,y), (x+w,y), (x,y+h) and (x+w,y+h).
            vectorCache.set(bounds.x + (ii % 2) * bounds.width, bounds.y + (ii / 2) * bounds.height);
            transform.applyTo(vectorCache);
            minx = Math.min(minx, vectorCache.x);
            maxx = Math.max(maxx, vectorCache.x);
            miny = Math.min(miny, vectorCache.y);
            maxy = Math.max(maxy, vectorCache.y);
        }
        // A rotated rectangle gets a larger box: a 10 by 10 square turned 45 degrees gives about
        // 14.14 by 14.14.
        return result.set(minx, miny, maxx - minx, maxy - miny);
    }
}
