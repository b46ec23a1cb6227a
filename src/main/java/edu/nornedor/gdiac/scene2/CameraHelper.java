package edu.nornedor.gdiac.scene2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Conversions between screen coordinates (origin top left, y down, as libGDX input reports them)
 * and the window coordinates of {@link com.badlogic.gdx.graphics.Camera}.
 */
public class CameraHelper {
    /**
     * Stores the screen point in out as the window coordinates that Camera.unproject takes.
     *
     * Camera.unproject flips y itself, so the point is copied unflipped, with z at 0.
     *
     * @param screen    The point in screen coordinates
     * @param out       The vector to store the result
     * @return out, the point in window coordinates
     */
    public static Vector3 screenToWindowCoords(Vector2 screen, Vector3 out) {
        // A z of 0 is the near plane for Camera.unproject, and 1 would be the far plane.
        return out.set(screen.x, screen.y, 0);
    }

    /**
     * Stores the window point, as Camera.project returns it (origin bottom left), in out as
     * screen coordinates.
     *
     * @param window    The point in window coordinates
     * @param out       The vector to store the result
     * @return out, the point in screen coordinates
     */
    public static Vector2 windowToScreenCoords(Vector3 window, Vector2 out) {
        // The flip uses the current window height. For example, window y 100 in a 720-pixel-high
        // window gives screen y 620.
        return out.set(window.x, Gdx.graphics.getHeight() - window.y);
    }
}
