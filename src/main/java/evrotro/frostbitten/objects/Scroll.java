/*
 * Places a textured sensor body and draws the texture centred on it each frame; update is empty,
 * so the scroll never moves or changes state by itself.
 */
package evrotro.frostbitten.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Static sensor at the end of a level; touching it completes the level.
 */
public class Scroll extends GameObject {

    private final Texture texture;

    public Scroll(World world, float x, float y, Texture texture) {
        super(world);
        this.texture = texture;
        // The half-extents are half the scale over 100, so the body spans scale/100 on each axis;
        // for example, a scale of 100 by 100 gives a 1 by 1 body.
        makeSensorBody(x, y, scale.x / 2 / 100f, scale.y / 2 / 100f);
    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void render(SpriteBatch batch) {
        Vector2 pos = getPosition();
        // Subtracting half the scale puts the texture's centre, not its corner, at the body
        // position.
        batch.draw(texture, pos.x - scale.x / 2, pos.y - scale.y / 2, scale.x, scale.y);
    }

    @Override
    public String getName() {
        return "Scroll";
    }
}
