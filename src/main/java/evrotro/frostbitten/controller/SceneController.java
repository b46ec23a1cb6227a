/*
 * Owns the current Level and a PhysicsController built over a new Box2D world, and drives both
 * each frame. The constructor loads the shared textures and then the first level. update stops
 * once the level is complete or failed, turns the physics death flag into a level failure, and
 * otherwise steps physics, then the level, then passes on any collected key id. changeLevel builds
 * a new Level, while resetLevel keeps the current Level and resets it onto a new world. render
 * draws the level and then a frostbite bar that follows the player.
 */
package evrotro.frostbitten.controller;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import evrotro.frostbitten.Level;
import evrotro.frostbitten.TextureManager;
import evrotro.frostbitten.objects.Player;

public class SceneController {

    private Level currentLevel;
    private PhysicsController physicsController;
    public Player player;
    private final JsonValue[] allLevels;
    private int levelIndex;
    private final Vector2 scale;
    private final JsonValue constants;
    private final TextureManager textureManager = TextureManager.getInstance();

    public SceneController(
            JsonValue constants,
            JsonValue[] allLevels,
            int initialLevel,
            Vector2 scale
    ) {
        this.constants = constants;
        this.allLevels = allLevels;
        this.scale = scale;

        loadCommonTextures();
        loadLevel(initialLevel, false);
    }

    public void loadCommonTextures() {
        // Every texture path listed under each of these constant keys is queued as shared, and
        // finishLoading is called once after all of them, before any level is built.
        for (String key : new String[]{"player", "ice", "scroll", "checkpoint", "backgroundTile", "fire", "key", "door", "hazards", "background", "healthBar", "decals"}) {
            for (JsonValue texPath : constants.get(key)) {
                textureManager.loadShared(texPath.asString());
            }
        }
        textureManager.finishLoading();
    }

    /**
     * With reset true the existing Level object is kept and only reset, so currentLevel must
     * already be set; the first load has to pass false.
     */
    private void loadLevel(int level, boolean reset) {
        if (!reset) {
            if (currentLevel != null) {
                currentLevel.dispose();
                TextureManager.getInstance().unloadLevelTextures(); // Clear previous level textures
            }
        }

        this.levelIndex = level;
        // Each load makes a new world with gravity -10 on y. Building a new PhysicsController also
        // drops the old death flag, current platform and key id.
        World world = new World(new Vector2(0, -10), true);

        if (!reset) {
            this.currentLevel = new Level(allLevels[levelIndex], constants, world, scale);
            currentLevel.setTextureManager(textureManager); // Pass shared textures
            currentLevel.loadTextures();
        }

        currentLevel.reset(world);
        this.player = currentLevel.getPlayer();

        // The fifth path under "ice" gives the texture for ice platforms formed during play.
        this.physicsController = new PhysicsController(
                world, player, currentLevel.getGameObjects(),
                textureManager.get(constants.get("ice").get(4).asString()),
                scale
        );
    }
    public void update(float delta) {
        // After completion or failure neither physics nor the level advances until a reset or
        // level change.
        if (getLevelCompleted() || getLevelFailed()) {
            return;
        }

        if (physicsController.didDie()) {
            currentLevel.fail();
            return;
        }
        physicsController.update(delta);
        currentLevel.update(delta);

        // getCurrKey keeps the last collected id for the controller's life, so handleKey is called
        // on every frame after a key is taken, not only once.
        int keyId = physicsController.getCurrKey();
        if(keyId!=-1){
            currentLevel.handleKey(keyId);
        }
    }

    public void changeLevel(int level) {
        loadLevel(level, false);
        System.gc();
    }

    public void resetLevel() {
        loadLevel(levelIndex, true);
        System.gc();
    }

    public void dispose() {
        currentLevel.dispose();
        System.gc();
    }

    public boolean getLevelCompleted() {
        return this.currentLevel.isComplete();
    }

    public boolean getLevelFailed() {
        return this.currentLevel.isFailed();
    }

    public Level getCurrentLevel() {
        return currentLevel;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public Vector2 getPlayerPosition() {
        return player.getPosition();
    }

    public boolean didPause() {
        return currentLevel.didPause();
    }

    public boolean didReset() {
        return currentLevel.didReset();
    }

    public boolean didAdvance() {
        return currentLevel.didAdvance();
    }

    public boolean didReturn() {
        return currentLevel.didReturn();
    }

    public int getLevelTheme() {
        return currentLevel.getTheme();
    }

    public void render(SpriteBatch batch) {
        currentLevel.render(batch);

        Texture empty = textureManager.get(constants.get("healthBar").get(0).asString());
        Texture full = textureManager.get(constants.get("healthBar").get(1).asString());

        Vector2 playerPos = player.getPosition();

        // The bar width is fixed and its height keeps the empty texture's aspect ratio; a 640x70
        // texture gives 70 * 365.7143 / 640 = 40 units. The bar sits 600 units left of the player,
        // with its top edge 400 units above.
        float maxWidth = 365.7143f;
        float barHeight = empty.getHeight() * maxWidth / empty.getWidth();
        float barX = playerPos.x - 600f;
        float barY = playerPos.y + 400f - barHeight;

        // Draw the empty health bar
        batch.draw(empty, barX, barY, maxWidth, barHeight);

        // Draw the filled part
        float ratio = 1 - player.getFrostbite() / 100f;
        // At frostbite 30 the ratio is 0.7, so the bar is 256 units wide. The source region is cut
        // to 70% of the texture width, so the fill is cropped rather than squashed.
        float currWidth = maxWidth * ratio;
        batch.draw(full,
                barX, barY,
                currWidth, barHeight,
                0, 0,
                (int)(full.getWidth() * ratio), full.getHeight(),
                false, false);
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
