package evrotro.frostbitten.hazards;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

import evrotro.frostbitten.controller.SoundController;
import evrotro.frostbitten.objects.Egg;
import evrotro.frostbitten.objects.GameObject;

/**
 * Controller for managing dragon behavior.
 */
public class DragonController implements HazardController {

    /** List of dragons that patrol the level */
    private final ArrayList<Dragon> dragons;

    /** List of eggs marking each dragon's patrol region */
    private final ArrayList<Egg> eggs;

    /** Sound controller */
    private final SoundController sound;

    /**
     * Initializes the DragonController with dragon objects.
     *
     * @param world the physics world.
     * @param dragonTexture the texture for dragons.
     * @param eggTexture the texture for eggs.
     * @param exclamationTexture the texture for exclamation warnings.
     * @param coordinates the list of coordinates for dragons.
     */
    public DragonController(World world,
                            Texture dragonTexture,
                            Texture eggTexture,
                            Texture exclamationTexture,
                            JsonValue coordinates) {
        dragons = new ArrayList<>();
        eggs = new ArrayList<>();
        sound = SoundController.getInstance();

        // Each entry is [x, y, patrolX, patrolY], and each value is halved. Each dragon gets its
        // own egg at the same origin and a fixed 0.5 second cooldown.
        for (JsonValue coordinate : coordinates) {
            Egg egg = new Egg(world,
                    coordinate.get(0).asFloat() / 2,
                    coordinate.get(1).asFloat() / 2,
                    eggTexture);
            dragons.add(new Dragon(world,
                    dragonTexture,
                    egg,
                    exclamationTexture,
                    coordinate.get(0).asFloat() / 2,
                    coordinate.get(1).asFloat() / 2,
                    coordinate.get(2).asFloat() / 2,
                    coordinate.get(3).asFloat() / 2,
                    0.5f));
            eggs.add(egg);
        }
    }

    /**
     * Updates the state of all dragons and eggs.
     *
     * @param deltaTime time elapsed since last update
     * @param playerPos position of the player
     */
    @Override
    public void update(float deltaTime, Vector2 playerPos) {
        // Destroyed dragons are removed before iterating, so the loop never touches them. Their
        // eggs stay in the eggs list.
        dragons.removeIf(GameObject::isDestroyed);

        for (Dragon dr : dragons) {
            if (dr.getBody() == null) {
                continue;
            }

            Vector2 pos = dr.getBodyPosition();

            boolean inRange = Math.abs(dr.getEggX() - playerPos.x) <= dr.getPatrolX()
                    && Math.abs(dr.getEggY() - playerPos.y) <= dr.getPatrolY();

            if (inRange && dr.getTarget() == null) {
                // Each dragon gets its own copy of the player position, which setTarget rounds.
                // The warning sounds only when setTarget takes it, not while the cooldown runs.
                dr.setTarget(new Vector2(playerPos));
                if (dr.getTarget() != null) sound.playOverlapped("dragonWarning");
            }

            // end the attack once the dragon has flown far enough past the player
            if (dr.getTarget() != null) {
                // Ends the attack once the dragon is at least 15 units past the player in its
                // travel direction. getDirection was already flipped by setTarget, hence the
                // factor of -1.
                if (-1 * dr.getDirection() * (pos.x - playerPos.x) >= 15) {
                    dr.finish();
                }
                // update, and with it the cooldown countdown, runs only while attacking. An idle
                // dragon therefore stays wherever it was last put.
                dr.update(deltaTime);
            }

            dr.updateEgg(inRange);
        }
    }

    /** Render the dragons. */
    @Override
    public void render(SpriteBatch batch) {
        for (Dragon dr : dragons) {
            dr.render(batch);
        }
    }

    /**
     * Returns the dragons' position.
     * @return null, as there is not a position for a group of dragons
     */
    @Override
    public Vector2 getPosition() {
        return null;
    }

    /** Returns the dragons in the game. */
    public List<Dragon> getDragons() {
        return dragons;
    }

    /** Returns the Dragon's eggs in the game. */
    public List<Egg> getEggs() {
        return eggs;
    }
}
