/*
 * Places a static sensor box in the physics world and draws a four-frame sheet over it. The
 * animation advances only while the checkpoint is marked active through setActive. Because it does
 * not loop, it holds on its last frame once played through. The fixture's user data is the
 * Checkpoint class, so contact handling can tell what was touched.
 */
package evrotro.frostbitten.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.gdiac.graphics.SpriteBatch;

public class Checkpoint extends GameObject {

    private boolean active = false;
    private final Animation<TextureRegion> anim;
    private float stateTime;

    public Checkpoint(World world, float x, float y, Texture texture) {
        super(world);
        anim = new Animation<>(0.1f, parseTextureAnimation(texture, 4, 1, 4));
        stateTime = 0f;

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(x, y);
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        // Half-extents are the 50-unit draw size halved and divided by 100 to reach physics units:
        // 50 / 2 / 100 = 0.25, giving a 0.5 by 0.5 box.
        shape.setAsBox(scale.x / 2 / 100f, scale.y / 2 / 100f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(getClass());

        // The shape is only a template copied into the fixture, so it can be freed once the
        // fixture exists.
        shape.dispose();
    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void render(SpriteBatch batch) {
        // Time comes from the frame clock here rather than from update's deltaTime; while inactive
        // the clock stops, so the current frame stays put.
        if (active) stateTime += Gdx.graphics.getDeltaTime();
        TextureRegion frame = anim.getKeyFrame(stateTime, false);
        Vector2 position = getPosition();
        // The sprite is centred on the body by shifting the scaled position back by half the draw
        // size.
        batch.draw(frame, position.x - scale.x / 2, position.y - scale.y / 2, scale.x, scale.y);
    }

    @Override
    public String getName() {
        return "Checkpoint";
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
