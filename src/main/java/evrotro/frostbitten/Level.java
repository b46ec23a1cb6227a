package evrotro.frostbitten;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

import java.util.ArrayList;
import java.util.List;

import evrotro.frostbitten.controller.InputController;
import evrotro.frostbitten.hazards.Dragon;
import evrotro.frostbitten.hazards.DragonController;
import evrotro.frostbitten.hazards.HazardController;
import evrotro.frostbitten.hazards.Stalactite;
import evrotro.frostbitten.hazards.StalactiteController;
import evrotro.frostbitten.objects.BackgroundTile;
import evrotro.frostbitten.objects.CameraRelocatorTile;
import evrotro.frostbitten.objects.Checkpoint;
import evrotro.frostbitten.objects.Fire;
import evrotro.frostbitten.objects.ForegroundObject;
import evrotro.frostbitten.objects.GameObject;
import evrotro.frostbitten.objects.Player;
import evrotro.frostbitten.objects.Scroll;
import evrotro.frostbitten.objects.WorldBorder;
import evrotro.frostbitten.platforms.Door;
import evrotro.frostbitten.platforms.IcePlatform;
import evrotro.frostbitten.platforms.Key;
import evrotro.frostbitten.platforms.Platform;
import evrotro.frostbitten.platforms.SolidPlatform;

/**
 * Represents a game level
 */
public class Level implements ScreenListener {
    /** The Box2d world */
    protected World world;
    /** Game objects */
    protected List<GameObject> gameObjects;
    /** Debug camera for Box2D rendering */
    private OrthographicCamera debugCam;
    /** Debug renderer for Box2D world */
    private Box2DDebugRenderer debugRenderer;
    /** List of hazard controllers */
    protected List<HazardController> hazardControllers;
    /** List of background tiles */
    protected List<GameObject> backgroundTiles;
    /** List of door objects */
    protected List<GameObject> doors;
    /** Parallax backdrop */
    protected ParallaxTexture background;
    /** The player object */
    protected Player player;
    /** Scale used for Box2D */
    private final Vector2 scale;
    /** Whether or not debug mode */
    private boolean isDebug;
    /** Indication whether or not the level has been failed/completed */
    private boolean isFailed, isComplete;
    /** Data associated with this level (from JSON) */
    private final JsonValue levelData;
    /** Constants for this level from the assets.json */
    private final JsonValue constants;
    /** Platform name for this level, used for easier loading/reading */
    private String platformName;
    /** Shared texture manager */
    private TextureManager textureManager;
    /** Theme number */
    private int theme;


    //region Setup

    /**
     * A level is the model of a level.
     * <p>
     * It is loaded from a JSON schema, which specifies the data within this level (platform locations, object types, etc.).
     * To use this level, please use setTextureManager() and loadTextures() to load the assets.
     * Then you can start the level by calling reset().
     *
     * @param levelData  The JSON data file representing this level from LevelLoader
     * @param constants  The JSON constants file (assets.json)
     * @param world      The Box2D world
     * @param scale      Screen scale for box2D
     */
    public Level(JsonValue levelData, JsonValue constants, World world, Vector2 scale) {
        this.levelData = levelData;
        this.constants = constants;

        gameObjects = new ArrayList<>();
        hazardControllers = new ArrayList<>();
        backgroundTiles = new ArrayList<>();
        doors = new ArrayList<>();
        this.world = world;
        this.scale = scale;
    }

    /**
     * Load textures for this level.
     */
    public void loadTextures() {
        theme = levelData.getInt("background", 0);

        // Load background
        String bgPath = constants.get("background").get(theme).asString();
        textureManager.loadForLevel(bgPath);
        background = new ParallaxTexture(bgPath,
                new Vector2(theme == 0 ? 0.9f : (theme == 1 ? 0.1f : 0.7f), 0.5f));

        // Determine platform name
        platformName = theme == 0 ? "forestPlatform" : (theme == 1 ? "cavePlatform" : "castlePlatform");

        // Load level textures
        for (JsonValue platform : constants.get(platformName)) {
            textureManager.loadForLevel(platform.asString());
        }
        textureManager.loadForLevel(constants.get("ice").get(0).asString());
        textureManager.finishLoading();
    }

    /**
     * Load the level.  This function reads in the JSON and creates the level.
     */
    private void loadLevel() {
        isFailed = false;

        // Set up debug camera
        debugCam = new OrthographicCamera();
        // Viewport of 1280x720 pixels converted to world units; the extra factor of 2 matches the
        // halving of every JSON coordinate below.
        debugCam.setToOrtho(false, 1280 / (scale.x * 2), 720 / (scale.y * 2));
        debugRenderer = new Box2DDebugRenderer();

        // First, create all the objects
        JsonValue objects = levelData.get("objects");
        // A level with no "objects" entry loads with no player, and update and render dereference
        // player, so such data cannot be played.
        if (objects == null) return;

        for (JsonValue obj : objects) {
            String type = obj.getString("type");
            GameObject gameObject = null;
            HazardController controller = null;

            switch (type) {
                case "Player":
                    // Reuse the previous player's spawn point if one was set
                    if (player != null) player.dispose();
                    // Positions from JSON are halved here as for every object; a spawn already
                    // stored on the previous player takes priority, so checkpoints survive reset.
                    Vector2 spawnPos = player == null || player.getSpawn() == null ?
                            new Vector2(obj.getFloat("x") / 2, obj.getFloat("y") / 2)
                            : player.getSpawn();

                    player = new Player(world, spawnPos.x, spawnPos.y, textureManager, constants);
                    gameObject = player;
                    break;
                case "Fire":
                    gameObject = new Fire(world, obj.getFloat("x") / 2, obj.getFloat("y") / 2,
                            textureManager.get(constants.get("fire").get(theme * 2).asString()),
                            textureManager.get(constants.get("fire").get(theme * 2 + 1).asString()));
                    break;
                case "Scroll":
                    gameObject = new Scroll(world, obj.getFloat("x") / 2, obj.getFloat("y") / 2,
                            textureManager.get(constants.get("scroll").get(0).asString()));
                    break;
                case "Checkpoint":
                    gameObject = new Checkpoint(world, obj.getFloat("x") / 2, obj.getFloat("y") / 2,
                            textureManager.get(constants.get("checkpoint").get(0).asString()));
                    break;
                case "Key":
                    int id = obj.getInt("id");
                    // Key and door textures cycle through three entries, so ids 0, 3 and 6 share
                    // one look; the full id still does the matching in handleKey.
                    gameObject = new Key(world, textureManager.get(constants.get("key").get(id % 3).asString()),
                            obj.getFloat("x") / 2, obj.getFloat("y") / 2, id);
                    break;
                case "Door":
                    id = obj.getInt("id");
                    gameObject = new Door(world, textureManager.get(constants.get("door").get(id % 3).asString()),
                            obj.getFloat("x") / 2, obj.getFloat("y") / 2, id);
                    // Doors are also kept in their own list so handleKey can find them without
                    // scanning every object.
                    doors.add(gameObject);
                    break;
                case "BackgroundTile":
                    gameObject = new BackgroundTile(world,
                            textureManager.get(constants.get("backgroundTile").get(0).asString()),
                            obj.getFloat("x") / 2, obj.getFloat("y") / 2);
                    backgroundTiles.add(gameObject);
                    break;
                case "Camera":
                    gameObject = new CameraRelocatorTile(world, obj.getFloat("x") / 2, obj.getFloat("y") / 2,
                            obj.getFloat("ox") / 2, obj.getFloat("oy") / 2, obj.getFloat("rx"), obj.getFloat("ry"),
                            obj.getFloat("pan"), obj.getFloat("zoom"));
                    break;
                case "WorldBorder":
                    gameObject = new WorldBorder(world, obj.getFloat("x") / 2, obj.getFloat("y") / 2);
                    break;
                case "IcePlatform":
                    float speed = obj.getFloat("minSpeed");
                    // Ice tier is chosen by melt speed: below 15 uses entry 1, 15 up to 30 uses
                    // entry 2, 30 and above uses entry 3; entry 0 is the freeze overlay.
                    int index = speed < 15 ? 1 : (speed < 30 ? 2 : 3);
                    gameObject = new IcePlatform(world,
                            textureManager.get(constants.get("ice").get(index).asString()),
                            obj.getFloat("x") / 2, obj.getFloat("y") / 2, speed);
                    break;
                case "Stalactite":
                    controller = new StalactiteController(world,
                            textureManager.get(constants.get("hazards").get(0).asString()), scale,
                            obj.get("coordinates"));
                    // Stalactites are added as game objects so they update every frame regardless
                    // of distance, while the controller itself goes to hazardControllers.
                    gameObjects.addAll(((StalactiteController) controller).getStalactites());
                    break;
                case "Dragon":
                    controller = new DragonController(world,
                            textureManager.get(constants.get("hazards").get(1).asString()),
                            textureManager.get(constants.get("hazards").get(2).asString()),
                            textureManager.get(constants.get("hazards").get(3).asString()),
                            obj.get("coordinates"));
                    gameObjects.addAll(((DragonController) controller).getEggs());
                    gameObjects.addAll(((DragonController) controller).getDragons());
                    break;
                case "Decals":
                    gameObject = new ForegroundObject(world,
                            textureManager.get(constants.get("Decals").get(obj.getInt("index")).asString()),
                            obj.getFloat("x") / 2, obj.getFloat("y") / 2,
                            obj.getFloat("width"), obj.getFloat("height"));
                    break;
                default:
                    break;
            }

            // Handle platforms separately
            if (type.equals(platformName)) {
                int index = obj.getInt("index", 1);
                // Indexes 7 and 15 to 17 are drawn as foreground decoration without a solid body;
                // every other index becomes a solid, possibly freezable, platform.
                if (index != 7 && (index < 15 || index > 17)) {
                    // Solid platforms
                    gameObject = new SolidPlatform(world,
                            textureManager.get(constants.get(platformName).get(index).asString()),
                            textureManager.get(constants.get("ice").get(0).asString()),
                            obj.getFloat("x") / 2, obj.getFloat("y") / 2,
                            obj.getBoolean("freezable"), obj.has("minSpeed") ? obj.getFloat("minSpeed") : 0);
                } else {
                    // Foreground special objects

                    // Stalagmites
                    if (index == 7 && platformName.contains("cave")) {
                        // In the cave theme index 7 is swapped at random for one of entries 18, 19
                        // or 20, so the same level varies between loads.
                        index = 18 + (int) Math.floor(Math.random() * 3);
                    }

                    gameObject = new ForegroundObject(world,
                            textureManager.get(constants.get(platformName).get(index).asString()),
                            obj.getFloat("x") / 2, obj.getFloat("y") / 2);
                }
            }

            if (gameObject != null) {
                gameObjects.add(gameObject);
            }

            if (controller != null) {
                hazardControllers.add(controller);
            }
        }
    }
    //endregion

    //region Public Methods

    /**
     * Update the status of the game
     *
     * @param deltaTime the time elapsed during the previous frame
     */
    public void update(float deltaTime) {
        if (player.isLevelCompleted()) {
            isComplete = true;
            return;
        }

        // Frostbite reaching 100 fails the level; completion is checked first, so a level finished
        // on that frame still counts as complete.
        if (player.getFrostbite() >= 100f) {
            isFailed = true;
            return;
        }

        if (InputController.getInstance().didDebug()) isDebug = !isDebug;

        Vector2 playerPos = player.getPosition();

        for (GameObject obj : gameObjects) {
            // Stalactites and dragons update every frame, whatever their distance, so their timing
            // does not depend on where the player is.
            if (obj instanceof Stalactite || obj instanceof Dragon) {
                obj.update(deltaTime);
                continue;
            }

            Vector2 pos = obj.getPosition();
            // Update only if within range of player (800)
            if (Math.abs(playerPos.x - pos.x) <= 800f && Math.abs(playerPos.y - pos.y) <= 512f + 28f) {
                obj.update(deltaTime);
            }
        }

        for (HazardController controller : hazardControllers) {
            controller.update(deltaTime, player.getBodyPosition());
        }

        // Indexed loop because objects are removed mid-iteration; i is stepped back after each
        // removal so the next element is not skipped.
        for (int i = 0; i < gameObjects.size(); i++) {
            GameObject obj = gameObjects.get(i);

            // Break checks run after all updates so a platform flagged during this frame breaks in
            // the same frame.
            if ((obj instanceof SolidPlatform || obj instanceof Key || obj instanceof Door) &&
                    ((Platform) obj).isBreakSoon()) {
                ((Platform) obj).meltAndBreak();
            }

            if (obj instanceof IcePlatform && obj.isDestroyed()) {
                ((Platform) obj).meltAndBreak();
            }

            if (obj.isDestroyed()) {
                obj.dispose();
                gameObjects.remove(obj);
                i--;
            }
        }
    }

    /**
     * Reset level (reloading from JSON data).
     * Must be called before starting the game.
     *
     * @param world Box2D world
     */
    public void reset(World world) {
        // Flags are cleared before reloading; the player is kept so loadLevel can reuse its spawn
        // point.
        isFailed = false;
        isComplete = false;

        this.world = world;

        gameObjects.clear();
        hazardControllers.clear();
        doors.clear();
        backgroundTiles.clear();

        loadLevel();
    }

    /**
     * Render all objects
     *
     * @param batch Sprite batch
     */
    public void render(SpriteBatch batch) {
        Vector2 playerPos = player.getPosition();
        for (GameObject obj : gameObjects) {
            if (obj instanceof Dragon) {
                ((Dragon) obj).renderWarning(batch, playerPos);
                continue;
            }

            Vector2 pos = obj.getPosition();
            boolean inRange = Math.abs(playerPos.x - pos.x) <= 800f && Math.abs(playerPos.y - pos.y) <= 512f + 28f;
            if (inRange) obj.render(batch);
            // Bodies outside the visible window are deactivated so they take no part in the
            // simulation until the player comes near.
            if (obj.getBody() != null) obj.getBody().setActive(inRange);
        }

        for (HazardController controller : hazardControllers) {
            controller.render(batch);
        }

        // Draw the physics objects when debugging
        if (isDebug) {
            // Debug camera follows the player in world units, shifted up by one unit.
            debugCam.position.set(playerPos.x / (scale.x * 2), playerPos.y / (scale.y * 2) + 1, 0);
            debugCam.update();

            for (GameObject obj : gameObjects) {
                Vector2 pos = obj.getBodyPosition();
                // The whole world is drawn once for each object inside the frustum, so overlapping
                // draws repeat for every visible object.
                if (debugCam.frustum.pointInFrustum(pos.x, pos.y, 0))
                    debugRenderer.render(this.world, debugCam.combined);
            }
        }

    }

    /**
     * Mark every door whose id matches the given key to break.
     *
     * @param currKey id of the collected key
     */
    public void handleKey(int currKey) {
        for (GameObject door : doors) {
            if (door.getId() == currKey) {
                ((Door) door).setToBreak();
            }
        }
    }

    private boolean isDisposed = false;

    /**
     * Dispose the game objects and the debug renderer.
     */
    public void dispose() {
        // Guard so a second call does nothing; objects are disposed only once.
        if (isDisposed) return;
        isDisposed = true;

        for (GameObject obj : gameObjects) {
            obj.dispose();
        }

        if (debugRenderer != null) {
            debugRenderer.dispose();
            debugRenderer = null;
        }

        gameObjects.clear();
        hazardControllers.clear();
    }
    //endregion

    //region Listeners

    @Override
    public void exitScreen(Screen screen, int exitCode) {
    }

    //endregion

    //region Getters

    /**
     * @return Player object
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * @return Parallax background
     */
    public ParallaxTexture getBackground() {
        return background;
    }

    /**
     * @return whether or not the player has paused the game
     */
    public boolean didPause() {
        return player.didPause();
    }

    /**
     * @return whether or not the player has reset the level
     */
    public boolean didReset() {
        return player.didReset();
    }

    /**
     * @return whether or not the player has advanced a development level
     */
    public boolean didAdvance() {
        return player.didAdvance();
    }

    /**
     * @return whether or not the player has returned to the previous level
     */
    public boolean didReturn() {
        return player.didReturn();
    }

    /**
     * Fail the level
     */
    public void fail() {
        isFailed = true;
    }

    /**
     * @return The theme
     */
    public int getTheme() {
        return theme;
    }

    /**
     * @return Whether or not the game is failed
     */
    public boolean isFailed() {
        return isFailed;
    }

    /**
     * @return Whether or not the game is completed
     */
    public boolean isComplete() {
        return isComplete;
    }

    /**
     * @return List of game object
     */
    public List<GameObject> getGameObjects() {
        return gameObjects;
    }
    //endregion

    //region Setters

    /**
     * Attach global texture manager to this level
     * @param textureManager Texture manager
     */
    public void setTextureManager(TextureManager textureManager) {
        this.textureManager = textureManager;
        // Repeats the theme lookup from loadTextures so platformName and background are ready as
        // soon as the manager is attached.
        int themeIndex = levelData.getInt("background", 0);

        // Load background
        String bgPath = constants.get("background").get(themeIndex).asString();
        background = new ParallaxTexture(bgPath, new Vector2(themeIndex == 0 ? 0.9f : (themeIndex == 1 ? 0.1f : 0.7f), 0.5f));
        textureManager.loadForLevel(bgPath);

        platformName = themeIndex == 0 ? "forestPlatform" : (themeIndex == 1 ? "cavePlatform" : "castlePlatform");

        JsonValue objects = levelData.get("objects");
        if (objects == null) return;

        for (JsonValue obj : objects) {
            // Each platform loads the platform texture at its "index" (default 1); other objects,
            // such as decals, take their textures from their own lists.
            if (!platformName.equals(obj.getString("type", ""))) continue;
            int index = obj.getInt("index", 1);
            textureManager.loadForLevel(constants.get(platformName).get(index).asString());

        }
        textureManager.finishLoading();
    }
    //endregion
}
