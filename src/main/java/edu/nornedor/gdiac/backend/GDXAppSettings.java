package edu.nornedor.gdiac.backend;

/**
 * The settings with which a {@link GDXApp} opens its window.
 */
public class GDXAppSettings {
    /** The window title */
    public String title = "";
    /** Whether the window fills the screen */
    public boolean fullscreen = false;
    /** Whether the user may resize the window */
    public boolean resizable = true;
    /** The window width, when not fullscreen */
    public int width = 640;
    /** The window height, when not fullscreen */
    public int height = 480;
    /** Whether HDPI sizes are in raw pixels rather than logical ones */
    public boolean rawHDPI = false;
    /** Whether to use OpenGL 3.0 rather than 2.0 */
    public boolean useGL30 = false;
    /** An internal text file that lists the window icon images, one path a line (null for none) */
    public String iconList = null;
    /** Whether to synchronize with the display refresh */
    public boolean vSyncEnabled = true;
    /** The frame rate cap while the window has focus (0 for none) */
    public int foregroundFPS = 0;
}
