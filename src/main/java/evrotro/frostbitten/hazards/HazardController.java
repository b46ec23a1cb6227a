package evrotro.frostbitten.hazards;

import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Common contract for hazard groups, each updated once per step with the player's position.
 */
public interface HazardController {
    /**
     * Update the state of the hazard
     *
     * @param deltaTime for a single game step
     * @param playerPos position of the player
     */
    void update(float deltaTime, Vector2 playerPos);

    /** Render the hazard */
    void render(SpriteBatch batch);

    /** Get the position of the hazard */
    Vector2 getPosition();
}
