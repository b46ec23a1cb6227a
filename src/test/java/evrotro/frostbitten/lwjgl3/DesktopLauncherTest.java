package evrotro.frostbitten.lwjgl3;

import static evrotro.frostbitten.GameTestSupport.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import evrotro.frostbitten.controller.MenuController;

/**
 * Job 1, the start: the launcher opens the game window, loads to the main menu, and Exit quits.
 */
class DesktopLauncherTest {

    @Test
    void startsTheWindowLoadsTheMainMenuAndExits() throws Exception {
        // The game saves its progress under the user's home: keep it out of the real one
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Thread game = new Thread(() -> DesktopLauncher.main(new String[0]));
        // A daemon thread cannot keep the JVM alive if the game hangs.
        game.setDaemon(true);
        game.start();
        // The game thread sets Gdx.app once the application exists.
        while (Gdx.app == null) {
            Thread.sleep(50);
        }

        // Follow the loading screen frame by frame until the main menu's buttons are built
        CompletableFuture<MenuController> loaded = new CompletableFuture<>();
        // Reposting checks once per frame on the render thread, where the menu's fields are read.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MenuController menu = field(((Lwjgl3Graphics) Gdx.graphics).getWindow().getListener(), "menuController");
                if (((List<?>) field(menu, "menuButtons")).isEmpty()) {
                    Gdx.app.postRunnable(this);
                } else {
                    loaded.complete(menu);
                }
            }
        });
        MenuController menu = loaded.get(30, TimeUnit.SECONDS);
        // A progress of 1 means loading has finished.
        assertEquals(1, (float) field(menu, "progress"));
        assertEquals(2, ((List<List<?>>) field(menu, "menuButtons")).get(0).size(), "Start and Exit");

        CompletableFuture<Object[]> window = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            Object config = field(Gdx.app, "config");
            window.complete(new Object[]{Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), field(config, "title"),
                    field(config, "windowResizable"), field(config, "windowIconPaths")});
        });
        Object[] settings = window.get(10, TimeUnit.SECONDS);
        assertEquals(1280, settings[0]);
        assertEquals(720, settings[1]);
        assertEquals("Frostbitten", settings[2]);
        assertEquals(false, settings[3]);
        // icons.txt lists the icon paths separated by whitespace.
        assertArrayEquals(Gdx.files.internal("icons.txt").readString().trim().split("\\s+"), (String[]) settings[4]);

        // Exit, at (662, 229) in the menu's coordinates, quits the program
        Gdx.app.postRunnable(() -> menu.touchDown(700, 720 - 260, 0, 0));
        // join gives up after 10 s, so a game that has not quit fails the assertion.
        game.join(10000);
        assertFalse(game.isAlive());
    }
}
