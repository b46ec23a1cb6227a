package evrotro.frostbitten.lwjgl3;

import edu.nornedor.gdiac.backend.GDXApp;
import edu.nornedor.gdiac.backend.GDXAppSettings;

import evrotro.frostbitten.GDXRoot;

/** Launches the desktop (LWJGL3) application. */
public class DesktopLauncher {
    /**
     * Starts the game with the settings below; returns early when a fresh JVM had to be launched
     * instead.
     */
    public static void main(String[] args) {
        if (StartupHelper.startNewJvmIfRequired()) return; // A new JVM was started; this one stops here.
        new GDXApp(new GDXRoot(), configureApplication());
    }

    /**
     * Builds a fixed 1280x720 windowed, non-resizable setup with vsync and a 60 FPS foreground
     * cap.
     */
    private static GDXAppSettings configureApplication() {
        GDXAppSettings config = new GDXAppSettings();
        config.title = "Frostbitten";
        config.fullscreen = false;
        config.resizable = false;

        config.width = 1280;
        config.height = 720;

        config.rawHDPI = false;

        config.useGL30 = false;
        config.iconList = "icons.txt";

        config.vSyncEnabled = true; // Set vsync
        config.foregroundFPS = 60; // Limit FPS to 60

        return config;
    }
}
