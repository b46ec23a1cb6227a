package evrotro.frostbitten.controller;

import static evrotro.frostbitten.GameTestSupport.KEYS;
import static evrotro.frostbitten.GameTestSupport.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import edu.nornedor.gdiac.GLTestApp;
import edu.nornedor.gdiac.audio.SoundEffect;

import evrotro.frostbitten.GDXRoot;
import evrotro.frostbitten.GameTestSupport;
import evrotro.frostbitten.objects.BackgroundTile;
import evrotro.frostbitten.objects.CameraRelocatorTile;
import evrotro.frostbitten.objects.GameObject;
import evrotro.frostbitten.objects.Player;
import evrotro.frostbitten.objects.Scroll;
import evrotro.frostbitten.objects.WorldBorder;

/**
 * The game's jobs 2 to 9, played through the menu controller of a GDXRoot in a real window: the
 * menus by the mouse and the keys, the levels by the keys.
 */
class GameJobsTest {
    private GDXRoot root;
    private MenuController menu;

    @BeforeEach
    void startGame() {
        // Sets up the proxy input before the game starts, and clears the keys left from any
        // earlier test.
        GameTestSupport.installKeys();
        // The game is created on the GL thread, where its textures and sounds must load.
        root = GLTestApp.call(() -> {
            GDXRoot game = new GDXRoot();
            game.create();
            return game;
        });
        menu = field(root, "menuController");
        // Each frame plays 1/60 s of the game, however long a busy machine takes to draw it
        GLTestApp.setListener(new ApplicationAdapter() {
            @Override
            public void render() {
                menu.render(1 / 60f);
            }
        });
        // Waits up to 300 frames, 5 seconds of game time, for the main menu's buttons to appear.
        for (int ii = 0; ii < 300 && buttons().isEmpty(); ii++) {
            GLTestApp.frames(1);
        }
    }

    @AfterEach
    void stopGame() {
        GLTestApp.setListener(null);
        KEYS.clear();
    }

    /** The rows of buttons of the menu on screen */
    private List<List<MenuController.MenuButton>> buttons() {
        return GLTestApp.call(() -> field(menu, "menuButtons"));
    }

    private String state() {
        return GLTestApp.call(() -> field(menu, "currentState").toString());
    }

    /** Clicks the point (x, y) of the menu, whose origin is at the bottom left */
    private void click(float x, float y) {
        // The menu takes screen coordinates with y down, so y is flipped in the 720-high window.
        GLTestApp.run(() -> menu.touchDown((int) x, (int) (720 - y), 0, 0));
        // Two frames, so the menu acts on the click before the next check.
        GLTestApp.frames(2);
    }

    /** Holds the key for some frames, then lets it go */
    private void hold(int key, int frames) {
        KEYS.add(key);
        GLTestApp.frames(frames);
        KEYS.remove(key);
        // Two frames with the key up, so the release is seen before the next key is held.
        GLTestApp.frames(2);
    }

    private GameController game() {
        return field(menu, "gameController");
    }

    /** The player of the level in play; call on the GL thread */
    private Player player() {
        return ((SceneController) field(game(), "sceneController")).player;
    }

    private Vector2 playerPosition() {
        return GLTestApp.call(() -> player().getBodyPosition());
    }

    /** Moves the player onto the first object of the level of the given class, and returns it */
    private GameObject teleportTo(Class<? extends GameObject> type) {
        GameObject target = GLTestApp.call(() -> {
            SceneController scene = field(game(), "sceneController");
            for (GameObject object : scene.getCurrentLevel().getGameObjects()) {
                if (type.isInstance(object)) {
                    // Velocity is cleared as well, so the player does not carry its speed onto the
                    // target.
                    scene.player.getBody().setTransform(object.getBodyPosition(), 0);
                    scene.player.getBody().setLinearVelocity(0, 0);
                    return object;
                }
            }
            return null;
        });
        assertNotNull(target, "the level has a " + type.getSimpleName());
        // Ten frames for the physics to register the contact with the target.
        GLTestApp.frames(10);
        return target;
    }

    /** Clicks Start on the main menu, then the first level's slot */
    private void playFirstLevel() {
        // Start, then level 1's slot in the first row.
        click(530, 260);
        click(400, 400);
        assertEquals("IN_GAME", state());
        GLTestApp.frames(30);
    }

    @Test
    void mainMenuAndLevelSelect() {
        assertEquals("LOADING", state());
        // The window hidden and shown again leaves the main menu where it was
        GLTestApp.run(() -> {
            menu.pause();
            menu.resume();
        });
        assertEquals("LOADING", state());
        assertEquals(2, buttons().get(0).size(), "the main menu holds Start and Exit");
        click(530, 260);
        assertEquals("LEVEL_SELECT", state());

        // Back, five level slots, next; then the main-menu button. Only level 1 starts unlocked,
        // and slots past the last level stay locked.
        List<List<MenuController.MenuButton>> rows = buttons();
        assertEquals(7, rows.get(0).size());
        // A slot with a texture shows the lock, and an unlocked slot has none.
        assertNull(field(rows.get(0).get(1), "texture"), "level 1 is unlocked");
        assertNotNull(field(rows.get(0).get(5), "texture"), "level 5 does not exist and is locked");

        // Three pages; the arrows stop at the first and the last
        click(1130, 350);
        click(1130, 350);
        click(1130, 350);
        assertEquals(2, (int) GLTestApp.call(() -> field(menu, "levelSelectIndex")));
        click(170, 380);
        assertEquals(1, (int) GLTestApp.call(() -> field(menu, "levelSelectIndex")));
        click(400, 400);
        assertEquals("LEVEL_SELECT", state(), "a locked slot does nothing");
        click(170, 380);
        click(170, 380);
        assertEquals(0, (int) GLTestApp.call(() -> field(menu, "levelSelectIndex")));

        // The main-menu button, then Start again
        click(640, 40);
        assertEquals("LOADING", state());
        click(530, 260);

        // Down to the main-menu button; Space, held as a person holds it, presses one button: the
        // main menu stays. Then Start, and the keys move the highlight from the back arrow to the
        // first slot
        hold(Input.Keys.S, 3);
        hold(Input.Keys.SPACE, 6);
        assertEquals("LOADING", state());
        hold(Input.Keys.SPACE, 6);
        assertEquals("LEVEL_SELECT", state());
        hold(Input.Keys.D, 3);
        hold(Input.Keys.SPACE, 6);
        assertEquals("IN_GAME", state());
        assertEquals(0, GLTestApp.call(() -> game().getLevelTheme()));
    }

    @Test
    void playLevel() {
        playFirstLevel();
        Vector2 start = playerPosition();
        hold(Input.Keys.D, 40);
        Vector2 moved = playerPosition();
        assertTrue(moved.x > start.x + 0.5f, "D moves the player right");
        KEYS.add(Input.Keys.W);
        GLTestApp.frames(8);
        KEYS.remove(Input.Keys.W);
        assertTrue(playerPosition().y > moved.y + 0.1f, "W jumps");
        assertTrue(GLTestApp.call(() -> player().getFrostbite()) > 0, "frostbite rises with time");

        // The camera follows the player, and the forest's music plays
        GLTestApp.frames(60);
        float cameraX = GLTestApp.call(() -> ((OrthographicCamera) field(game(), "camera")).position.x);
        // The camera works in pixels and the body in metres at 100 pixels each, so the two may
        // differ by 60 pixels.
        assertEquals(playerPosition().x * 100, cameraX, 60);
        SoundController sound = SoundController.getInstance();
        Music music = GLTestApp.call(() -> field(sound, "backgroundMusic"));
        assertSame(((Map<?, ?>) field(sound, "musics")).get("forest"), music);
        assertTrue(GLTestApp.call(music::isPlaying));

        // Without gravity the player stays where it is put. Over a background tile the hero is
        // drawn in front: the pixel at its centre has the hero's colour
        GLTestApp.run(() -> player().getBody().setGravityScale(0));
        teleportTo(BackgroundTile.class);
        assertEquals(0xff4fa3, (int) GLTestApp.call(() -> {
            game().render();
            Vector3 centre = ((OrthographicCamera) field(game(), "camera")).project(new Vector3(player().getPosition(), 0));
            ByteBuffer pixel = ByteBuffer.allocateDirect(4);
            Gdx.gl.glReadPixels((int) centre.x, (int) centre.y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixel);
            // glReadPixels writes the bytes R, G, B, A. Read as a big-endian int and shifted right
            // by 8, they leave 0xRRGGBB.
            return pixel.getInt() >>> 8;
        }));

        // A camera tile pans and zooms the camera to its target while the player stays in it
        CameraRelocatorTile tile = (CameraRelocatorTile) teleportTo(CameraRelocatorTile.class);
        GLTestApp.frames(120);
        OrthographicCamera camera = field(game(), "camera");
        // 120 frames give the camera time to finish its pan and zoom.
        assertEquals(tile.getZoom(), GLTestApp.call(() -> camera.zoom), 0.01f);
        assertEquals(tile.getPosition().add(tile.getOffset()), GLTestApp.call(() -> new Vector2(camera.position.x, camera.position.y)));
    }

    @Test
    void pauseResumeAndRestart() {
        playFirstLevel();
        Vector2 spawn = playerPosition();
        hold(Input.Keys.D, 40);
        hold(Input.Keys.ESCAPE, 3);
        assertEquals("PAUSED", state());
        Vector2 paused = playerPosition();
        GLTestApp.frames(20);
        // The positions must be exactly equal, because no physics step may run while paused.
        assertEquals(paused, playerPosition(), "the game stands still while paused");
        click(640, 450);
        assertEquals("IN_GAME", state());

        // R puts the player back at the start
        hold(Input.Keys.R, 3);
        // Five frames after the restart, for the new level's player to settle.
        GLTestApp.frames(5);
        assertEquals(spawn.x, playerPosition().x, 0.1f);

        // The pause menu's level-select button
        hold(Input.Keys.ESCAPE, 3);
        click(640, 210);
        assertEquals("LEVEL_SELECT", state());
    }

    @Test
    void completeLevelSavesProgress() throws Exception {
        playFirstLevel();
        teleportTo(Scroll.class);
        assertEquals("COMPLETED", state());
        // Completing level 1 marks it in the preferences "level 1" and unlocks level 2 in "level
        // 2".
        assertTrue(GLTestApp.call(() -> Gdx.app.getPreferences("level 1").getBoolean("completed")));
        assertTrue(GLTestApp.call(() -> game().levelUnlocked(1)));

        // The progress is on disk, where a new start of the program finds it
        Path saved = Path.of(System.getProperty("java.io.tmpdir"), "gl-test-prefs-" + ProcessHandle.current().pid(), "level 2");
        assertTrue(Files.readString(saved).contains("<entry key=\"unlocked\">true</entry>"));
        GDXRoot restarted = GLTestApp.call(() -> {
            GDXRoot game = new GDXRoot();
            game.create();
            return game;
        });
        GameController restartedGame = GLTestApp.call(() -> {
            MenuController restartedMenu = field(restarted, "menuController");
            // A zero delta builds the restarted menu's game controller without playing any time.
            restartedMenu.render(0);
            return field(restartedMenu, "gameController");
        });
        assertTrue(GLTestApp.call(() -> restartedGame.levelUnlocked(1)));

        // The victory menu's next-level button plays level 2
        click(230, 90);
        assertEquals("IN_GAME", state());
        assertEquals(1, (int) GLTestApp.call(() -> ((SceneController) field(game(), "sceneController")).getLevelIndex()));
    }

    @Test
    void failLevel() {
        playFirstLevel();
        teleportTo(WorldBorder.class);
        assertEquals("FAILED", state());

        // Play again, then fail by frostbite
        click(640, 450);
        assertEquals("IN_GAME", state());
        // 100 frostbite ends the level, and the game sees it within three frames.
        GLTestApp.run(() -> player().applyFrostbite(100));
        GLTestApp.frames(3);
        assertEquals("FAILED", state());

        // The fail menu's main-menu button
        click(640, 300);
        assertEquals("LOADING", state());
    }

    @Test
    void soundController() throws Exception {
        SoundController sound = SoundController.getInstance();
        Map<String, SoundEffect> sounds = field(sound, "sounds");
        Map<String, Music> musics = field(sound, "musics");
        // Counts of the effects and tracks that loadSoundEffects reads.
        assertEquals(15, sounds.size());
        assertEquals(4, musics.size());
        assertFalse(sounds.containsValue(null));
        assertFalse(musics.containsValue(null));

        // Every effect plays
        Map<String, Long> ids = field(sound, "soundIds");
        for (String name : sounds.keySet()) {
            GLTestApp.run(() -> sound.playOverlapped(name));
            // libGDX returns -1 as the id of a sound that failed to play.
            assertNotEquals(-1L, ids.get(name), name);
        }
        // Waits for the effects to end, so that "jump" is not playing when the next check starts.
        Thread.sleep(600);

        // An unoverlapped sound does not start again while it plays, and does once it has ended
        long first = GLTestApp.call(() -> {
            sound.playUnoverlapped("jump");
            long started = ids.get("jump");
            sound.playUnoverlapped("jump");
            return started;
        });
        assertEquals(first, ids.get("jump"));
        // Long enough for "jump" to end, so the next call starts it again with a new id.
        Thread.sleep(600);
        GLTestApp.run(() -> sound.playUnoverlapped("jump"));
        assertNotEquals(first, ids.get("jump"));

        // Each theme has its own track (the menus pick theirs again on the next frame)
        assertTrue(GLTestApp.call(() -> {
            // Theme 1 is the cave. Changing the track stops the menu's track.
            sound.changeBackgroundMusic(1);
            return musics.get("cave").isPlaying() && !musics.get("menu").isPlaying();
        }));
    }
}
