package evrotro.frostbitten.controller;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.List;

import evrotro.frostbitten.hazards.Dragon;
import evrotro.frostbitten.hazards.Stalactite;
import evrotro.frostbitten.objects.BackgroundTile;
import evrotro.frostbitten.objects.CameraRelocatorTile;
import evrotro.frostbitten.objects.Checkpoint;
import evrotro.frostbitten.objects.Fire;
import evrotro.frostbitten.objects.GameObject;
import evrotro.frostbitten.objects.Player;
import evrotro.frostbitten.objects.Scroll;
import evrotro.frostbitten.objects.WorldBorder;
import evrotro.frostbitten.platforms.IcePlatform;
import evrotro.frostbitten.platforms.Key;
import evrotro.frostbitten.platforms.Platform;
import evrotro.frostbitten.platforms.SolidPlatform;

/**
 * Class for handling game physics and
 * contact detections
 */
public class PhysicsController {

    /** The Box2D world */
    private final World world;
    /** Player object*/
    private final Player player;
    /** Did player die flag */
    private boolean didDie;
    /** Platform the player is currently standing on */
    private Platform currPlatform;
    /** List of game objects*/
    private final List<GameObject> gameObjects;
    /** Texture for when ice forming */
    private final Texture iceForming;
    /** Associated key ID for collected key*/
    private int currKey;
    /** Timer for between ice platform spawns */
    private float iceTimer = 0;
    /** Draw scale value */
    private final Vector2 scale;
    /** Class of player */
    private final Class<?> PLAYER_CLASS = Player.class;
    /** Platform fixtures the player is standing on */
    protected ObjectSet<Fixture> sensorFixtures;
    /** Background tile fixtures the player overlaps */
    protected ObjectSet<Fixture> backgroundFixtures;
    /** Reference to the Sound Controller */
    private final SoundController sound;

    /**
     * Constructs a Physics Controller with the following parameters
     *
     * @param world        The Box2D world
     * @param player       The player object
     * @param gameObjects  List of game objects
     * @param iceForming   Ice platform texture
     * @param scale        Draw scaling vector
     */
    public PhysicsController(World world, Player player, List<GameObject> gameObjects, Texture iceForming, Vector2 scale) {
        this.world = world;
        this.player = player;
        this.gameObjects = gameObjects;
        this.iceForming = iceForming;
        this.scale = scale;
        this.sensorFixtures = new ObjectSet<>();
        this.backgroundFixtures = new ObjectSet<>();
        this.sound = SoundController.getInstance();
        currKey = -1;
        setWorldContact();
    }

    /**
     * Establishes the world contact listener
     */
    private void setWorldContact() {
        // Box2D calls these callbacks from inside world.step, so every flag and set touched here
        // changes during update() before the code after the step runs.
        world.setContactListener(new ContactListener() {


            @Override
            public void beginContact(Contact contact) {

                // Avoid using null pointers during reset
                if (player == null) {
                    return;
                }

                // Handle player death and out of bounds
                if (isPlayerContacting(contact, WorldBorder.class) || isPlayerContacting(contact, Dragon.class)) {
                    sound.playUnoverlapped("death");
                    didDie = true;
                } else {
                    // Check if player is touching a platform
                    if (isPlayerContactingPlatform(contact)) {

                        // Find platform the player has landed on
                        GameObject temp = getGameObjectFromOther(contact, PLAYER_CLASS);
                        WorldManifold manifold = contact.getWorldManifold();
                        Vector2 normal = manifold.getNormal();
                        // The platform is kept only for a contact whose normal points mostly
                        // upward (y of at least 0.5), so side or ceiling hits leave currPlatform
                        // unchanged, as do unknown or destroyed bodies.
                        currPlatform = (temp == null || temp.isDestroyed() || !gameObjects.contains(temp) || (normal.y < 0.5))? currPlatform : (Platform) temp;

                        // Check if player is on platform (to prevent getting stuck on walls)
                        if (currPlatform != null && isPlayerOnPlatform()) {
                            player.setGrounded(true);

                            // Check for ground pound contacts
                            if (player.isGroundPound() && canPoundIce()) {

                                // Play sound effect for ice breaking
                                sound.playOverlapped("iceBreak");
                                currPlatform.setToBreak();
                            } else {
                                // Only increase sensors if player is actually on platform
                                sensorFixtures.add((contact.getFixtureA().getUserData().equals(PLAYER_CLASS)) ? contact.getFixtureB() : contact.getFixtureA());
                            }
                        } else {
                            // Not touching platform
                            player.setGrounded(false);
                        }
                    }

                    // Check if player is hit by stalactite
                    GameObject stContact = getGameObjectFromOther(contact, Stalactite.class);
                    // stContact is the object the stalactite touched, not the stalactite; the
                    // checks below branch on what it hit.
                    if (stContact != null) {

                        // Play stalactite crash sound
                        sound.playOverlapped("stalactiteCrack");

                        // Player takes damage
                        if (stContact instanceof Player) {
                            player.applyFrostbite(30.0f);
                        }

                        // Stalactite breaks platforms
                        if (stContact instanceof IcePlatform || stContact instanceof SolidPlatform)  {
                            sound.playOverlapped("iceBreak");
                            ((Platform) stContact).setToBreak();
                        }

                        // Stalactite is destroyed if colliding with anything else
                        GameObject st = getGameObjectFromOther(contact, stContact.getClass());
                        if (st != null) {
                            // Passing into a background or camera tile leaves the stalactite
                            // alive; any other contact destroys it.
                            st.setDestroyed(!(stContact instanceof BackgroundTile) && !(stContact instanceof CameraRelocatorTile));
                        }
                    }

                    // Check if dragon is breaking platforms
                    GameObject drContact = getGameObjectFromOther(contact, Dragon.class);
                    if (drContact != null) {
                        GameObject dr = getGameObjectFromOther(contact, drContact.getClass());
                        if (dr != null) {
                            Vector2 pos = dr.getBodyPosition();
                            // Dragon breaks platforms
                            if (drContact instanceof SolidPlatform || drContact instanceof IcePlatform) {
                                // Only objects at exactly the dragon's body height break, so a
                                // platform brushed from above or below survives. The comparison is
                                // an exact float match.
                                if (pos.y == drContact.getBodyPosition().y) {
                                    sound.playOverlapped("iceBreak");
                                    ((Platform) drContact).setToBreak();
                                }
                            }

                            // Dragon destroys stalactites
                            if (drContact instanceof Stalactite) {
                                if (pos.y == drContact.getBodyPosition().y) {
                                    drContact.setDestroyed(true);
                                }
                            }
                        }
                    }

                    // Check if player gets to end of level
                    if (isPlayerContacting(contact, Scroll.class)) {
                        player.setLevelCompleted(true);
                    }

                    // Check if player is on background tile and can place ice
                    if (isPlayerContacting(contact, BackgroundTile.class)) {
                        BackgroundTile tile = (BackgroundTile) getGameObjectFromOther(contact, PLAYER_CLASS);
                        if (tile != null) {
                            backgroundFixtures.add(contact.getFixtureA().getUserData().equals(PLAYER_CLASS) ? contact.getFixtureB() : contact.getFixtureA());
                            player.setOnBackgroundTile(true);
                        }
                    }

                    // Check if player is in camera relocator tile
                    if (isPlayerContacting(contact, CameraRelocatorTile.class)) {
                        CameraRelocatorTile tile = (CameraRelocatorTile) getGameObjectFromOther(contact, PLAYER_CLASS);
                        if (tile != null && !tile.isActivated()) {
                            tile.activate();
                            player.setCameraRelocator(
                                    new Vector2(tile.getPosition().x + tile.getOffset().x, tile.getPosition().y + tile.getOffset().y),
                                    tile.getPanTime(), tile.getZoom());
                        }
                    }

                    // Check if player is near fire
                    if (isPlayerContacting(contact, Fire.class)) {
                        Fire fire = (Fire) getGameObjectFromOther(contact, PLAYER_CLASS);
                        if (fire != null) {
                            if (!fire.isBurnedOut()) {
                                sound.playUnoverlapped("fire");
                                fire.setBurnOut();
                                player.applyFrostbite(-30.f);
                            }
                        }
                    }

                    // Check if player has checked a checkpoint
                    if (isPlayerContacting(contact, Checkpoint.class)) {
                        Checkpoint checkpoint = (Checkpoint) getGameObjectFromOther(contact, PLAYER_CLASS);
                        if (checkpoint != null) {
                            if (!checkpoint.isActive()) {
                                // The sound plays only when the spawn actually moves, so touching
                                // the checkpoint the player already respawns at stays silent.
                                if (!player.getSpawn().equals(checkpoint.getBodyPosition())) {
                                    sound.playUnoverlapped("checkpoint");
                                }
                                player.setSpawn(checkpoint.getBodyPosition());
                                // Adding the negative of the current frostbite brings it back to
                                // zero.
                                player.applyFrostbite(-1.f * player.getFrostbite());
                                checkpoint.setActive(true);
                            }
                        }
                    }

                    // Check if player has collected key
                    if (isPlayerContacting(contact, Key.class)) {
                        Key key = (Key) getGameObjectFromOther(contact, PLAYER_CLASS);
                        if (key != null) {
                            SoundController.getInstance().playUnoverlapped("key");
                            // currKey is never reset to -1, so the scene controller passes the
                            // same id to the level on every later frame.
                            currKey = key.getId();
                            key.setToBreak();
                        }
                    }
                }

            }

            @Override
            public void endContact(Contact contact) {
                // Detect if player is no longer on platform
                if (isPlayerContactingPlatform(contact)) {
                    // The grounded flag drops only after the last platform fixture leaves, so
                    // walking across a seam between two platforms keeps the player grounded.
                    sensorFixtures.remove(contact.getFixtureA().getUserData().equals(PLAYER_CLASS) ? contact.getFixtureB() : contact.getFixtureA());
                    if (sensorFixtures.isEmpty()) player.setGrounded(false);
                }

                // Detect if player is no longer on any background tile (can't place ice); moving
                // from one tile into the next keeps the player on one
                if (isPlayerContacting(contact, BackgroundTile.class)) {
                    backgroundFixtures.remove(contact.getFixtureA().getUserData().equals(PLAYER_CLASS) ? contact.getFixtureB() : contact.getFixtureA());
                    player.setOnBackgroundTile(!backgroundFixtures.isEmpty());
                }

                // Detect if player has moved out of CameraRelocatorTile
                if (isPlayerContacting(contact, CameraRelocatorTile.class)) {
                    player.resetCameraRelocator();
                    CameraRelocatorTile tile = (CameraRelocatorTile) getGameObjectFromOther(contact, PLAYER_CLASS);
                    if (tile != null) {
                        tile.reset();
                    }
                }
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {

                Fixture fixtureA = contact.getFixtureA();
                Fixture fixtureB = contact.getFixtureB();

                // Fixtures without user data are skipped here, but the helper methods in this
                // listener call equals on user data and would throw on null.
                if (fixtureA.getUserData() == null || fixtureB.getUserData() == null) {
                    return;
                }

                // Disable collisions with the dragon
                if (fixtureA.getUserData().equals(Dragon.class) || fixtureB.getUserData().equals(Dragon.class)) {
                    // Dragon contacts still reach beginContact and endContact; only the physical
                    // response is disabled.
                    contact.setEnabled(false);
                }

                // Set player friction to 0 on side collisions (prevent sticking to walls)
                if (isPlayerContactingPlatform(contact)) {
                    WorldManifold manifold = contact.getWorldManifold();
                    Vector2 normal = manifold.getNormal();
                    // On side collision
                    if (Math.abs(normal.x) > 0.5) {
                        contact.setFriction(0f);
                    }

                }
            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {
            }

            /** Helper method to determine if player is touching instances of the 'other' class */
            private boolean isPlayerContacting(Contact contact, Class<?> other) {
                // User data holds class objects, so identity comparison matches exact classes
                // only; subclasses do not count.
                return contact.getFixtureA().getUserData() == other &&  contact.getFixtureB().getUserData() == PLAYER_CLASS ||
                        contact.getFixtureA().getUserData() == PLAYER_CLASS && contact.getFixtureB().getUserData() == other;
            }

            /** Helper method to determine if player is touching a platform */
            private boolean isPlayerContactingPlatform(Contact contact) {
                if (contact.getFixtureA().getUserData() == PLAYER_CLASS) {
                    return contact.getFixtureB().getUserData() == SolidPlatform.class || contact.getFixtureB().getUserData() == IcePlatform.class;
                }
                else if (contact.getFixtureB().getUserData() == PLAYER_CLASS) {
                    return contact.getFixtureA().getUserData() == SolidPlatform.class || contact.getFixtureA().getUserData() == IcePlatform.class;
                }
                return false;
            }

            /** Helper method to get game object from contacted fixture */
            private GameObject getGameObjectFromOther(Contact contact, Class<?> other) {
                // Returns the object on the opposite side from the fixture tagged with the given
                // class, or null when neither side carries that tag or the body is not in
                // gameObjects.
                if (contact.getFixtureA().getUserData().equals(other)) {
                    return getGameObjectFromBody(contact.getFixtureB().getBody());
                }
                if (contact.getFixtureB().getUserData().equals(other)) {
                    return getGameObjectFromBody(contact.getFixtureA().getBody());
                }
                return null;
            }
        });
    }

    /**
     * Update physics handling
     *
     * @param deltaTime The frame's time difference
     */
    public void update(float deltaTime) {
        if (player == null) {
            return;
        }

        // Handle physics step
        world.step(deltaTime, 6, 2);

        // Update platform timer
        if (iceTimer > 0) {
            // iceTimer is only counted down here and is never set above zero in this class, so the
            // spawn gate in the ice branch always passes.
            iceTimer -= deltaTime;
        }

        // Keep the player's ice state in sync with the current platform
        player.setIsOnIce(currPlatform != null && currPlatform.isFrozen());

        if (player.isGroundPound()) {
            // Player ground pound handling
            if (currPlatform != null) {
                // The pound breaks the platform only while the player stands on it. Otherwise the
                // pound ends as soon as the player is grounded again.
                if (canPoundIce() && isPlayerOnPlatform()) {
                    currPlatform.setToBreak();
                    currPlatform.meltAndBreak();
                } else {
                    player.setGrounded(isPlayerOnPlatform());
                    if (player.isGrounded()) {
                        player.setGroundPound(false);
                    }
                }
            }
        } else if (player.didIce()) {
            // Handle ice placement above platform
            if (currPlatform != null && currPlatform.canBeFrozen() && isPlayerOnPlatform()) {
                currPlatform.freezePlatform();
                // Apply passive frostbite from ice
                player.applyFrostbite(5.f);
                // Inform player that it is now on ice
                player.setIsOnIce(true);
                player.playIceSound();
            } else if (player.isOnBackgroundTile() && iceTimer <= 0) {
                // Place ice platform
                Vector2 pos = player.getBodyPosition();

                // Round position
                pos.x = Math.round(pos.x * 2.f) / 2.f;
                pos.y = Math.round(pos.y * 2.f) / 2.f - .5f;

                // Checked again on the snapped position so two ice platforms are never placed on
                // the same grid cell.
                if (canPlaceIce(pos)) {
                    IcePlatform platform = new IcePlatform(world, iceForming, pos, 0.f);
                    gameObjects.add(platform);
                    // Apply passive frostbite from ice
                    player.setGrounded(true);
                    player.setIsOnIce(true);
                    player.applyFrostbite(5.f);
                    player.playIceSound();
                }
            }
        }
    }

    /**
     * Get game object from Box2D body instance
     *
     * @param body The given body to identify
     *
     * @return The game object associated with given body
     */
    private GameObject getGameObjectFromBody(Body body) {
        for (GameObject obj : gameObjects) {
            // A linear scan that compares by body identity; it runs for each lookup in every
            // contact callback.
            if (obj.getBody() == body) return obj;
        }
        return null;
    }

    /**
     * Returns whether the player died
     *
     * @return True if player died, false otherwise
     */
    public boolean didDie() {
        return didDie;
    }

    /**
     * Returns if the tile at given position is empty of other platforms
     *
     * @param pos The position vector
     *
     * @return True if there isn't a platform at the position, false otherwise
     */
    public boolean canPlaceIce(Vector2 pos) {
        if (player.isOnBackgroundTile()) {
            boolean isValidTile = false;
            // Iff player is on a background tile, then check that tile position equals given position
            for (GameObject obj : gameObjects) {
                if (obj instanceof Platform) {
                    Vector2 temp = obj.getBodyPosition();
                    // Exact float equality works here because placed ice is snapped to the same
                    // half-unit grid the platforms use.
                    if (temp.x == pos.x && temp.y == pos.y) {
                        return false;
                    }
                }
                if (obj instanceof BackgroundTile) {
                    Vector2 temp = obj.getBodyPosition();
                    // The tile has to sit half a unit above the ice position, which undoes the
                    // downward shift applied when the position was snapped.
                    if (temp.x == pos.x && temp.y == pos.y + 0.5f) {
                        isValidTile = true;
                    }
                }
            }
            return isValidTile;
        } else {
            // Iff player isn't on a background tile, then check that no platform is where trying to place ice
            for (GameObject obj : gameObjects) {
                if (obj instanceof Platform) {
                    Vector2 temp = obj.getBodyPosition();
                    if (temp.x == pos.x && temp.y == pos.y) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Returns whether the player can pound the current platform
     *
     * @return True if can pound, false otherwise
     */
    public boolean canPoundIce() {
        // currPlatform must be non-null before this is called. The pound speed is compared by its
        // absolute value, so a downward negative speed still counts.
        return currPlatform.isFrozen() &&
                currPlatform.isBreakable() &&
                Math.abs(player.getMinPoundSpeed()) >= currPlatform.getMinSpeed();
    }

    /**
     * Returns if the player is on current platform within the specified range values
     *
     * @return True if player is on platform, false otherwise
     */
    public boolean isPlayerOnPlatform() {
        // Subtracts on the player's position vector, so it assumes getBodyPosition returns a fresh
        // copy.
        Vector2 dp = player.getBodyPosition().sub(currPlatform.getBodyPosition());
        // Tolerance is a hundredth of the draw scale; the player has to be level with or above the
        // platform center, never below it.
        return Math.abs(dp.x) <= scale.x / 100 && dp.y >= 0 && dp.y <= scale.y / 100;
    }

    /**
     * Gets the current respective key
     *
     * @return Current respective ID value of key, -1 if none
     */
    public int getCurrKey() {
        return currKey;
    }
}
