/*
 * Runs the game's menus as one libGDX screen: a loading screen that becomes the title menu, level
 * select, pause, fail and win menus, and the level in play. The boot assets load at once in the
 * constructor, and the main assets then load a little each frame until progress reaches 1. Each
 * frame, render dispatches on currentState. When menuButtons is empty, the current menu builds its
 * buttons into it, and renderMenu draws them. A button action changes currentState and empties
 * menuButtons, so the next frame builds the new menu. The selection indices, mouseActive and
 * iceHeld are shared by the mouse handlers and the stick and keyboard handler.
 */
package evrotro.frostbitten.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Serves both as the screen that libGDX renders and as the input processor it sends mouse events
 * to, so the clicks and hovers it receives act on the same buttons it draws.
 */
public class MenuController implements Screen, InputProcessor {
    private final AssetDirectory internal;
    private final AssetDirectory assets;
    private final OrthographicCamera camera;
    private final SpriteBatch batch;
    private final int width = 1280;
    private final int height = 720;
    /**
     * Read from the boot directory once its loading has finished.
     */
    JsonValue constants;
    /**
     * Loading progress from 0 to 1. It is clamped so it never goes above 1, and 1 marks the end of
     * loading.
     */
    private float progress;
    /**
     * Moves from 1 to 2 in touchUp, and isReady reports true only at 2.
     */
    private int pressState;
    /**
     * Milliseconds handed to each incremental asset update in updateLoading.
     */
    private final int budget;
    private GameController gameController;
    private boolean isGameInitialized = false;
    private boolean stayOnLoadingScreen = false;

    private final HashMap<String, Texture> textures = new HashMap<>();
    private final HashMap<String, TextureRegion> textureRegions = new HashMap<>();

    /**
     * Rows of buttons. controllerY picks a row and controllerX a button within it. An empty list
     * means the current state's menu is built on the next frame it renders.
     */
    private List<List<MenuButton>> menuButtons = new ArrayList<>();

    /**
     * Selected column and row for stick or keyboard navigation. Mouse events reset both to 0.
     */
    private int controllerX;
    private int controllerY;
    /**
     * True once the mouse has moved or clicked. Any directional input sets it back to false, so
     * hover then follows the selection again.
     */
    private boolean mouseActive = false;
    private boolean horizontalHeld = false;
    private boolean verticalHeld = false;
    /**
     * Starts true, so a Space or A press already held when the first menu appears selects nothing
     * until it is released.
     */
    private boolean iceHeld = true;

    /**
     * Level select page, from 0 to 2. Each page holds five levels, starting at levelSelectIndex *
     * 5.
     */
    private int levelSelectIndex = 0;

    private enum MenuState {
        LOADING,
        LEVEL_SELECT,
        COMPLETED,
        IN_GAME,
        PAUSED,
        FAILED
    }

    /**
     * LOADING remains the state of the title menu after loading ends. The main menu buttons return
     * here, and updateLoading rebuilds the play and exit buttons.
     */
    private MenuState currentState = MenuState.LOADING;

    private final SoundController soundController;

    /**
     * Only touchUp sets pressState to 2, and only when it is already 1.
     */
    public boolean isReady() {
        return pressState == 2;
    }

    public MenuController(String file, int millis) {
        batch = new SpriteBatch();
        budget = millis;
        soundController = SoundController.getInstance();
        soundController.loadMusic();
        soundController.loadSoundEffects();

        // Load top assets fast
        internal = new AssetDirectory("menus/boot.json");
        internal.loadAssets();
        internal.finishLoading();
        constants = internal.getEntry("constants", JsonValue.class);
        progress = 0;
        pressState = 0;

        // From here on, libGDX sends mouse events to touchDown, touchUp and mouseMoved below.
        Gdx.input.setInputProcessor(this);

        // Load remaining assets
        assets = new AssetDirectory(file);
        // Only queues the main directory. updateLoading advances it over later frames with the
        // time budget.
        assets.loadAssets();

        camera = new OrthographicCamera(width, height);
        // A y-up camera with its origin at the bottom left. The button positions and isHovered use
        // this system.
        camera.setToOrtho(false, width, height);

        // Load menu assets into the textures map
        textures.put("start", internal.getEntry("start", Texture.class));
        textures.put("exit", internal.getEntry("exit", Texture.class));
        textures.put("pause", internal.getEntry("pause", Texture.class));
        textures.put("failMenuBackground", internal.getEntry("failMenuBackground", Texture.class));
        textures.put("pauseMenuBackground", internal.getEntry("pauseMenuBackground", Texture.class));
        textures.put("mainMenuBackground", internal.getEntry("mainMenuBackground", Texture.class));

        textures.put("caveLevelSelectBackground", internal.getEntry("caveLevelSelectBackground", Texture.class));
        textures.put("castleLevelSelectBackground", internal.getEntry("castleLevelSelectBackground", Texture.class));
        textures.put("forestLevelSelectBackground", internal.getEntry("forestLevelSelectBackground", Texture.class));

        textures.put("lockedLevel", internal.getEntry("lockedLevel", Texture.class));

        textures.put("victoryBackground", internal.getEntry("victoryBackground", Texture.class));

        textures.put("mainMenuHover", internal.getEntry("mainMenuHover", Texture.class));
        textures.put("mainMenu", internal.getEntry("mainMenu", Texture.class));

        textures.put("restartHover", internal.getEntry("restartHover", Texture.class));
        textures.put("restart", internal.getEntry("restart", Texture.class));

        textures.put("playAgainHover", internal.getEntry("playAgainHover", Texture.class));
        textures.put("playAgain", internal.getEntry("playAgain", Texture.class));

        textures.put("resumeHover", internal.getEntry("resumeHover", Texture.class));
        textures.put("resume", internal.getEntry("resume", Texture.class));

        textures.put("quitGameHover", internal.getEntry("quitGameHover", Texture.class));
        textures.put("quitGame", internal.getEntry("quitGame", Texture.class));

        textures.put("nextLevelHover", internal.getEntry("nextLevelHover", Texture.class));
        textures.put("nextLevel", internal.getEntry("nextLevel", Texture.class));

        textures.put("levelSelect", internal.getEntry("levelSelect", Texture.class));
        textures.put("levelSelectHover", internal.getEntry("levelSelectHover", Texture.class));

        // The six pieces of the progress bar that drawProgress draws.
        textureRegions.put("leftCap", internal.getEntry("progress.backleft", TextureRegion.class));
        textureRegions.put("rightCap", internal.getEntry("progress.backright", TextureRegion.class));
        textureRegions.put("middleBack", internal.getEntry("progress.background", TextureRegion.class));
        textureRegions.put("foreLeft", internal.getEntry("progress.foreleft", TextureRegion.class));
        textureRegions.put("foreRight", internal.getEntry("progress.foreright", TextureRegion.class));
        textureRegions.put("foreMid", internal.getEntry("progress.foreground", TextureRegion.class));


    }

    @Override
    public void dispose() {
        // Each directory is unloaded before it is disposed. The game controller exists only once
        // loading has finished, hence the null check.
        internal.unloadAssets();
        internal.dispose();
        assets.unloadAssets();
        assets.dispose();
        if (gameController != null) {
            gameController.dispose();
        }
        batch.dispose();
    }

    /**
     * Runs first in every render, so the music follows the state. A level plays its own theme, and
     * every other state passes -1.
     */
    public void update() {
        if (currentState == MenuState.IN_GAME) {
            if (gameController != null) {
                soundController.changeBackgroundMusic(gameController.getLevelTheme());
            }
        } else {
            soundController.changeBackgroundMusic(-1);
        }
    }

    /**
     * Moves the selection by one button for each tilt or arrow press and presses the selected
     * button on a new Space or A press. It does nothing while the menu has no buttons.
     */
    public void updateController() {
        if (!menuButtons.isEmpty()) {
            InputController inputController = InputController.getInstance();
            inputController.sync();
            // Like the directions, Space (or A) presses a button once per press, and a press held
            // since before the menu opened presses nothing.
            boolean icePressed = inputController.didIce() && !iceHeld;
            // Records the current press so that next frame, icePressed is true only if the button
            // was up this frame.
            iceHeld = inputController.didIce();
            if (inputController.getHorizontal() != 0 || inputController.getVertical() != 0) {
                mouseActive = false;
            }
            // Without a controller, the mouse keeps control until a direction is pressed, because
            // a direction has already cleared mouseActive above.
            if (!inputController.isControllerConnected() && mouseActive) {
                return;
            }
            if (inputController.getHorizontal() != 0 || inputController.getVertical() != 0) {
                // A held direction moves the selection only once, and the held flag is cleared
                // only when that axis returns to 0. Positive vertical input lowers controllerY, so
                // pushing up moves to an earlier row.
                if (!verticalHeld) {
                    controllerY -= (int) inputController.getVertical();
                    controllerY = Math.max(Math.min(controllerY, menuButtons.size() - 1), 0);
                    verticalHeld = true;
                }

                // This runs after the row changes, so the column clamps to the new row's size even
                // with no horizontal input. On level select, moving down from column 3 of the
                // seven-button row to the one-button row gives min(3, 0) = 0.
                if (!horizontalHeld) {
                    controllerX += (int) inputController.getHorizontal();
                    controllerX = Math.max(Math.min(controllerX, menuButtons.get(controllerY).size() - 1), 0);
                    horizontalHeld = true;
                }
            }
            if (inputController.getHorizontal() == 0) {
                horizontalHeld = false;
            }
            if (inputController.getVertical() == 0) {
                verticalHeld = false;
            }
            if (!mouseActive) {

                // A pressed button's action can empty menuButtons during this walk. The next get
                // then throws, and the catch ends the walk there, so no button of the old menu
                // runs after the menu changes.
                try {
                    for (int i = 0; i < menuButtons.size(); i++) {
                        for (int j = 0; j < menuButtons.get(i).size(); j++) {
                            menuButtons.get(i).get(j).setHovered(i == controllerY && j == controllerX);
                            if (icePressed) {
                                menuButtons.get(i).get(j).checkButtonDown();
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    private void draw(SpriteBatch batch) {
        // Plain loading screen, used only until progress reaches 1. After that, renderMenu draws
        // the title menu instead.
        ScreenUtils.clear(0, 0, 0, 0.5f);
        batch.begin(camera);
        batch.setColor(Color.WHITE);

        batch.draw(textures.get("mainMenuBackground"), 0, 0, width, height);

        if (progress < 1.0f) {
            drawProgress();
        }

        batch.end();
    }

    private void drawProgress() {
        TextureRegion leftCap = textureRegions.get("leftCap");
        TextureRegion rightCap = textureRegions.get("rightCap");
        TextureRegion middleBack = textureRegions.get("middleBack");
        TextureRegion foreLeft = textureRegions.get("foreLeft");
        TextureRegion foreRight = textureRegions.get("foreRight");
        TextureRegion foreMid = textureRegions.get("foreMid");

        // The bar is 400 wide and centred, so x = (1280 - 400) / 2 = 440. The caps keep their
        // texture size, and only the middle stretches.
        float totalWidth = 400;
        float barHeight = leftCap.getRegionHeight();
        float x = (width - totalWidth) / 2;
        float y = 180;
        float capWidth = leftCap.getRegionWidth();

        batch.setColor(Color.WHITE);

        batch.draw(leftCap, x, y);
        batch.draw(middleBack, x + capWidth, y, totalWidth - 2 * capWidth, barHeight);
        batch.draw(rightCap, x + totalWidth - capWidth, y);

        batch.draw(foreLeft, x, y);

        // The filled middle grows from the left cap, with the right foreground cap drawn at its
        // end. With caps 10 wide and progress 0.5, the span is 0.5 * 380 = 190, and the right cap
        // sits at 440 + 10 + 190 = 640.
        if (progress > 0) {
            float innerWidth = totalWidth - 2 * capWidth;
            float span = progress * innerWidth;
            batch.draw(foreMid, x + capWidth, y, span, barHeight);
            batch.draw(foreRight, x + capWidth + span, y);
        } else {
            batch.draw(foreRight, x + capWidth, y);
        }
    }

    @Override
    public void render(float delta) {
        // Music is updated before the state's drawing, so a state change made during the previous
        // frame is heard on this one.
        update();
        switch (currentState) {
            case LOADING:
                updateLoading();
                break;
            case LEVEL_SELECT:
                renderLevelSelect();
                break;
            case IN_GAME:
                if (gameController != null) {
                    gameController.update(delta);
                    // On pause, win or loss, the frame only switches state and the game is not
                    // drawn. The matching menu first appears on the next frame.
                    if (gameController.didPause()) {
                        currentState = MenuState.PAUSED;
                    } else if (gameController.isComplete()) {
                        currentState = MenuState.COMPLETED;
                    } else if (gameController.isFailed()) {
                        currentState = MenuState.FAILED;
                    } else {
                        gameController.render();
                    }
                }
                break;
            case PAUSED:
                // The pause and fail menus draw the game first, so their background is laid over
                // the frozen level. The win menu draws only its own background.
                if (gameController != null) {
                    gameController.render();
                }
                renderPauseMenu();
                break;
            case COMPLETED:
                renderWinMenu();
                break;
            case FAILED:
                if (gameController != null) {
                    gameController.render();
                }
                renderFailMenu();
                break;
        }

    }

    private void updateLoading() {
        if (progress < 1.0f) {
            // Spends at most budget milliseconds on loading this frame, so the loading screen
            // keeps redrawing while assets arrive.
            assets.update(budget);
            progress = assets.getProgress();
            progress = Math.min(progress, 1.0f);
        }

        // Initialize GameController if not yet initialized
        if (progress >= 1.0f && !isGameInitialized) {
            gameController = new GameController(batch);
            isGameInitialized = true;
        }

        // Initialize menu buttons once loading is complete
        if (progress >= 1.0f && menuButtons.isEmpty()) {
            // Play empties the list directly instead of calling clearMenuButtons, so iceHeld is
            // left as it is.
            MenuButton playButton = new MenuButton(
                    textures.get("start"),
                    new Vector2(445.66666f, 229),
                    new Vector2(textures.get("start").getWidth(), textures.get("start").getHeight()),
                    (x) -> {
                        currentState = MenuState.LEVEL_SELECT;
                        stayOnLoadingScreen = false;
                        controllerX = 0;
                        controllerY = 0;
                        menuButtons.clear();
                        return false;
                    }
            );

            MenuButton exitButton = new MenuButton(
                    textures.get("exit"),
                    new Vector2(662, 229),
                    new Vector2(textures.get("exit").getWidth(), textures.get("exit").getHeight()),
                    (x) -> {
                        Gdx.app.exit();
                        return false;
                    }
            );

            // Play and exit share one row, so left and right move between them.
            menuButtons.add(List.of(playButton, exitButton));

        }

        // Handle rendering based on loading state
        if (progress >= 1.0f) {
            renderMenu();
        } else {
            draw(batch);
        }

        // Transition out of loading screen if ready
        if (isReady() && isGameInitialized && !stayOnLoadingScreen) {
            currentState = MenuState.LEVEL_SELECT;
        }
    }

    private void renderMenu() {
        // Navigation runs before drawing, so the hover shown matches this frame's input.
        updateController();
        batch.begin(camera);
        batch.setColor(Color.WHITE);

        if (currentState == MenuState.PAUSED || currentState == MenuState.FAILED) {

            // Alpha blending lets the game, drawn earlier this frame, show through the transparent
            // parts of the pause or fail background.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            String key = currentState == MenuState.PAUSED ? "pauseMenuBackground" : "failMenuBackground";

            batch.setColor(1, 1, 1, 1);
            batch.draw(textures.get(key), 0, 0, width, height);
        } else if (currentState == MenuState.LOADING) {
            // The title background keeps its texture size and is centred horizontally: x = (1280 -
            // textureWidth) / 2.
            batch.draw(textures.get("mainMenuBackground"),
                    (width - textures.get("mainMenuBackground").getWidth()) / 2.0f,
                    0,
                    textures.get("mainMenuBackground").getWidth(),
                    textures.get("mainMenuBackground").getHeight()
            );
        } else if (currentState == MenuState.LEVEL_SELECT) {
            // levelSelectIndex is kept between 0 and 2 by the back and next buttons, which maps 0
            // to forest, 1 to cave and 2 to castle.
            String key = levelSelectIndex % 3 == 0 ? "forest" : (levelSelectIndex % 3 == 1 ? "cave" : "castle");

            batch.draw(textures.get(key + "LevelSelectBackground"),
                    (width - textures.get(key + "LevelSelectBackground").getWidth()) / 2.0f,
                    0,
                    width,
                    height
            );
        } else if (currentState == MenuState.COMPLETED) {
            batch.draw(textures.get("victoryBackground"),
                    (width - textures.get("victoryBackground").getWidth()) / 2.0f,
                    0,
                    width,
                    height
            );
        }

        batch.setColor(Color.WHITE);
        // Buttons with no texture draw nothing here, but still respond to hover and clicks.
        for (var m : menuButtons) {
            for (var menuButton : m) {
                menuButton.render(batch);
                // A hovered button may tint the batch, so the color returns to white before the
                // next button draws.
                batch.setColor(Color.WHITE);
            }
        }

        batch.end();
    }

    private void renderLevelSelect() {
        // Row 0 holds back, five level slots and next, in that order. Row 1 holds only the main
        // menu button.
        if (menuButtons.isEmpty()) {


            Vector2 levelButtonSize = new Vector2(170f, 162f);
            // Back and the level slots have no texture, so they are invisible areas over the art
            // drawn by the level select background.
            MenuButton backButton = new MenuButton(
                    new Vector2(89, 305),
                    levelButtonSize,
                    (x) -> {
                        if (levelSelectIndex > 0) {
                            levelSelectIndex--;
                        }
                        // Emptying the list rebuilds the page on the next frame with the new
                        // page's background and lock states. Back stops at page 0.
                        clearMenuButtons();
                        return true;
                    }
            );

            List<MenuButton> totalButtons = new ArrayList<>(List.of(backButton));

            var levelButtons = List.of(
                    new MenuButton(
                            new Vector2(320, 320),
                            levelButtonSize,
                            (x) -> {
                                // Slot i starts level levelSelectIndex * 5 + i. On page 1, the
                                // third slot starts level 7.
                                startLevel(levelSelectIndex * 5);
                                clearMenuButtons();
                                return true;
                            }
                    ),
                    new MenuButton(
                            new Vector2(778, 320),
                            levelButtonSize,
                            (x) -> {
                                startLevel(levelSelectIndex * 5 + 1);
                                clearMenuButtons();
                                return true;
                            }
                    ),
                    new MenuButton(
                            new Vector2(544, 217),
                            levelButtonSize,
                            (x) -> {
                                startLevel(levelSelectIndex * 5 + 2);
                                clearMenuButtons();
                                return true;
                            }
                    ),
                    new MenuButton(
                            new Vector2(320, 125),
                            levelButtonSize,
                            (x) -> {
                                startLevel(levelSelectIndex * 5 + 3);
                                clearMenuButtons();
                                return true;
                            }
                    ),
                    new MenuButton(
                            new Vector2(778, 125),
                            levelButtonSize,
                            (x) -> {
                                startLevel(levelSelectIndex * 5 + 4);
                                clearMenuButtons();
                                return true;
                            }
                    )
            );

            // A locked slot is replaced by a locked-level picture at the same place and size,
            // whose action does nothing. The slot keeps its place in the row, so column numbers do
            // not shift.
            for (int i = 0; i < 5; i++) {
                if (gameController.levelUnlocked(levelSelectIndex * 5 + i)) {
                    totalButtons.add(levelButtons.get(i));
                } else {
                    totalButtons.add(
                            new MenuButton(
                                    textures.get("lockedLevel"),
                                    levelButtons.get(i).getPosition(),
                                    levelButtons.get(i).getDimensions(),
                                    (x) -> {
                                        return false;
                                    }
                            ));
                }
            }

            MenuButton nextButton = new MenuButton(
                    new Vector2(1083, 305),
                    new Vector2(109f, 105f),
                    (x) -> {
                        // Next stops at page 2, the last of the three backgrounds.
                        if (levelSelectIndex < 2) {
                            levelSelectIndex++;
                        }
                        clearMenuButtons();
                        return true;
                    }
            );
            totalButtons.add(nextButton);

            // Uses the start texture's size, centred on the 1280-wide screen: x = 640 - width / 2,
            // at the bottom edge.
            MenuButton mainMenuButton = new MenuButton(
                    textures.get("mainMenu"),
                    textures.get("mainMenuHover"),
                    new Vector2(640 - ((float) textures.get("start").getWidth() / 2), 0),
                    new Vector2(textures.get("start").getWidth(), textures.get("start").getHeight()),
                    (x) -> {
                        currentState = MenuState.LOADING;
                        clearMenuButtons();
                        return false;
                    }
            );


            menuButtons.add(totalButtons);
            menuButtons.add(List.of(mainMenuButton));


        }
        renderMenu();
    }

    private void renderPauseMenu() {
        if (menuButtons.isEmpty()) {
            menuButtons = new ArrayList<>();

            Vector2 menuButtonSize = new Vector2(255, 117);

            // Each pause button has its own row, so up and down move between them. Resume leaves
            // the level as it was. Restart and level select reset it first.
            var resumeButton = new MenuButton(
                    textures.get("resume"),
                    textures.get("resumeHover"),
                    new Vector2(513, 396),
                    menuButtonSize,
                    (x) -> {
                        // Resume game
                        currentState = MenuState.IN_GAME;
                        clearMenuButtons();
                        return false;
                    }
            );

            var restartButton = new MenuButton(
                    textures.get("restart"),
                    textures.get("restartHover"),
                    new Vector2(513, 276),
                    menuButtonSize,
                    (x) -> {
                        // Restart level
                        currentState = MenuState.IN_GAME;
                        gameController.resetLevel();
                        clearMenuButtons();
                        return false;
                    }
            );

            var levelSelectButton = new MenuButton(
                    textures.get("levelSelect"),
                    textures.get("levelSelectHover"),
                    new Vector2(513, 156),
                    menuButtonSize,
                    (x) -> {
                        // Return to level select
                        currentState = MenuState.LEVEL_SELECT;
                        gameController.resetLevel();
                        clearMenuButtons();
                        return false;
                    }
            );

            var quitButton = new MenuButton(
                    textures.get("quitGame"),
                    textures.get("quitGameHover"),
                    new Vector2(513, 36),
                    menuButtonSize,
                    (x) -> {
                        // Quit game
                        Gdx.app.exit();
                        return false;
                    }
            );

            menuButtons.add(List.of(resumeButton));
            menuButtons.add(List.of(restartButton));
            menuButtons.add(List.of(levelSelectButton));
            menuButtons.add(List.of(quitButton));
        }

        renderMenu();
    }

    private void renderFailMenu() {
        if (menuButtons.isEmpty()) {
            menuButtons = new ArrayList<>();

            Vector2 menuButtonSize = new Vector2(255, 117);

            // The main menu button here returns to LOADING, which serves as the title menu after
            // loading, and resets the level.
            var restartButton = new MenuButton(
                    textures.get("playAgain"),
                    textures.get("playAgainHover"),
                    new Vector2(513, 394),
                    menuButtonSize,
                    (x) -> {
                        currentState = MenuState.IN_GAME;
                        gameController.resetLevel();
                        clearMenuButtons();
                        return false;
                    }
            );

            var menuButton = new MenuButton(
                    textures.get("mainMenu"),
                    textures.get("mainMenuHover"),
                    new Vector2(513, 240),
                    menuButtonSize,
                    (x) -> {
                        // Return to main menu
                        currentState = MenuState.LOADING;
                        gameController.resetLevel();
                        clearMenuButtons();
                        return false;
                    }
            );

            var quitButton = new MenuButton(
                    textures.get("quitGame"),
                    textures.get("quitGameHover"),
                    new Vector2(513, 86),
                    menuButtonSize,
                    (x) -> {
                        // Quit game
                        Gdx.app.exit();
                        return false;
                    }
            );

            menuButtons.add(List.of(restartButton));
            menuButtons.add(List.of(menuButton));
            menuButtons.add(List.of(quitButton));
        }

        renderMenu();
    }

    private void renderWinMenu() {
        if (menuButtons.isEmpty()) {
            menuButtons = new ArrayList<>();

            // The four win buttons share one row, so left and right move between them, from next
            // level to quit.
            Vector2 menuButtonSize = new Vector2(222, 106);

            var nextButton = new MenuButton(
                    textures.get("nextLevel"),
                    textures.get("nextLevelHover"),
                    new Vector2(120, 40),
                    menuButtonSize,
                    (x) -> {
                        currentState = MenuState.IN_GAME;
                        // Advances the game before the state is read again. The level runs on the
                        // next frame.
                        gameController.nextLevel();
                        clearMenuButtons();
                        return false;
                    }
            );

            var playAgainButton = new MenuButton(
                    textures.get("playAgain"),
                    textures.get("playAgainHover"),
                    new Vector2(393, 46),
                    menuButtonSize,
                    (x) -> {
                        currentState = MenuState.IN_GAME;
                        gameController.resetLevel();
                        clearMenuButtons();
                        return false;
                    }
            );

            var levelSelectButton = new MenuButton(
                    textures.get("levelSelect"),
                    textures.get("levelSelectHover"),
                    new Vector2(664, 46),
                    menuButtonSize,
                    (x) -> {
                        currentState = MenuState.LEVEL_SELECT;
                        gameController.resetLevel();
                        clearMenuButtons();
                        return false;
                    }
            );

            var quitButton = new MenuButton(
                    textures.get("quitGame"),
                    textures.get("quitGameHover"),
                    new Vector2(936, 40),
                    menuButtonSize,
                    (x) -> {
                        // Quit game
                        Gdx.app.exit();
                        return false;
                    }
            );

            menuButtons.add(List.of(nextButton, playAgainButton, levelSelectButton, quitButton));
        }

        renderMenu();
    }

    public void startLevel(int levelIndex) {
        // Does nothing before loading finishes. The caller still empties the menu list afterwards.
        if (gameController != null) {
            gameController.changeLevel(levelIndex);
            currentState = MenuState.IN_GAME;
        }
    }

    @Override
    public void pause() {
        // Only a level in play pauses; the loading screen and the menus stay as they are.
        if (currentState == MenuState.IN_GAME) {
            currentState = MenuState.PAUSED;
        }
    }

    @Override
    public void resume() {
        // Only a pause from PAUSED ends, so resuming the app does not leave the other menus.
        if (currentState == MenuState.PAUSED) {
            currentState = MenuState.IN_GAME;
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    @Override
    public void resize(int width, int height) {

    }

    /**
     * Resets the selection to the first button of the first row, so the next menu starts there,
     * and lets a press of Space (or A) held on into the next menu press nothing.
     */
    public void clearMenuButtons() {
        controllerX = 0;
        controllerY = 0;
        iceHeld = true;
        menuButtons.clear();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        mouseActive = true;
        controllerX = 0;
        controllerY = 0;
        // Input y counts down from the top, while menu y counts up from the bottom. A click at y
        // 700 becomes 20. The flip uses the fixed height of 720.
        screenY = height - screenY;
        // A clicked action can empty menuButtons mid-walk. The loop's next step then throws, and
        // the catch ends the walk.
        try {
            for (var m : menuButtons) {
                for (var menuButton : m) {
                    boolean hovered = menuButton.isHovered(screenX, screenY);
                    menuButton.setHovered(hovered);
                    // Each button is hovered or not based on the click position, and only a button
                    // under the cursor runs its action and clicks.
                    menuButton.checkButtonDown();
                    if (hovered) soundController.playUnoverlapped("menuClick");
                }
            }
        } catch (Exception e) {

        }

        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // The first release after pressState reaches 1 sets it to 2 and reports the event as not
        // handled. Other releases report it as handled.
        if (pressState == 1) {
            pressState = 2;
            return false;
        }
        return true;
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Keys are reported as handled and otherwise ignored. Keyboard navigation is read through
        // InputController in updateController.
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        // Hover follows the cursor, but only a click in touchDown runs an action.
        mouseActive = true;
        controllerX = 0;
        controllerY = 0;
        screenY = height - screenY;

        for (var m : menuButtons) {
            for (var button : m) {
                button.setHovered(button.isHovered(screenX, screenY));
            }
        }
        return true;
    }

    @Override
    public boolean scrolled(float dx, float dy) {
        return true;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * One rectangular, clickable menu entry. It can have a texture, a hover texture, both, or no
     * texture at all. A button with no texture is drawn by nothing but still reacts.
     */
    public static class MenuButton {
        private final Texture texture;
        private Texture hoverTexture;
        private final Vector2 dimensions;
        private final Vector2 position;
        private final Function<Integer, Boolean> action;
        private boolean hovered;

        /**
         * Hovering this button tints its texture light gray, because it has no hover texture.
         */
        public MenuButton(Texture texture, Vector2 position, Vector2 dimensions, Function<Integer, Boolean> action) {
            this.texture = texture;
            this.dimensions = dimensions;
            this.position = position;
            this.action = action;
        }

        public MenuButton(Texture texture, Texture hoverTexture, Vector2 position, Vector2 dimensions, Function<Integer, Boolean> action) {
            this.texture = texture;
            this.hoverTexture = hoverTexture;
            this.dimensions = dimensions;
            this.position = position;
            this.action = action;
        }

        /**
         * Leaves texture and hoverTexture null, so render skips it entirely.
         */
        public MenuButton(Vector2 position, Vector2 dimensions, Function<Integer, Boolean> action) {
            this.texture = null;
            this.dimensions = dimensions;
            this.position = position;
            this.action = action;
        }

        public void render(SpriteBatch batch) {
            if (texture != null) {
                var batchColor = batch.getColor();
                // With no hover texture, hover is shown by tinting the normal texture. With one,
                // the hover texture is drawn untinted.
                if (hovered && hoverTexture == null) {
                    batch.setColor(Color.LIGHT_GRAY);
                }
                batch.draw(hovered && hoverTexture != null ? hoverTexture : texture, position.x, position.y, dimensions.x, dimensions.y);

                batch.setColor(batchColor);
            }
        }

        /**
         * The bounds include every edge, in bottom-left, y-up menu coordinates. A button at (513,
         * 396) sized 255 by 117 covers x from 513 to 768 and y from 396 to 513.
         */
        public boolean isHovered(float screenX, float screenY) {
            return screenX >= position.x && screenX <= position.x + dimensions.x &&
                    screenY >= position.y && screenY <= position.y + dimensions.y;
        }

        public void setHovered(boolean isHovered) {
            hovered = isHovered;
        }

        /**
         * Runs the action only when hovered, passes it 0, and discards the Boolean it returns.
         */
        public void checkButtonDown() {
            if (hovered) {
                action.apply(0);
            }
        }

        /**
         * Returns the stored vector itself, which level select reuses to place a locked picture
         * exactly over a slot.
         */
        public Vector2 getPosition() {
            return position;
        }

        public Vector2 getDimensions() {
            return dimensions;
        }
    }
}
