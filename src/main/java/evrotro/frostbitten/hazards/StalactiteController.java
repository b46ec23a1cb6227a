package evrotro.frostbitten.hazards;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

import evrotro.frostbitten.objects.GameObject;

/** Manages the collection of stalactites in the game. */
public class StalactiteController implements HazardController {

    /** Array of stalactites in the game */
    private final ArrayList<Stalactite> stalactites;

    /** Scale of the stalactite image */
    private final Vector2 scale;

    /**
     * Create a new Controller for the stalactites.
     * @param world The Box2D world to create the stalactites in
     * @param texture The texture of the stalactites
     * @param scale Scale of the stalactite image
     * @param coordinates Coordinates of the stalactites
     */
    public StalactiteController(World world, Texture texture, Vector2 scale, JsonValue coordinates) {
        stalactites = new ArrayList<>();
        this.scale = scale;

        for (JsonValue coordinate : coordinates) {
            stalactites.add(new Stalactite(world,
                    texture,
                    coordinate.get(0).asFloat() / 2,
                    coordinate.get(1).asFloat() / 2,
                    coordinate.get(2).asFloat() / 2));
        }
    }

    /**
     * Update the current state of the stalactites collection.
     * @param deltaTime The time (in seconds) of how much has elapsed since the last frame
     * @param playerPos The position of the player object in the game
     */
    @Override
    public void update(float deltaTime, Vector2 playerPos) {
        // Destroyed stalactites are removed before iterating the list.
        stalactites.removeIf(GameObject::isDestroyed);

        for (Stalactite st : stalactites) {
            // Falling ones are skipped, so setFalling is never reached with false after a drop and
            // the sound plays only once.
            if (st.getBody() == null || st.isFalling()) {
                continue;
            }

            st.update(deltaTime);

            Vector2 pos = st.getBodyPosition();
            float dx = pos.x - playerPos.x;
            float dy = pos.y - playerPos.y;

            // The threshold compares pixel scale against world distance times 100. The stalactite
            // shakes when the player is below it within twice its width.
            st.setShaking(scale.x * 2 >= Math.abs(dx) * 100 && 0 < dy);
            // Falls when the player is within one sprite width horizontally, below it, and no more
            // than maxHeightDifference below it.
            st.setFalling(scale.x >= Math.abs(dx) * 100 && 0 < dy && dy <= st.getMaxHeightDifference());
        }
    }

    /**
     * Render the stalactites of the level
     * @param batch SpriteBatch to render with
     */
    @Override
    public void render(SpriteBatch batch) {
        for (Stalactite st : stalactites) {
            st.render(batch);
        }
    }

    /**
     * Get the position of all stalactites. Does not provide position since the stalactites
     * are stored in an arraylist (can't get the Vector2 of one stalactite). Will signal null.
     */
    @Override
    public Vector2 getPosition() {
        return null;
    }

    /** Get the arraylist of stalactites */
    public List<Stalactite> getStalactites() {
        return stalactites;
    }
}
