package evrotro.frostbitten;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Box2D;

import evrotro.frostbitten.controller.MenuController;

/**
 * Root class for a LibGDX.
 *
 * Initializes Box2D and passes rendering and disposal on to the menu controller.
 */
public class GDXRoot extends ApplicationAdapter {

    private MenuController menuController; // Controller for the menu screen

    @Override
    public void create() {
        // Box2D natives must be loaded before any World is built, so this runs before the menu
        // controller that creates levels.
        Box2D.init();
        menuController = new MenuController("assets.json", 1);
    }

    @Override
    public void render() {
        // Clear the screen
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Seconds since the last frame; passed straight through so the menu controller drives all
        // timing.
        float dt = Gdx.graphics.getDeltaTime();
        menuController.render(dt);
    }

    @Override
    public void dispose() {
        menuController.dispose();
    }
}
