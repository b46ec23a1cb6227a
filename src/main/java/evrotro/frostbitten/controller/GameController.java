/*
 * Runs the level lifecycle and the camera. The constructor loads the asset directory, parses each
 * level file named in "inline.levels" from local storage, and creates one Preferences store per
 * level for its unlock and completion flags. Each update applies frostbite, checks for completion
 * or failure, advances the SceneController, handles reset, advance and return input, then eases
 * the camera toward either the player or a relocation target. render draws a wrapping parallax
 * background behind the scene. changeLevel and resetLevel restore the camera and the easing timer
 * before handing off to the SceneController.
 */
package evrotro.frostbitten.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import evrotro.frostbitten.ParallaxTexture;
import evrotro.frostbitten.TextureManager;

public class GameController {

    /**
     * Frostbite level at which checkLevelStatus marks the level failed, even if the scene itself
     * has not reported failure.
     */
    private static final float MAX_FROSTBITE = 100.0f;

    /**
     * Virtual screen size, used both for the camera viewport and as the tile width and height of
     * the background.
     */
    private static final float SCREEN_WIDTH = 1280;
    private static final float SCREEN_HEIGHT = 720;

    private final SpriteBatch batch;
    private final SceneController sceneController;
    /**
     * Index of the current level; nextLevel and prevLevel keep it in the range 0 to levelCount - 1
     * by wrapping.
     */
    private int level = 0;
    private final int levelCount;
    private final OrthographicCamera camera;
    /**
     * Zoom captured right after setToOrtho. Level changes and resets restore it, and the camera
     * eases back to it whenever the player leaves a camera relocator.
     */
    private final float cameraZoom;
    private boolean isFailed;
    private boolean isComplete;
    private boolean isPaused;
    private final Preferences[] levelPrefs;
    /**
     * Easing progress for the camera. It goes back to 0 whenever the camera switches between
     * following the player and following a relocation target.
     */
    private float timer = 0;
    private boolean cameraRelocating = false;
    /**
     * Seconds accumulated since the last forced garbage collection.
     */
    private float gcTimer = 0;
    private final AssetDirectory directory;

    public GameController(SpriteBatch batch) {
        this.batch = batch;

        directory = new AssetDirectory("assets.json");
        directory.loadAssets();
        directory.finishLoading();

        JsonValue constants = directory.get("constants.json", JsonValue.class);
        JsonValue levels = directory.get("inline.levels", JsonValue.class);
        levelCount = levels.size;
        JsonValue[] allLevels = new JsonValue[levelCount];
        JsonReader jsonReader = new JsonReader();
        for (int i = 0; i < levelCount; i++) {
            String levelFileName = levels.getString(i);
            FileHandle fileHandle = Gdx.files.local("levels/" + levelFileName);
            allLevels[i] = jsonReader.parse(fileHandle);
        }

        levelPrefs = new Preferences[levelCount];
        for (int i = 0; i < levelCount; i++) {
            levelPrefs[i] = Gdx.app.getPreferences("level " + (i + 1));

            // Seeds the flag only on first run, so saved progress is kept: level 0 starts unlocked
            // and every other level starts locked.
            if (!levelPrefs[i].contains("unlocked")) {
                levelPrefs[i].putBoolean("unlocked", i == 0);
                levelPrefs[i].flush();
            }
        }

        Vector2 scale = new Vector2(50.0f, 50.0f);
        sceneController = new SceneController(constants, allLevels, 0, scale);

        camera = new OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT);
        camera.setToOrtho(false, SCREEN_WIDTH, SCREEN_HEIGHT);
        cameraZoom = camera.zoom;
    }

    /**
     * Indices at or past levelCount report locked. Valid indices always have the key, because the
     * constructor seeds it.
     */
    public boolean levelUnlocked(int index) {
        if (index >= levelCount) {
            return false;
        }
        return levelPrefs[index].getBoolean("unlocked");
    }

    /**
     * Frostbite and status are checked before the scene steps. Input runs after the scene has
     * updated its pause, reset and level-change flags.
     */
    public void update(float deltaTime) {
        applyFrostbite(deltaTime);
        checkLevelStatus();
        sceneController.update(deltaTime);
        handleInput();

        if (sceneController.player != null) {
            Vector2 playerPos = sceneController.getPlayerPosition();
            Vector2 relPos = sceneController.player.getRelocationPosition();

            if (sceneController.player.getOnCameraRelocator()) {
                if (!cameraRelocating) {
                    timer = 0.0f;
                    cameraRelocating = true;
                }

                // Each frame lerps from the camera's current position, so the motion eases out.
                // With a panTime of 2 seconds at 60 fps, timer grows by about 0.0083 per frame,
                // and once it reaches 1 lerp snaps to the target. Zoom uses timer * 2, so it
                // arrives in half the pan time.
                timer += deltaTime / sceneController.player.getPanTime();
                camera.position.set(
                        lerp(camera.position.x, relPos.x, timer),
                        lerp(camera.position.y, relPos.y, timer),
                        0
                );

                camera.zoom = lerp(camera.zoom, sceneController.player.getZoom(), timer * 2.0f);
                camera.update();
            } else {
                if (cameraRelocating) {
                    timer = 0.0f;
                    cameraRelocating = false;
                }

                timer += deltaTime / sceneController.player.getPanTime();
                // Frames the player 100 units below the screen centre.
                camera.position.set(
                        lerp(camera.position.x, playerPos.x, timer),
                        lerp(camera.position.y, playerPos.y + 100.0f, timer),
                        0
                );

                camera.zoom = lerp(camera.zoom, cameraZoom, timer * 2.0f);
                camera.update();

            }
        }

        gcTimer += deltaTime;
        // Forces a collection once every 10 seconds of accumulated frame time.
        if (gcTimer >= 10.0f) {
            System.gc();
            gcTimer = 0;
        }
    }

    /**
     * Clamps t, so values past 1 return b exactly and the camera settles instead of overshooting.
     */
    private float lerp(float a, float b, float t) {
        if (t <= 0.0f) return a;
        if (t >= 1.0f) return b;
        return a + (b - a) * t;
    }

    private void checkLevelStatus() {
        if (sceneController.getCurrentLevel() == null) {
            return;
        }

        // Records completion and flushes it. The next level is unlocked only if one exists, so
        // finishing the last level unlocks nothing.
        if (sceneController.getLevelCompleted()) {
            isComplete = true;
            int levelIndex = sceneController.getLevelIndex();
            levelPrefs[levelIndex].putBoolean("completed", true);
            saveProgress(levelIndex);

            if (levelIndex + 1 < levelCount) {
                levelPrefs[levelIndex + 1].putBoolean("unlocked", true);
                saveProgress(levelIndex + 1);
            }
            return;
        }

        // Failure comes either from the scene or from frostbite reaching MAX_FROSTBITE.
        if (sceneController.getLevelFailed() || sceneController.player.getFrostbite() >= MAX_FROSTBITE) {
            isFailed = true;
        }
    }

    private void applyFrostbite(float deltaTime) {
        if (sceneController.getCurrentLevel() == null) {
            return;
        }
        sceneController.player.applyFrostbite(deltaTime);
    }

    private void handleInput() {
        // Pause takes priority: on a frame where the scene reports pause, reset and level changes
        // are ignored.
        isPaused = sceneController.didPause();
        if (isPaused) {
            return;
        }

        if (sceneController.didReset()) {
            resetLevel();
        } else if (sceneController.didAdvance()) {
            nextLevel();
        } else if (sceneController.didReturn()) {
            prevLevel();
        }
    }

    public void changeLevel(int level) {
        this.level = level;
        isFailed = false;
        isComplete = false;

        // Disposes the outgoing level and its textures before the scene loads the new one.
        if (sceneController.getCurrentLevel() != null) {
            sceneController.getCurrentLevel().dispose();
            TextureManager.getInstance().unloadLevelTextures();
        }

        camera.position.set(SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, 0);
        camera.zoom = cameraZoom;
        camera.update();

        timer = 0.0f;
        cameraRelocating = false;
        sceneController.changeLevel(level);
    }

    public void resetLevel() {
        isFailed = false;
        isComplete = false;

        camera.position.set(SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, 0);
        camera.zoom = cameraZoom;
        camera.update();

        timer = 0.0f;
        cameraRelocating = false;
        sceneController.resetLevel();
    }

    public void render() {
        batch.begin(camera);
        // Starts the background one full screen left of the camera centre and at the bottom edge
        // of the view.
        drawTieredWrapped(sceneController.getCurrentLevel().getBackground(), camera.position.x - SCREEN_WIDTH, camera.position.y - SCREEN_HEIGHT / 2, batch);
        sceneController.render(batch);
        batch.end();
    }

    public void drawTieredWrapped(ParallaxTexture texture, float x, float y, SpriteBatch batch) {
        // Java's % keeps the dividend's sign, so the offset lands in (-1280, 0]. For example, x =
        // 1000 with rate 0.5 gives -500. With x = -400 the result is 200, and the next line shifts
        // it to -1080.
        float offset = (x * -texture.getRate().x) % SCREEN_WIDTH;

        if (offset > 0) offset -= SCREEN_WIDTH;

        float baseX = x - SCREEN_WIDTH / 2;
        float scrWidthHeightRatio = SCREEN_WIDTH / SCREEN_HEIGHT;
        float texWidthHeightRatio = (float) texture.getWidth() / texture.getHeight();

        // Scales the texture to the screen height. A 2560x720 texture gives heightRatio 1 and an
        // on-screen width of 2560. Its aspect of 3.56 exceeds 1.78, so it splits into two
        // 1280-pixel regions.
        float heightRatio = texture.getHeight() / SCREEN_HEIGHT;
        float onscreenTexWidth = texture.getWidth() / heightRatio;

        if (texWidthHeightRatio > scrWidthHeightRatio) {
            // Texture wider than the screen: draw it as a screen-sized left part and the remaining right part
            offset = (x * -texture.getRate().x) % onscreenTexWidth;
            // Wraps the offset by the texture's on-screen width rather than the screen width, so
            // the repeat period matches the wider image.
            if (offset > 0) offset -= onscreenTexWidth;


            int leftWidth = (int) (heightRatio * SCREEN_WIDTH);
            int rightWidth = texture.getWidth() - leftWidth;
            TextureRegion regionLeft = new TextureRegion(texture, 0, 0, leftWidth, texture.getHeight());
            TextureRegion regionRight = new TextureRegion(texture, leftWidth, 0, rightWidth, texture.getHeight());

            // Three side-by-side copies, each one on-screen texture width apart, keep the view
            // covered as the offset scrolls.
            for (int i = 0; i < 3; i++) {
                float drawX = baseX + offset + (i * onscreenTexWidth);
                batch.draw(regionLeft, drawX, y, SCREEN_WIDTH, SCREEN_HEIGHT);
                batch.draw(regionRight, drawX + SCREEN_WIDTH, y, rightWidth / heightRatio, SCREEN_HEIGHT);
            }
        } else {
            // Otherwise stretch the whole texture over one screen
            for (int i = 0; i < 2; i++) {
                // Copies sit one and two screen widths right of baseX + offset, so the two tiles
                // span the camera's view.
                float drawX = baseX + offset + (i + 1) * SCREEN_WIDTH;
                batch.draw(texture, drawX, y, SCREEN_WIDTH, SCREEN_HEIGHT);
            }
        }
    }

    public void nextLevel() {
        // Wraps from the last level back to level 0.
        level = (level + 1) % levelCount;
        changeLevel(level);
    }

    public void prevLevel() {
        // Wraps from level 0 to the last level.
        if (level - 1 < 0) {
            level = levelCount - 1;
        } else {
            level = level - 1;
        }
        changeLevel(level);
    }

    /**
     * Frees the scene only if a level is loaded, then releases directory assets and level
     * textures.
     */
    public void dispose() {
        if (sceneController.getCurrentLevel() != null) {
            sceneController.dispose();
        }

        directory.unloadAssets();
        directory.dispose();

        TextureManager.getInstance().unloadLevelTextures();

        gcTimer = 0;
        System.gc();
    }

    /**
     * Writes the pending preference changes for that level to storage.
     */
    private void saveProgress(int index) {
        levelPrefs[index].flush();
    }

    public boolean isFailed() {
        return isFailed;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean didPause() {
        return isPaused;
    }

    public int getLevelTheme() {
        return sceneController.getLevelTheme();
    }
}
