package evrotro.frostbitten.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import evrotro.frostbitten.TextureManager;
import evrotro.frostbitten.controller.InputController;
import evrotro.frostbitten.controller.SoundController;

/**
 * Model class representing a player in the game
 */
public class Player extends GameObject {
    /**
     * Represents the animation state of the player for FSM logic.
     */
    private enum AnimState {
        IDLE,
        WALK,
        JUMP_INIT,
        JUMP_WAIT,
        JUMP_APEX,
        JUMP_FALL,
        JUMP_LAND,
        ICE_CAST,
        GROUND_POUND
    }

    /**
     * Current animation state of the player.
     */
    private AnimState animState = AnimState.IDLE;

    /**
     * Timer used to track how long the player is in the current animation state.
     */
    private float animStateTimer = 0f;

    /**
     * Duration of each frame in animations
     */
    private static final float FRAME_DURATION = 0.075f;

    private boolean groundPoundFromJump = false;

    /**
     * Whether the player did the 'ice' action on the current update cycle.
     */
    private boolean icePressed;

    /**
     * Whether the player is currently jumping.
     */
    private boolean isJumping;

    /**
     * Time spent off the ground, used to allow a short late jump.
     */
    private float coyoteJumpTimer;

    /**
     * Whether the player is currently on ice.
     */
    private boolean isOnIce;

    /**
     * Whether the player is currently grounded.
     */
    private boolean grounded;

    /**
     * Current horizontal direction of the player.
     */
    private float movement;

    /**
     * Whether the player is currently on a background tile.
     */
    private boolean onBackgroundTile;

    /**
     * Whether the player is currently performing a fast ground pound.
     */
    private boolean isGroundPound;

    /**
     * Whether the player has completed the current level.
     */
    private boolean levelCompleted;

    /**
     * Whether the player is facing right (true) or left (false).
     */
    private boolean facingRight = true;

    /**
     * Whether the player is currently on a camera relocator tile.
     */
    private boolean onCameraRelocator;

    /**
     * The position to relocate the camera to when on a camera relocator tile.
     */
    private Vector2 relocationPosition;

    /**
     * Duration for the camera to pan during relocation.
     */
    private float panTime;

    /**
     * Zoom level for camera relocation.
     */
    private float zoom;

    /**
     * Rate at which frostbite increases over time.
     */
    private static final float FROSTBITE_GAIN = 5f;

    /**
     * Current frostbite level.
     */
    private float frostbite;

    /**
     * Current maximum ground pound speed.
     */
    private float currMaxPoundSpeed;

    /**
     * Input controller for handling player input.
     */
    private final InputController input;

    /**
     * Sound controller for handling audio effects.
     */
    private final SoundController sound;

    /**
     * Spawn position of the player.
     */
    private Vector2 spawn;

    /**
     * Player sprites
     */
    private final Animation<TextureRegion> walk1, walk2, walk3, jump1,
            jump2, jump3, ice1, ice2, ice3, gp1, gp2, gp3, idle1, idle2, idle3;

    private boolean playIceCastAnim;

    private float iceCastAnimTimer;

    private static final float ICE_CAST_ANIM_DURATION = 0.5f;

    private Animation<TextureRegion> currAnim;

    float stateTime = 0.0f;


    /**
     * The constants entry "player" must list 15 texture keys in order: walk 0–2, jump 3–5, ice
     * 6–8, ground pound 9–11 and idle 12–14, one per frostbite tier.
     */
    public Player(World world, float x, float y, TextureManager manager, JsonValue constants) {
        super(world);
        input = InputController.getInstance();
        sound = SoundController.getInstance();
        walk1 = new Animation<>(FRAME_DURATION,
                parseTextureAnimation(manager.get(constants.get("player").get(0).asString()), 5, 1, 5));
        walk2 = new Animation<>(FRAME_DURATION,
                parseTextureAnimation(manager.get(constants.get("player").get(1).asString()), 5, 1, 5));
        walk3 = new Animation<>(FRAME_DURATION,
                parseTextureAnimation(manager.get(constants.get("player").get(2).asString()), 5, 1, 5));

        jump1 = new Animation<>(FRAME_DURATION,
                getRelevantRegions(manager.get(constants.get("player").get(3).asString()), 8, 2, 10, 1, 9));
        jump2 = new Animation<>(FRAME_DURATION,
                getRelevantRegions(manager.get(constants.get("player").get(4).asString()), 8, 2, 10, 1, 9));
        jump3 = new Animation<>(FRAME_DURATION,
                getRelevantRegions(manager.get(constants.get("player").get(5).asString()), 8, 2, 10, 1, 9));

        ice1 = new Animation<>(FRAME_DURATION,
                getRelevantRegions(manager.get(constants.get("player").get(6).asString()), 7, 1, 7, 1, 5));
        ice2 = new Animation<>(FRAME_DURATION,
                getRelevantRegions(manager.get(constants.get("player").get(7).asString()), 7, 1, 7, 1, 5));
        ice3 = new Animation<>(FRAME_DURATION,
                getRelevantRegions(manager.get(constants.get("player").get(8).asString()), 7, 1, 7, 1, 5));

        gp1 = new Animation<>(FRAME_DURATION,
                parseTextureAnimation(manager.get(constants.get("player").get(9).asString()), 8, 2, 9));
        gp2 = new Animation<>(FRAME_DURATION,
                parseTextureAnimation(manager.get(constants.get("player").get(10).asString()), 8, 2, 9));
        gp3 = new Animation<>(FRAME_DURATION,
                parseTextureAnimation(manager.get(constants.get("player").get(11).asString()), 8, 2, 9));

        idle1 = new Animation<>(.15f,
                parseTextureAnimation(manager.get(constants.get("player").get(12).asString()), 3, 1, 3));
        idle2 = new Animation<>(.15f,
                parseTextureAnimation(manager.get(constants.get("player").get(13).asString()), 3, 1, 3));
        idle3 = new Animation<>(.15f,
                parseTextureAnimation(manager.get(constants.get("player").get(14).asString()), 3, 1, 3));

        currAnim = idle1;

        createPhysicsBody(world, x, y);
        spawn = new Vector2(x, y);
        frostbite = 0;
    }

    /**
     * Gets the current frostbite level of the player.
     *
     * @return the current frostbite level
     */
    public float getFrostbite() {
        return frostbite;
    }

    /**
     * Applies new frostbite to the player.
     *
     * @param amount the frostbite to add; a negative amount removes frostbite
     */
    public void applyFrostbite(float amount) {
        // Frostbite never drops below 0, but it has no upper bound.
        frostbite = Math.max(0, frostbite + amount);
    }

    /**
     * Applies passive frostbite gain to the player.
     *
     * @param deltaTime the time elapsed since the last frame
     */
    public void applyPassiveFrostbite(float deltaTime) {
        // With gain 5 and factor 0.2, frostbite rises by 1 per second. At 35 it switches to the
        // second sprite tier and at 75 to the third.
        applyFrostbite(FROSTBITE_GAIN * deltaTime * 0.2f);
    }

    /**
     * Returns the appropriate walk animation based on frostbite level.
      */
    private Animation<TextureRegion> getWalkAnimation() {
        if (frostbite < 35) return walk1;
        else if (frostbite < 75) return walk2;
        else return walk3;
    }

    /**
     * Returns the appropriate jump animation based on frostbite level.
     */
    private Animation<TextureRegion> getJumpAnimation() {
        if (frostbite < 35) return jump1;
        else if (frostbite < 75) return jump2;
        else return jump3;
    }

    /**
     * Returns the appropriate ice animation based on frostbite level.
      */
    private Animation<TextureRegion> getIceAnimation() {
        if (frostbite < 35) return ice1;
        else if (frostbite < 75) return ice2;
        else return ice3;
    }

    /**
     * Returns the appropriate idle animation based on frostbite level.
     */
    private Animation<TextureRegion> getIdleAnimation() {
        if (frostbite < 35) return idle1;
        else if (frostbite < 75) return idle2;
        else return idle3;
    }

    /**
     * Returns the appropriate ground pound animation based on frostbite level.
      */
    private Animation<TextureRegion> getGroundPoundAnimation() {
        if (frostbite < 35) return gp1;
        else if (frostbite < 75) return gp2;
        else return gp3;
    }

    /**
     * Creates the physics body for the player.
     *
     * @param world the `World` in which the player should be created
     * @param x     the x-coordinate of the player's starting position
     * @param y     the y-coordinate of the player's starting position
     */
    private void createPhysicsBody(World world, float x, float y) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(x, y);

        body = world.createBody(bodyDef);

        CircleShape shape = new CircleShape();
        // The body is a 0.2-radius circle with zero restitution and high friction, so the player
        // does not bounce. The angular damping keeps rolling from building up.
        shape.setRadius(.2f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 5.0f;
        fixtureDef.friction = 1.0f;
        fixtureDef.restitution = 0.0f;
        body.setAngularDamping(10f);
        Fixture fixture = body.createFixture(fixtureDef);
        // The fixture's user data is the class object, which contact code can compare to tell
        // which fixture belongs to the player.
        fixture.setUserData(this.getClass());

        shape.dispose();
    }

    /**
     * Updates the player's state based on input and current conditions.
     *
     * @param deltaTime the time elapsed since the last frame
     */
    @Override
    public void update(float deltaTime) {
        applyPassiveFrostbite(deltaTime);
        input.sync();
        setMovement(input.getHorizontal());
        // A jump needs no ground pound in progress, no jump already running, and either ground
        // contact or at most 0.15 s spent airborne (coyote time). Keeping the current horizontal
        // velocity preserves momentum; ice raises the launch speed from 3.75 to 5.625.
        if (input.didJump() && !isGroundPound && !isJumping && (grounded || coyoteJumpTimer <= 0.15f)) {
            isJumping = true;
            grounded = false;
            body.setLinearVelocity(body.getLinearVelocity().x, 3.75f * (isOnIce ? 1.5f : 1f));
            animState = AnimState.JUMP_INIT;
            animStateTimer = 0f;
            sound.playUnoverlapped("jump");
        }
        if (!grounded) {
            coyoteJumpTimer += deltaTime;
        } else {
            coyoteJumpTimer = 0;
        }

        if (!grounded && (isGroundPound || input.didGroundPound())) {
            if (!isGroundPound) {
                animState = AnimState.GROUND_POUND;
                animStateTimer = 0f;
                sound.playUnoverlapped("groundPound");
                // This runs only inside the !grounded branch, so the flag is always true here;
                // render uses it to skip the first two wind-up frames of the pound animation.
                groundPoundFromJump = !grounded;
            }
            isGroundPound = true;
            // Downward velocity is negative, so Math.min keeps the fastest fall reached so far. It
            // starts from 0 after any reset, so the stored value never goes above 0.
            currMaxPoundSpeed = Math.min(currMaxPoundSpeed, getVelocity().y);
        } else {
            isGroundPound = false;
            // Reset to 0 so the next pound tracks its own peak speed instead of an earlier one.
            currMaxPoundSpeed = 0;
        }

        icePressed = input.didIce();
        if (icePressed && !isJumping && !isGroundPound) {
            // A press starts the animation, which then plays until its timer, started at 0.1 s,
            // reaches ICE_CAST_ANIM_DURATION (0.5 s) whether or not the input stays held; holding
            // it starts the next one.
            if (!playIceCastAnim) iceCastAnimTimer = 0.1f;
            playIceCastAnim = true;
        } else if (isJumping || isGroundPound) {
            playIceCastAnim = false;
        }

        if (playIceCastAnim) {
            iceCastAnimTimer += deltaTime;

            if (iceCastAnimTimer >= ICE_CAST_ANIM_DURATION) {
                playIceCastAnim = false;
            }
        }

        // The FSM runs before applyForce so animation transitions see this frame's jump and pound
        // flags before velocities are overwritten.
        updateAnimationFSM(deltaTime);
        applyForce();

    }

    private void updateAnimationFSM(float deltaTime) {
        animStateTimer += deltaTime;

        // Force animation overrides
        if (animState == AnimState.GROUND_POUND) {
            currAnim = getGroundPoundAnimation();
            if (grounded) {
                animState = AnimState.JUMP_LAND;
                animStateTimer = 0f;
                isGroundPound = false;
            }
            return;
        }

        // All jump sub-states share one sheet chosen by frostbite tier, and render picks the frame
        // index for each sub-state.
        Animation<TextureRegion> jumpAnim = getJumpAnimation();

        switch (animState) {
            case IDLE:
                currAnim = getIdleAnimation();
                break;
            case WALK:
                currAnim = getWalkAnimation();
                break;
            case JUMP_INIT:
                currAnim = jumpAnim;
                // Six frames of take-off (0.45 s) play before holding the rising pose in
                // JUMP_WAIT.
                if (animStateTimer >= FRAME_DURATION * 6) {
                    animState = AnimState.JUMP_WAIT;
                    animStateTimer = 0f;
                }
                break;

            case JUMP_WAIT:
                currAnim = jumpAnim;
                // The apex is detected by vertical velocity, not by time, so the wait lasts as
                // long as the body keeps rising.
                if (body.getLinearVelocity().y <= 0f) {
                    animState = AnimState.JUMP_APEX;
                    animStateTimer = 0f;
                }
                break;

            case JUMP_APEX:
                currAnim = jumpAnim;
                if (animStateTimer >= FRAME_DURATION) {
                    animState = AnimState.JUMP_FALL;
                    animStateTimer = 0f;
                }
                break;

            case JUMP_FALL:
                currAnim = jumpAnim;
                if (grounded) {
                    animState = AnimState.JUMP_LAND;
                    animStateTimer = 0f;
                }
                break;

            case JUMP_LAND:
                currAnim = jumpAnim;
                if (animStateTimer >= FRAME_DURATION * 2) {
                    // The 0.1 dead zone keeps tiny analog input from counting as walking.
                    animState = Math.abs(movement) > 0.1f ? AnimState.WALK : AnimState.IDLE;
                    animStateTimer = 0f;
                    // isJumping is cleared only after the landing frames finish, so a new jump
                    // cannot start mid-landing unless setGrounded clears it first.
                    isJumping = false;
                }
                break;

            case ICE_CAST:
                currAnim = getIceAnimation();
                break;
            default:
                break;
        }
    }


    /**
     * Renders the player using the provided `SpriteBatch`
     *
     * @param batch the `SpriteBatch` used for rendering
     */
    @Override
    public void render(SpriteBatch batch) {

        // The ice animation replaces whatever the FSM chose, but the frame index still comes from
        // the current animState below.
        if (playIceCastAnim) {
            currAnim = getIceAnimation();
        }
        stateTime += Gdx.graphics.getDeltaTime();

        TextureRegion frame;

        // The jump states select fixed key frames from the 10-frame jump sheet: take-off plays
        // frames 0–5 over time, the rise holds frame 5, the apex frame 6, the fall frames 7–8 and
        // the landing frames 9–10. Indices above the last frame clamp to it because looping is
        // off.
        if (animState == AnimState.JUMP_INIT) {
            frame = currAnim.getKeyFrame(animStateTimer, false);
        } else if (animState == AnimState.JUMP_WAIT) {
            frame = currAnim.getKeyFrame(FRAME_DURATION * 5, false);
        } else if (animState == AnimState.JUMP_APEX) {
            frame = currAnim.getKeyFrame(FRAME_DURATION * 6, false);
        } else if (animState == AnimState.JUMP_FALL) {
            if (animStateTimer < FRAME_DURATION) {
                frame = currAnim.getKeyFrame(FRAME_DURATION * 7, false);
            } else {
                frame = currAnim.getKeyFrame(FRAME_DURATION * 8, false);
            }
        } else if (animState == AnimState.JUMP_LAND) {
            if (animStateTimer < FRAME_DURATION) {
                frame = currAnim.getKeyFrame(FRAME_DURATION * 9, false);
            } else {
                frame = currAnim.getKeyFrame(FRAME_DURATION * 10, false);
            }
        } else if (animState == AnimState.GROUND_POUND) {
            float adjustedTime = animStateTimer;

            if (groundPoundFromJump) {
                // A pound started in mid-air skips the first two wind-up frames, adding 0.15 s.
                adjustedTime += 2 * FRAME_DURATION; // skip ahead 2 frames
            }
            // After eight frames (0.6 s) the final pound frame is held until landing.
            if (adjustedTime < FRAME_DURATION * 8) {
                frame = currAnim.getKeyFrame(adjustedTime, false);
            } else {
                frame = currAnim.getKeyFrame(FRAME_DURATION * 8, false);
            }
        } else {
            // Idle and walk loop on stateTime, which is never reset, so switching between them
            // does not restart the cycle.
            frame = currAnim.getKeyFrame(stateTime, true);
        }

        // A copy is flipped so the shared region stored in the Animation is never mirrored
        // permanently.
        TextureRegion currentFrame = new TextureRegion(frame);

        if (!facingRight) {
            currentFrame.flip(true, false);
        }

        Vector2 position = getPosition();
        // The sprite is centred on the body position, scale.x by scale.y in size, with its origin
        // at the centre.
        batch.draw(currentFrame, position.x - scale.x / 2, position.y - scale.y / 2,
                scale.x / 2, scale.y / 2,
                scale.x, scale.y, 1.0f, 1.0f, 0.0f
        );
    }

    /**
     * Sets whether the player is grounded.
     *
     * @param val whether the player is grounded
     */
    public void setGrounded(boolean val) {
        grounded = val;
        if (grounded) {
            isJumping = false;
            if (animState == AnimState.JUMP_FALL) {
                animState = AnimState.JUMP_LAND;
                animStateTimer = 0f;
            } else if (animState == AnimState.JUMP_LAND && animStateTimer > FRAME_DURATION * 2) {
                if (movement != 0) {
                    animState = AnimState.WALK;
                } else {
                    animState = AnimState.IDLE;
                }
                animStateTimer = 0f;
            }
        }
    }

    /**
     * Sets whether the player is on ice.
     *
     * @param value whether the player is on ice
     */
    public void setIsOnIce(boolean value) {
        isOnIce = value;
    }

    /**
     * Sets whether the player is on a background tile.
     *
     * @param value whether the player is on a background tile
     */
    public void setOnBackgroundTile(boolean value) {
        onBackgroundTile = value;
    }

    /**
     * Sets the player to be on a camera relocator tile.
     *
     * @param position  the position to relocate the camera to
     * @param panTime   the time to pan the camera
     * @param zoom      the new camera zoom level
     */
    public void setCameraRelocator(Vector2 position, float panTime, float zoom) {
        onCameraRelocator = true;
        this.relocationPosition = position;
        this.panTime = panTime;
        this.zoom = zoom;
    }

    /**
     * Resets the camera relocator state for the player.
     */
    public void resetCameraRelocator() {
        onCameraRelocator = false;
    }

    /**
     * Plays cast sound effect.
     */
    public void playIceSound() {
        sound.playUnoverlapped("icing");
    }

    /**
     * Whether the player is currently on a camera relocator tile.
     */
    public boolean getOnCameraRelocator() {
        return onCameraRelocator;
    }

    /**
     * Gets the position to relocate the camera to when on a camera relocator tile.
     *
     */
    public Vector2 getRelocationPosition() {
        return relocationPosition;
    }

    /**
     * Gets the time to pan the camera.
     *
     */
    public float getPanTime() {
        return panTime;
    }

    /**
     * Gets the camera zoom level for the player's current position.
     *
     */
    public float getZoom() {
        return zoom;
    }

    /**
     * Sets whether the player has completed the level.
     *
     * @param value whether the player has completed the level
     */
    public void setLevelCompleted(boolean value) {
        levelCompleted = value;
    }

    /**
     * Sets the player's spawn position.
     *
     * @param value the spawn position to set
     */
    public void setSpawn(Vector2 value) {
        spawn = value;
    }

    /**
     * Sets the movement value for the player.
     *
     * @param value the movement value, where negative values indicate movement to the left
     *              and positive values indicate movement to the right
     */
    public void setMovement(float value) {
        movement = value;
        if (movement < 0) {
            facingRight = false;
        } else if (movement > 0) {
            facingRight = true;
        }
        // Movement input may switch only between IDLE and WALK; jump and pound states keep control
        // of their own transitions.
        if (!(animState == AnimState.JUMP_INIT ||
                animState == AnimState.JUMP_WAIT ||
                animState == AnimState.JUMP_APEX ||
                animState == AnimState.JUMP_FALL ||
                animState == AnimState.JUMP_LAND ||
                animState == AnimState.GROUND_POUND)) {
            // ICE_CAST is also overwritten here, because it is not in the excluded list.
            animState = Math.abs(movement) > 0.1f ? AnimState.WALK : AnimState.IDLE;
        }
    }

    /**
     * Sets whether the player is currently performing a fast ground pound.
     *
     * @param value whether the player is currently performing a fast ground pound
     */
    public void setGroundPound(boolean value) {
        isGroundPound = value;
        if (isGroundPound) {
            // The push is a single force applied once per call, not a continuous one.
            body.applyForceToCenter(0, -15, true);
        }
    }

    /**
     * Returns whether the player did the 'ice' action on the current update cycle.
     *
     */
    public boolean didIce() {
        return icePressed;
    }

    /**
     * Whether the player is currently grounded.
     *
     */
    public boolean isGrounded() {
        return grounded;
    }

    /**
     * Whether the player is currently on a background tile.
     *
     */
    public boolean isOnBackgroundTile() {
        return onBackgroundTile;
    }

    /**
     * Whether the player is currently performing a fast ground pound.
     *
     */
    public boolean isGroundPound() {
        return isGroundPound;
    }

    /**
     * Whether the player has completed the current level.
     *
     */
    public boolean isLevelCompleted() {
        return levelCompleted;
    }

    /**
     * Current minimum speed (i.e. maximum ground pound speed) achieved on the current cycle.
     *
     */

    public float getMinPoundSpeed() {
        return currMaxPoundSpeed;
    }

    /**
     * Player's spawn position.
     *
     */

    public Vector2 getSpawn() {
        return spawn;
    }

    /**
     * Applies a force to the player's physics body based on the current movement direction.
     */
    public void applyForce() {
        if (body == null) {
            return;
        }

        if (isGroundPound) {
            // During a pound, horizontal velocity is zeroed and the fall speed is multiplied by
            // 1.1 each call, starting from the fastest recorded speed. Example: -2 becomes -2.2,
            // then -2.42 on the next frame if the recorded minimum follows.
            body.setLinearVelocity(0, Math.min(currMaxPoundSpeed, body.getLinearVelocity().y) * 1.1f);
        } else {
            Vector2 vel = body.getLinearVelocity();
            // The force is 5 per unit of input, or 8.75 on ice.
            body.applyForceToCenter(movement * 5 * (isOnIce ? 1.75f : 1f), 0, true);
            // The horizontal speed is clamped to magnitude 4 using the velocity read before the
            // force was applied this step, and the sign is kept.
            body.setLinearVelocity(Math.min(Math.abs(vel.x), 4) * Math.signum(vel.x), vel.y);

            // This re-applies the launch velocity if the jump flag is set while contact still
            // reads grounded, and then clears grounded so the launch is not repeated.
            if (isJumping && grounded) {
                body.setLinearVelocity(vel.x, 3.75f * (isOnIce ? 1.5f : 1f));
                grounded = false;
            }
        }
    }

    /**
     * Disposes of the player's resources.
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Returns the name of the player object.
     *
     */
    @Override
    public String getName() {
        return "Player";
    }

    /**
     * Returns whether the player paused the game on the current update cycle.
     *
     */
    public boolean didPause() {
        return input.didPause();
    }

    /**
     * Returns whether the player did the reset action on the current update cycle.
     *
     */
    public boolean didReset() {
        return input.didReset();
    }

    /**
     * Returns whether the player moved to the next screen on the current update cycle.
     *
     */
    public boolean didAdvance() {
        return input.didAdvance();
    }

    /**
     * Returns whether the player moved to the previous screen on the current update cycle.
     *
     */
    public boolean didReturn() {
        return input.didReturn();
    }

}
