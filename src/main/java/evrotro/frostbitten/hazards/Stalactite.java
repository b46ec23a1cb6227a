package evrotro.frostbitten.hazards;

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

import evrotro.frostbitten.controller.SoundController;
import evrotro.frostbitten.objects.GameObject;

/**
 * Represents a stalactite hazard in the game.
 * A stalactite can shake and fall to create danger for the player.
 */
public class Stalactite extends GameObject {

    /** Animation for the stalactite before it falls off */
    private final Animation<TextureRegion> anim;

    /** Elapsed shaking animation time */
    private float stateTime;

    /** Whether the stalactite is falling */
    private boolean isFalling;

    /** Whether the stalactite is shaking */
    private boolean isShaking;

    /** The maximum height difference for the stalactite to fall */
    private final float maxHeightDifference;

    /**
     * Initializes a stalactite.
     *
     * @param world the physics world.
     * @param texture the stalactite texture.
     * @param x the x-coordinate of the stalactite.
     * @param y the y-coordinate of the stalactite.
     * @param maxHeightDifference the maximum height difference for the stalactite to fall.
     */
    public Stalactite(World world, Texture texture, float x, float y, float maxHeightDifference) {
        super(world);

        // initialize shaking animation
        anim = new Animation<>(0.5f, parseTextureAnimation(texture, 6, 1, 6));
        stateTime = 0f;

        this.maxHeightDifference = maxHeightDifference;

        // init body
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(x, y);
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bodyDef);

        // Hangs in place until setFalling turns gravity back on.
        body.setGravityScale(0);

        // define shape of object
        PolygonShape shape = new PolygonShape();
        // The box is scale divided by 300 on each half-axis, a small hitbox relative to the drawn
        // sprite.
        shape.setAsBox(scale.x / 300, scale.y / 300);

        // define fixture object
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(getClass());

        shape.dispose();
    }

    /** Called to update stalactite for a single game step. */
    @Override
    public void update(float deltaTime) {}

    /** Called to draw stalactite with SpriteBatch. */
    @Override
    public void render(SpriteBatch batch) {
        if (isShaking) {
            stateTime += Gdx.graphics.getDeltaTime();
        } else {
            stateTime = 0;
        }

        // A falling stalactite uses time 10, which is past the end of the non-looping animation,
        // so it holds the last frame. Shaking loops the animation. Idle stays on frame 0.
        TextureRegion frame = anim.getKeyFrame(isFalling ? 10 : stateTime, isShaking);
        Vector2 pos = getPosition();
        batch.draw(frame, pos.x - scale.x / 2, pos.y - scale.y / 2, scale.x, scale.y);
    }

    /**
     * Gets name of this object.
     * @return name "Stalactite"
     */
    @Override
    public String getName() {
        return "Stalactite";
    }

    /**
     * Checks if stalactite should fall.
     * @return whether the stalactite is falling
     */
    public boolean isFalling() {
        return isFalling;
    }

    /**
     * Set the falling state; a falling stalactite stops shaking and drops under gravity.
     *
     * @param val state of falling to be set.
     */
    public void setFalling(boolean val) {
        isFalling = val;
        // Setting false only clears the flag. Gravity and velocity are not reset.
        if (isFalling) {
            SoundController.getInstance().playUnoverlapped("stalactiteFalling");
            isShaking = false;
            // Gravity is restored and an initial downward velocity of 2 is added so the drop
            // starts without a delay.
            body.setGravityScale(1);
            body.setLinearVelocity(0, -2);
        }
    }

    /**
     * Set the state of shaking for the stalactite.
     *
     * @param val state of shaking to be set.
     */
    public void setShaking(boolean val) {
        isShaking = val;
    }

    /**
     * Check the maximum height difference for the stalactite to fall.
     *
     * @return maximum height difference for the stalactite to fall.
     */
    public float getMaxHeightDifference() {
        return maxHeightDifference;
    }
}
