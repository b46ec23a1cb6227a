package edu.nornedor.gdiac;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * A real LWJGL3 application, shared by the tests of one JVM, that runs test code on its GL thread.
 *
 * The window opens on a daemon thread at the first call (an X display, such as Xvfb, must be
 * there), with its preferences in a new folder. Each frame renders the listener handed to {@link #setListener}, if any.
 */
public final class GLTestApp {
    /** The window size */
    public static final int WIDTH = 1280, HEIGHT = 720;

    /**
     * Test threads write this and the GL thread reads it each frame, hence volatile.
     */
    private static volatile ApplicationListener listener;
    /**
     * The class lock of start guards this. Once it is set, later calls only wait for the first
     * start.
     */
    private static CompletableFuture<Void> started;

    private GLTestApp() {
    }

    /** Starts the application once, with a GL 2.0 context unless useGL30 */
    public static synchronized void start(boolean useGL30) {
        if (started != null) {
            // A later call still gets the first context, whatever useGL30 it passes.
            started.join();
            return;
        }
        started = new CompletableFuture<>();
        // The Lwjgl3Application constructor runs the render loop and does not return while the
        // window is open, so it needs its own thread.
        Thread thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(WIDTH, HEIGHT);
            config.setResizable(false);
            config.setForegroundFPS(60);
            // Each JVM keeps its preferences (the game's saved progress) in a new folder of its own
            config.setPreferencesConfig(System.getProperty("java.io.tmpdir") + "/gl-test-prefs-"
                    + ProcessHandle.current().pid(), Files.FileType.Absolute);
            if (useGL30) {
                config.setOpenGLEmulation(Lwjgl3ApplicationConfiguration.GLEmulation.GL30, 3, 2);
            }
            new Lwjgl3Application(new ApplicationAdapter() {
                @Override
                public void create() {
                    // start returns only after this runs, so Gdx.app and Gdx.gl can be used once
                    // it returns.
                    started.complete(null);
                }

                @Override
                public void render() {
                    ApplicationListener current = listener;
                    if (current != null) {
                        current.render();
                    }
                }
            }, config);
        }, "gl-test-app");
        // As a daemon thread, the open window does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        // join throws if no window opens within 30 seconds, for example with no display.
        started.orTimeout(30, TimeUnit.SECONDS).join();
    }

    /** Renders this listener each frame from now on (null for none) */
    public static void setListener(ApplicationListener current) {
        listener = current;
    }

    /** Runs the task on the GL thread, starting a GL 2.0 application if none runs, and returns its result */
    public static <T> T call(Callable<T> task) {
        start(false);
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(60, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Unwrapping lets the test see the task's own exception or AssertionError.
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the task on the GL thread and waits for it */
    public static void run(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Waits until the application has rendered this many more frames */
    public static void frames(int count) {
        for (int ii = 0; ii < count; ii++) {
            // Each task is posted only after the previous one finished, so each passes through a
            // later frame.
            run(() -> { });
        }
    }
}
