package edu.nornedor.gdiac.util;

import com.badlogic.gdx.Screen;

/**
 * A listener that a screen tells when it is done.
 */
public interface ScreenListener {
    /**
     * Called when the screen wants to exit.
     *
     * @param screen    The screen that exits
     * @param exitCode  A code that tells why it exits
     */
    void exitScreen(Screen screen, int exitCode);
}
