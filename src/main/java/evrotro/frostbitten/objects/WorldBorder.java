package evrotro.frostbitten.objects;

import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Invisible static sensor at the edge of the world; touching it kills the player.
 */
public class WorldBorder extends GameObject {

    public WorldBorder(World world, float x, float y) {
        super(world);
        // This is a one-tile sensor. render draws nothing, so the border acts only through
        // contacts.
        makeSensorBody(x, y, scale.x / 2 / 100f, scale.y / 2 / 100f);
    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void render(SpriteBatch batch) {

    }

    @Override
    public String getName() {
        return "WorldBorder";
    }
}
