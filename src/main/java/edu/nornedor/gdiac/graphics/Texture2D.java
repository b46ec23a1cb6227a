package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/**
 * A 2D texture, with a shared blank texture to bind where no texture is given.
 */
public class Texture2D extends Texture {
    /** The shared blank texture, made at first use */
    private static Texture2D blank;

    /** Creates a texture from the given pixmap */
    private Texture2D(Pixmap pixmap) {
        super(pixmap);
    }

    /**
     * Returns the shared blank texture: one white pixel.
     *
     * It is made at first use on the GL thread and must not be disposed.
     *
     * @return the shared blank texture
     */
    public static Texture2D getBlank() {
        // Made lazily without synchronization, so it must first be called on the GL thread.
        if (blank == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            // White, so a tint multiplied with it gives the tint itself.
            pixmap.setColor(1, 1, 1, 1);
            pixmap.fill();
            blank = new Texture2D(pixmap);
            // The pixmap can go once the texture has been made from it.
            pixmap.dispose();
        }
        return blank;
    }
}
