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

import evrotro.frostbitten.objects.Egg;
import evrotro.frostbitten.objects.GameObject;

/**
 * Represents a dragon hazard object in the game. Manages dragon behavior, patrolling, and egg mechanics.
 *
 * Extends GameObject to utilize physics and rendering capabilities.
 */
public class Dragon extends GameObject {

    /** Animation of the dragon */
    private final Animation<TextureRegion> anim;

    /** Elapsed animation time */
    float stateTime;

    /** X-coordinate of the origin of the patrol region */
    private final float eggX;

    /** Y-coordinate of the origin of the patrol region */
    private final float eggY;

    /** Max X distance allowed for the dragon to memorize its target's position */
    private final float patrolX;

    /** Max Y distance allowed for the dragon to memorize its target's position */
    private final float patrolY;

    /** The dragon's target position to fly to */
    private Vector2 target;

    /** The period that the dragon must wait until shooting again */
    private float currentTimer;

    /** The cooldown period of the dragon */
    private final float cooldown;

    /** The egg object of the dragon */
    private final Egg egg;

    /** The exclamation mark animation */
    private final Animation<TextureRegion> exclamationAnim;

    /** The encoded x-scale of the dragon for flipping */
    private float direction;

    /**
     * Creates a new dragon object with the given parameters.
     * @param world The Box2D world to create the dragon in
     * @param dragonTexture The texture for the dragon
     * @param egg The dragon's egg
     * @param exclamationTexture The texture for the exclamation mark
     * @param x The x-origin of the patrol region
     * @param y The y-origin of the patrol region
     * @param patrolX The patrol x distance
     * @param patrolY The patrol y distance
     * @param cooldown The cooldown time between attacks
     */
    public Dragon(World world,
                  Texture dragonTexture,
                  Egg egg,
                  Texture exclamationTexture,
                  float x,
                  float y,
                  float patrolX,
                  float patrolY,
                  float cooldown) {
        // Parent class owns body and scale. The body is created after super returns, so nothing in
        // the parent constructor can rely on it.
        super(world);

        // dragon's texture
        anim = new Animation<>(0.1f, parseTextureAnimation(dragonTexture, 7, 1, 7));
        this.egg = egg;
        // exclamation mark
        exclamationAnim = new Animation<>(0.5f, parseTextureAnimation(exclamationTexture, 4, 1, 4));

        // patrol points
        eggX = x;
        eggY = y;
        this.patrolX = patrolX;
        this.patrolY = patrolY;

        // dragon direction
        direction = 1;

        // dragon cooldown time
        this.cooldown = cooldown;
        // Starts fully on cooldown, so the first attack comes only after one full cooldown of
        // update ticks while attacking. Because update runs only while a target is set, the timer
        // is also consumed during attacks.
        this.currentTimer = cooldown;

        // init body
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bodyDef);

        // Zero gravity keeps the dragon on a straight horizontal pass at the velocity given in
        // setTarget.
        body.setGravityScale(0);

        // shape of object
        PolygonShape shape = new PolygonShape();
        // Box half-extents use scale divided by 100 and 200, so the hitbox is half as tall as it
        // is wide relative to the sprite scale.
        shape.setAsBox(scale.x / 100, scale.y / 200);

        // fixture object
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(getClass());

        shape.dispose();
    }

    /**
     * Updates the dragon's state for the current frame.
     * Handles target tracking and position updates.
     *
     * @param deltaTime Time elapsed since last update
     */
    @Override
    public void update(float deltaTime) {
        // count down the cooldown timer
        currentTimer -= deltaTime;

        // update position, only if dragon is attacking
        if (target == null) {
            // When idle, the body is parked far off-level, on the side given by direction, so it
            // cannot collide with anything.
            body.setTransform(direction * -1000, -100, 0);
        } else {
            // Snaps the height to the nearest 0.5 world unit and keeps x from the physics
            // velocity. For example, a target y of 3.3 becomes round(6.6)/2 = 3.5.
            body.setTransform(body.getPosition().x, Math.round(target.y * 2) / 2.0f, 0);
        }
    }

    /**
     * Draws the dragon's body when the dragon is attacking.
     *
     * @param batch SpriteBatch for drawing
     */
    @Override
    public void render(SpriteBatch batch) {
        if (target == null) {
            return;
        }

        stateTime += Gdx.graphics.getDeltaTime();
        // scale dragon
        // A copy is made so flipping does not change the shared animation frame for later calls.
        TextureRegion frame = new TextureRegion(anim.getKeyFrame(stateTime, true));
        if (direction < 0) {
            frame.flip(true, false);
        }

        Vector2 pos = getPosition();
        batch.draw(frame, pos.x, pos.y - 25, scale.x * 2.5f, scale.y * 1.25f);
    }

    /**
     * Gets the dragon's target position.
     * @return The dragon's target position
     */
    public Vector2 getTarget() {
        return target;
    }

    /**
     * Gets the object's name.
     * @return "Dragon"
     */
    @Override
    public String getName() {
        return "Dragon";
    }

    /**
     * Set the target position to fly to.
     * @param tg The dragon's target position to fly to
     */
    public void setTarget(Vector2 tg) {
        // Ignored while the cooldown is still running, so a caller cannot assume the target was
        // set.
        if (currentTimer > 0) {
            return;
        }

        // This rounds the y of the given vector, which becomes the target, to the nearest 0.5.
        tg.y = Math.round(tg.y * 2) / 2.0f;
        target = tg;
        // Spawns 15 units behind the target on the current side and flies toward it at 9 units per
        // second. Direction is then flipped, so the next pass comes from the other side.
        body.setTransform(target.x - direction * 15, target.y, 0);
        body.setLinearVelocity(direction * 9, 0);
        direction *= -1;
    }

    /** Sets the target of the dragon to null. */
    public void finish() {
        target = null;
        // Resets the cooldown, so setTarget is refused until cooldown seconds of update time have
        // passed.
        currentTimer = cooldown;
    }

    /** Get the x-origin of the egg's patrol region */
    public float getEggX() {
        return eggX;
    }

    /** Get the y-origin of the egg's patrol region */
    public float getEggY() {
        return eggY;
    }

    /** Get the horizontal size of the egg's patrol region */
    public float getPatrolX() {
        return patrolX;
    }

    /** Get the vertical size of the egg's patrol region */
    public float getPatrolY() {
        return patrolY;
    }

    /** Get the direction of the dragon */
    public float getDirection() {
        return direction;
    }

    /**
     * Update the egg based on whether the player is in range.
     * @param inRange whether the player is in the patrol region
     */
    public void updateEgg(boolean inRange) {
        egg.setInRange(inRange);
    }

    /**
     * Renders an exclamation mark when the dragon targets the frostbitten.
     * @param batch SpriteBatch to render with
     * @param position The position to render the warning at
     */
    public void renderWarning(SpriteBatch batch, Vector2 position) {
        // reset timer
        if (target == null || direction * (getPosition().x - position.x) < 600) {
            stateTime = 0;
            return;
        }

        // change target
        target.y = Math.round(position.y * 2) / 200.0f;
        // scale exclamation mark

        stateTime += Gdx.graphics.getDeltaTime();
        TextureRegion frame = exclamationAnim.getKeyFrame(stateTime, true);

        // Draws 600 units to the left or 580 units to the right of the position, depending on
        // which side the dragon is coming from.
        batch.draw(frame, direction == -1 ? position.x - 600 : position.x + 580, position.y - 25, scale.x, scale.y * 1.25f);
    }
}
