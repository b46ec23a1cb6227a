/*
 * Loads a texture from a file path and pairs it with a per-axis scroll rate, such as the
 * theme-based rates Level passes.
 */
package evrotro.frostbitten;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

/**
 * A texture that can be parallax scrolled
 */
public class ParallaxTexture extends Texture {
    protected Vector2 rate;

    public ParallaxTexture(String texturePath, Vector2 parallaxRate) {
        super(texturePath);
        // The caller's vector is stored by reference, so later changes to it also change this
        // rate.
        rate = parallaxRate;
    }

    public Vector2 getRate() {
        return rate;
    }
}
