/*
 * Static sensor with a five-frame looping animation that plays only while the egg is flagged in
 * range. setInRange is the switch, and render reads it on every frame to advance or reset the
 * clock.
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

public class Egg extends GameObject {

    private final Animation<TextureRegion> anim;
    private float stateTime;
    private boolean inRange;

    public Egg(World world, float x, float y, Texture texture) {
        super(world);
        anim = new Animation<>(0.1f, parseTextureAnimation(texture, 5, 1, 5));
        stateTime = 0f;
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(x, y);
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        // Same derivation as the draw size: 50 / 2 / 100 gives 0.25 physics units each way.
        shape.setAsBox(scale.x / 2 / 100f, scale.y / 2 / 100f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(getClass());

        shape.dispose();
    }

    @Override
    public void update(float deltaTime) {

    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    @Override
    public void render(SpriteBatch batch) {
        // Leaving range resets the clock, so each new approach restarts the animation at frame 0
        // instead of resuming mid-cycle.
        if (inRange) stateTime += Gdx.graphics.getDeltaTime();
        else stateTime = 0f;
        // With looping on and 0.1 s per frame, the five frames cycle every 0.5 s.
        TextureRegion frame = anim.getKeyFrame(stateTime, true);
        Vector2 pos = getPosition();
        batch.draw(frame, pos.x - scale.x / 2, pos.y - scale.y / 2, scale.x, scale.y);
    }

    @Override
    public String getName() {
        return "EGG";
    }
}
