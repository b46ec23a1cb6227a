package edu.nornedor.gdiac.backend;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.graphics.glutils.HdpiMode;

/**
 * A desktop application that runs a listener in a window opened with the given settings.
 *
 * The constructor runs the application and returns when it has exited.
 */
public class GDXApp extends Lwjgl3Application {
    /**
     * Opens the desktop application and runs the listener in it.
     *
     * @param listener  The application listener
     * @param settings  The settings of the window
     */
    public GDXApp(ApplicationListener listener, GDXAppSettings settings) {
        // The configuration is built in a static call because the super constructor has to run
        // first. That constructor runs the application and returns only once it has exited.
        super(listener, configure(settings));
    }

    /**
     * Returns the LWJGL3 configuration for the given settings.
     */
    private static Lwjgl3ApplicationConfiguration configure(GDXAppSettings settings) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(settings.title);
        if (settings.fullscreen) {
            // Full screen takes the current mode of the primary monitor, so width and height are
            // ignored.
            config.setFullscreenMode(Lwjgl3ApplicationConfiguration.getDisplayMode());
        } else {
            config.setWindowedMode(settings.width, settings.height);
        }
        config.setResizable(settings.resizable);
        config.setHdpiMode(settings.rawHDPI ? HdpiMode.Pixels : HdpiMode.Logical);
        if (settings.useGL30) {
            // Asks for a 3.2 context when using GL30.
            config.setOpenGLEmulation(Lwjgl3ApplicationConfiguration.GLEmulation.GL30, 3, 2);
        }
        config.useVsync(settings.vSyncEnabled);
        // 0 means no cap.
        config.setForegroundFPS(settings.foregroundFPS);
        if (settings.iconList != null) {
            // Gdx.files is not set until the application starts, so the list is read through its
            // own Lwjgl3Files. Trimming and splitting on newlines with their surrounding
            // whitespace yields one path per line, with no empty first or last entry.
            config.setWindowIcon(new Lwjgl3Files().internal(settings.iconList).readString().trim().split("\\s*\\n\\s*"));
        }
        return config;
    }
}
