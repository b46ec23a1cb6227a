/*
 * Draws a texture at a fixed point with no physics body, so it overrides both position getters to
 * answer from stored coordinates. Coordinates arrive in physics units and are kept multiplied by
 * 100 in draw units.
 */
package evrotro.frostbitten.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.gdiac.graphics.SpriteBatch;

public class ForegroundObject extends GameObject {

    private final Texture texture;
    private final float x;
    private final float y;
    /**
     * The short constructor shares the inherited scale vector itself, while the other builds a new
     * vector.
     */
    private final Vector2 size;

    /**
     * body stays null for this class, so the base dispose skips destroying anything.
     */
    public ForegroundObject(World world, Texture texture, float x, float y) {
        super(world);
        this.texture = texture;
        // Stored in draw units: an x of 3 becomes 300.
        this.x = x * 100;
        this.y = y * 100;
        size = scale;
    }

    public ForegroundObject(World world, Texture texture, float x, float y, float width, float height) {
        super(world);
        this.texture = texture;
        this.x = x * 100;
        this.y = y * 100;
        // Width and height are multipliers on the 50-unit base size; a width of 2 gives 100.
        size = new Vector2(width * scale.x, height * scale.y);
    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void render(SpriteBatch batch) {
        batch.draw(texture, x - size.x / 2, y - size.y / 2, size.x, size.y);
    }

    @Override
    public String getName() {
        return "ForegroundObject";
    }

    @Override
    public Vector2 getBodyPosition() {
        // Divides back to physics units, since there is no body to ask.
        return new Vector2(x / 100, y / 100);
    }

    @Override
    public Vector2 getPosition() {
        return new Vector2(x, y);
    }
}
