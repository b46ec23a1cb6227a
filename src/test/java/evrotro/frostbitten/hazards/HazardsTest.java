package evrotro.frostbitten.hazards;

import com.badlogic.gdx.Input.Keys;

import edu.nornedor.gdiac.GLTestApp;

import java.util.List;
import java.util.Map;

import evrotro.frostbitten.controller.SceneController;
import evrotro.frostbitten.controller.SoundController;
import evrotro.frostbitten.platforms.IcePlatform;
import org.junit.jupiter.api.Test;

import static evrotro.frostbitten.GameTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Stalactites and dragons acting on a player in small cave levels run by a SceneController.
 */
class HazardsTest {

    /** Plays a cave level: a floor on tiles 0 to 14 of row 0, the player at tile (1, 1), and these objects */
    static SceneController play(String objects) {
        // Coordinates are in half-unit tiles: tile (1, 1) is world (0.5, 0.5).
        StringBuilder level = new StringBuilder("[{\"type\":\"Player\",\"x\":1,\"y\":1}");
        for (int x = 0; x <= 14; x++) {
            level.append(",{\"type\":\"cavePlatform\",\"x\":").append(x).append(",\"y\":0,\"freezable\":false}");
        }
        return scene(1, level + "," + objects + "]");
    }

    @Test
    void stalactiteShakesFallsHurtsAndBreaksIce() {
        installKeys();
        GLTestApp.run(() -> {
            // A stalactite at (3, 2.5) falls on a player below it within 4 units, one at (3, 10) within 2
            // units does not; a wall stops the player under them
            SceneController s = play("{\"type\":\"Stalactite\",\"coordinates\":[[6,5,8],[6,20,4]]},"
                    + "{\"type\":\"cavePlatform\",\"x\":7,\"y\":1,\"freezable\":false}");
            // The wall at tile 7 is x 3.5.
            Stalactite st = objects(s, Stalactite.class).get(0), high = objects(s, Stalactite.class).get(1);
            KEYS.add(Keys.D);
            int t = 0;
            float shakeX = -1;
            while (!st.isFalling() && t < 120) {
                step(s, 1);
                t++;
                // The x of the first shaking frame is kept, so the test can check that shaking
                // begins before the fall.
                if (shakeX < 0 && (boolean) field(st, "isShaking")) shakeX = s.player.getBodyPosition().x;
            }
            float fallX = s.player.getBodyPosition().x;
            assertTrue(shakeX >= 1.95f && shakeX < 2.1f, "shakes from x " + shakeX);
            assertTrue(fallX >= 2.45f && fallX < 2.6f, "falls from x " + fallX);
            while (!st.isDestroyed() && t < 240) {
                step(s, 1);
                t++;
            }
            KEYS.clear();
            // The hit adds 30 frostbite on top of the t/60 that builds up over time.
            assertEquals(30 + t / 60f, s.player.getFrostbite(), 0.01f);
            step(s, 1);
            // Destroyed stalactites are gone one step later, leaving only the high one.
            assertEquals(List.of(high), objects(s, Stalactite.class));
            assertFalse(high.isFalling());

            // One at (3, 5) over ice at (3, 1.5) falls on the ice, not the player, and breaks it
            SceneController ice = play("{\"type\":\"Stalactite\",\"coordinates\":[[6,10,10]]},"
                    + "{\"type\":\"IcePlatform\",\"x\":6,\"y\":3,\"minSpeed\":0},"
                    + "{\"type\":\"cavePlatform\",\"x\":7,\"y\":1,\"freezable\":false}");
            KEYS.add(Keys.D);
            step(ice, 180);
            KEYS.clear();
            assertTrue(objects(ice, Stalactite.class).isEmpty());
            assertTrue(objects(ice, IcePlatform.class).isEmpty());
            // 180 frames at 1 a second gives 3, so the player was never hit.
            assertEquals(3, ice.player.getFrostbite(), 0.01f);
        });
    }

    @Test
    void dragonAttacksPlayerInItsPatrolAreaAfterCooldown() {
        installKeys();
        GLTestApp.run(() -> {
            // The egg at (1, 0.5) guards 1.5 units around it, where the player stands; the other egg is far off
            SceneController s = play("{\"type\":\"Dragon\",\"coordinates\":[[2,1,3,3],[40,1,3,3]]}");
            Dragon near = objects(s, Dragon.class).get(0), far = objects(s, Dragon.class).get(1);
            // A value of -1 means the warning sound has not played.
            Map<String, Long> sounds = field(SoundController.getInstance(), "soundIds");
            // 28 frames is about 0.47 s, under the 0.5 s cooldown; 4 more frames make 32 and pass
            // it.
            step(s, 28);
            assertNull(near.getTarget(), "attacks before its 0.5 s cooldown");
            assertEquals(-1L, sounds.get("dragonWarning"), "no warning while the cooldown runs");
            step(s, 4);
            assertNotNull(near.getTarget());
            assertNotEquals(-1L, sounds.get("dragonWarning"));
            int t = 0;
            while (!s.getLevelFailed() && t < 200) {
                step(s, 1);
                t++;
            }
            // It flies 15 units at 9 a second
            assertEquals(97, t, 8);
            assertNull(far.getTarget());

            // Two dragons that attack together each aim at a position of their own
            SceneController two = play("{\"type\":\"Dragon\",\"coordinates\":[[2,1,3,3],[2,1,3,3]]}");
            step(two, 32);
            List<Dragon> pair = objects(two, Dragon.class);
            assertNotNull(pair.get(1).getTarget());
            // Each dragon gets its own target object, so moving one target leaves the other
            // unchanged.
            assertNotSame(pair.get(0).getTarget(), pair.get(1).getTarget());
        });
    }
}
