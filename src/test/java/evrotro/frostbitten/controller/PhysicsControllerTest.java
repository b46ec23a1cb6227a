package evrotro.frostbitten.controller;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.GLTestApp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import evrotro.frostbitten.objects.GameObject;
import evrotro.frostbitten.objects.Player;
import evrotro.frostbitten.platforms.Door;
import evrotro.frostbitten.platforms.IcePlatform;
import evrotro.frostbitten.platforms.SolidPlatform;
import org.junit.jupiter.api.Test;

import static evrotro.frostbitten.GameTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The play rules of PhysicsController (contacts, ice, ground pound) and frostbite, through a
 * SceneController playing small forest levels with held keys.
 */
class PhysicsControllerTest {

    /** A level object of the type at tile (x, y), with the extra JSON fields */
    static String at(String type, float x, float y, String extra) {
        // Numbers print as floats ("x":1.0), and a non-empty extra must start with a comma to stay
        // valid JSON.
        return "{\"type\":\"" + type + "\",\"x\":" + x + ",\"y\":" + y + extra + "}";
    }

    /** Forest platforms on tiles x0 to x1 of row y */
    static String floor(int x0, int x1, int y, boolean freezable) {
        List<String> row = new ArrayList<>();
        // Both ends are inclusive, so floor(0, 12, 0, false) makes 13 platforms.
        for (int x = x0; x <= x1; x++) {
            row.add(at("forestPlatform", x, y, ",\"freezable\":" + freezable));
        }
        return String.join(",", row);
    }

    /** Plays a forest level of these objects */
    static SceneController play(String... objects) {
        return scene(0, "[" + String.join(",", objects) + "]");
    }

    /** Holds the keys and steps until the condition holds or max frames pass; returns the frames stepped */
    static int hold(SceneController s, int max, BooleanSupplier until, int... keys) {
        // Keys are held only within this call; the clear below also drops any keys added before
        // it.
        for (int key : keys) KEYS.add(key);
        int frames = 0;
        // The condition is checked before each step, so one that already holds returns 0 without
        // stepping.
        while (frames < max && !until.getAsBoolean()) {
            step(s, 1);
            frames++;
        }
        KEYS.clear();
        return frames;
    }

    static float x(SceneController s) {
        return s.player.getBodyPosition().x;
    }

    /** The level's object of this type at world (x, y), or null */
    static <T extends GameObject> T find(SceneController s, Class<T> type, float x, float y) {
        for (T obj : objects(s, type)) {
            // Exact equality works because level positions are half tiles, which floats hold
            // exactly.
            if (obj.getBodyPosition().equals(new Vector2(x, y))) return obj;
        }
        return null;
    }

    /** Jumps, pounds (S) near the top of the jump, and lets the player fall for a while */
    static void pound(SceneController s) {
        // One frame of W starts the jump, 15 frames of rise, one frame of S pounds, then 60 frames
        // to land.
        hold(s, 1, () -> false, Keys.W);
        hold(s, 15, () -> false);
        hold(s, 1, () -> false, Keys.S);
        hold(s, 60, () -> false);
    }

    @Test
    void fireCheckpointRespawnAndFrostbite() {
        installKeys();
        GLTestApp.run(() -> {
            // A tile is half a unit: the player starts at x 0.5, the fire is at x 2 and the
            // checkpoint at x 4.
            SceneController s = play(at("Player", 1, 1, ""), floor(0, 12, 0, false),
                    at("Fire", 4, 1, ""), at("Checkpoint", 8, 1, ""));
            Player p = s.player;
            p.applyFrostbite(50);
            // Frostbite rises 1 a second; the fire takes 30 off once, and is burned out on the way back
            int t = hold(s, 120, () -> x(s) > 2.6f, Keys.D);
            // At 60 frames a second this is 50 - 30 + t/60; for example, t = 90 gives 21.5.
            assertEquals(20 + t / 60f, p.getFrostbite(), 0.01f);
            t += hold(s, 120, () -> x(s) < 1.4f, Keys.A);
            assertEquals(20 + t / 60f, p.getFrostbite(), 0.01f);
            // The checkpoint becomes the respawn point and clears frostbite
            hold(s, 240, () -> x(s) > 4.6f, Keys.D);
            // The spawn is the checkpoint's x with y 0.5.
            assertEquals(new Vector2(4, 0.5f), p.getSpawn());
            assertTrue(p.getFrostbite() < 1, "frostbite " + p.getFrostbite());
            s.resetLevel();
            assertEquals(new Vector2(4, 0.5f), s.player.getBodyPosition());
            // Standing still, frostbite reaches 100 after 100 s and fails the level
            t = hold(s, 7000, s::getLevelFailed);
            // 100 s at 60 frames a second is 6000 frames, give or take 5.
            assertEquals(6000, t, 5);
            assertTrue(s.player.getFrostbite() >= 100);
        });
    }

    @Test
    void keyOpensItsDoorScrollCompletesBorderKills() {
        installKeys();
        GLTestApp.run(() -> {
            // The player starts at x 1, the scroll is at x 0 behind it and the key is at x 2.
            SceneController s = play(at("Player", 2, 1, ""), floor(-1, 12, 0, false), at("Scroll", 0, 1, ""),
                    at("Key", 4, 1, ",\"id\":0"), at("Door", 6, 1.5f, ",\"id\":0"), at("Door", 9, 1.5f, ",\"id\":1"));
            // Key 0 opens door 0 (at x 3) but not door 1 (at x 4.5), which stops the player
            hold(s, 180, () -> false, Keys.D);
            assertTrue(x(s) > 3.3f && x(s) < 4.1f, "x " + x(s));
            // An open door turns its first fixture into a sensor, so the player passes through it.
            assertTrue(find(s, Door.class, 3, 0.75f).getBody().getFixtureList().first().isSensor());
            assertFalse(find(s, Door.class, 4.5f, 0.75f).getBody().getFixtureList().first().isSensor());
            // Back through the open door to the scroll
            assertFalse(s.getLevelCompleted());
            hold(s, 240, s::getLevelCompleted, Keys.A);
            assertTrue(s.getLevelCompleted());

            s = play(at("Player", 1, 1, ""), floor(0, 6, 0, false), at("WorldBorder", 5, 1, ""));
            // The lambda needs an effectively final variable, and s is reassigned.
            SceneController border = s;
            hold(s, 240, () -> border.getLevelFailed(), Keys.D);
            assertTrue(s.getLevelFailed());
            // The border sits at x 2.5, so the player dies after walking past x 2.
            assertTrue(x(s) > 2, "x " + x(s));
        });
    }

    @Test
    void spaceFreezesOnlyFreezablePlatforms() {
        installKeys();
        GLTestApp.run(() -> {
            // Tiles 0 to 2 (x 0 to 1) are freezable and tiles 3 to 9 are not.
            SceneController s = play(at("Player", 1, 1, ""), floor(0, 2, 0, true), floor(3, 9, 0, false));
            Player p = s.player;
            // Let the player settle before frostbite is read.
            step(s, 10);
            float f = p.getFrostbite();
            hold(s, 3, () -> false, Keys.SPACE);
            assertTrue(find(s, SolidPlatform.class, 0.5f, 0).isFrozen());
            // Freezing costs 5 frostbite plus the 3 frames that pass, 5 + 0.05.
            assertEquals(f + 5 + 3 / 60f, p.getFrostbite(), 0.01f);
            hold(s, 120, () -> x(s) > 2.6f, Keys.D);
            step(s, 60);
            f = p.getFrostbite();
            hold(s, 3, () -> false, Keys.SPACE);
            assertTrue(x(s) > 1.6f && x(s) < 4.2f, "x " + x(s));
            // Space over a platform that cannot freeze adds only the time that passes.
            assertEquals(f + 3 / 60f, p.getFrostbite(), 0.01f);
            for (SolidPlatform platform : objects(s, SolidPlatform.class)) {
                // Only the platform at x 0.5, under the starting player, ends up frozen.
                assertEquals(platform.getBodyPosition().x == 0.5f, platform.isFrozen(), "" + platform.getBodyPosition());
            }
        });
    }

    @Test
    void spaceFormsIceBelowBackgroundTiles() {
        installKeys();
        GLTestApp.run(() -> {
            // Walking on over a row of tiles (x 1.5 to 4.5) holding Space forms one ice platform in each cell
            // below
            StringBuilder tiles = new StringBuilder();
            // Tiles 3 to 9 lie at x 1.5 to 4.5 in half-unit steps, seven cells.
            for (int x = 3; x <= 9; x++) tiles.append(",").append(at("BackgroundTile", x, 1, ""));
            SceneController s = play(at("Player", 1, 1, ""), floor(0, 2, 0, false) + tiles);
            hold(s, 240, () -> x(s) > 4.4f, Keys.D, Keys.SPACE);
            assertEquals(7, objects(s, IcePlatform.class).size());
            for (int ii = 0; ii < 7; ii++) {
                assertNotNull(find(s, IcePlatform.class, 1.5f + ii / 2f, 0), "ice at " + (1.5f + ii / 2f));
            }
            // The ice holds the player up.
            assertTrue(s.player.getBodyPosition().y > 0.4f);
            // and none past the row's end
            hold(s, 60, () -> x(s) > 5.3f, Keys.D, Keys.SPACE);
            assertEquals(7, objects(s, IcePlatform.class).size());

            // Walking off a ledge over two tiles, Space pressed over the second forms ice under it: the
            // player stays on a tile when it moves from one tile into the next
            SceneController fall = play(at("Player", 1, 2, ""), floor(0, 2, 1, false),
                    at("BackgroundTile", 3, 1, ""), at("BackgroundTile", 4, 1, ""));
            // At x 1.97 the player is already over the second tile (x 2) but has not yet dropped
            // below y 0.5.
            hold(fall, 120, () -> x(fall) > 1.97f, Keys.D);
            assertTrue(fall.player.getBodyPosition().y > 0.5f);
            hold(fall, 20, () -> false, Keys.D, Keys.SPACE);
            // The tile at (4, 1) gets its ice one row below, at world (2, 0).
            assertNotNull(find(fall, IcePlatform.class, 2, 0));
        });
    }

    @Test
    void groundPoundBreaksIceFastEnough() {
        installKeys();
        GLTestApp.run(() -> {
            // Ice at x 1 needs speed 40, the forest platform is at x 3 and the ice at x 5 breaks
            // at speed 2.
            SceneController s = play(at("Player", 2, 1, ""), at("IcePlatform", 2, 0, ",\"minSpeed\":40"),
                    at("forestPlatform", 6, 0, ",\"freezable\":true"), at("IcePlatform", 10, 0, ",\"minSpeed\":2"));
            Player p = s.player;
            // Ice whose speed the pound does not reach holds
            step(s, 20);
            pound(s);
            assertNotNull(find(s, IcePlatform.class, 1, 0));
            assertTrue(p.getBodyPosition().y > 0.4f);
            // A pound breaks the ice of a frozen platform, which stays solid
            p.getBody().setTransform(3, 0.46f, 0);
            p.getBody().setLinearVelocity(0, 0);
            step(s, 20);
            hold(s, 3, () -> false, Keys.SPACE);
            SolidPlatform solid = find(s, SolidPlatform.class, 3, 0);
            assertTrue(solid.isFrozen());
            pound(s);
            assertFalse(solid.isFrozen());
            assertTrue(p.getBodyPosition().y > 0.4f);
            // Ice whose speed the pound reaches breaks, and the player falls through
            p.getBody().setTransform(5, 0.46f, 0);
            p.getBody().setLinearVelocity(0, 0);
            step(s, 20);
            pound(s);
            assertNull(find(s, IcePlatform.class, 5, 0));
            // Below y -0.5 the player has fallen through where the ice was.
            assertTrue(p.getBodyPosition().y < -0.5f);
        });
    }
}
