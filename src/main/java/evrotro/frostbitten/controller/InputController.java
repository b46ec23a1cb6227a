package evrotro.frostbitten.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;

/**
 * Class for getting input across multiple platforms
 *
 */
public class InputController {

    //------------------Singleton Pattern-------------------//

    /** The singleton instance of the input controller */
    private static InputController mainController = null;

    /**
     * Returns the singleton instance of the input controller
     *
     * @return the singleton instance of the input controller
     */
    public static InputController getInstance() {
        if (mainController == null) {
            mainController = new InputController();
        }
        return mainController;
    }

    //-----------------------State Variables----------------//

    /** The first attached gamepad, or null if none */
    private Controller controller;

    /** Whether the manual reset button has been pressed */
    private boolean resetPressed;
    /** Whether the manual reset button was pressed last animation frame */
    private boolean resetPrevious;

    /** Whether the next level button has been pressed */
    private boolean nextPressed;
    /** Whether the next level button was pressed last animation frame */
    private boolean nextPrevious;

    /** Whether the previous level button has been pressed */
    private boolean prevPressed;
    /** Whether the previous level button was pressed last animation frame */
    private boolean prevPrevious;

    /** Whether the ice button has been pressed */
    private boolean icePressed;

    /** Whether the pause button has been pressed */
    private boolean pausePressed;
    /** Whether the pause button was pressed last animation frame */
    private boolean pausePrevious;

    /** Whether the ground pound button has been pressed */
    private boolean groundPoundPressed;
    /** Whether the ground pound button was pressed last animation frame */
    private boolean groundPoundPrevious;

    /** How much the user is moving to the right */
    private float horizontal;
    /** How much the user is moving up */
    private float vertical;

    /** Whether the jump button has been pressed */
    private boolean jump;

    /** Whether the debug button has been pressed */
    private boolean debugPressed;
    /** Whether the debug button has been pressed previously */
    private boolean debugPrevious;

    /**
     * Returns how much the user is moving horizontally
     *
     * Returns the amount of horizontal in 1 to -1 range.
     *
     * @return how much the user is moving horizontally
     */
    public float getHorizontal() {
        return horizontal;
    }

    /**
     * Returns how much the user is moving vertically
     *
     * Returns the amount of vertical movement in 1 to -1 range.
     *
     * @return how much the user is moving vertically
     */
    public float getVertical() { return vertical; }

    /**
     * Returns if the jump button has been pressed
     *
     * Returns the if the jump button is pressed
     *
     * @return if the jump button is pressed
     */
    public boolean didJump() {return jump; }

    /**
     * Returns if the ice button has been pressed
     *
     * Returns the if the ice button is pressed
     *
     * @return if the ice button is pressed
     */
    public boolean didIce() { return icePressed; }

    /**
     * Returns true if the reset button was pressed.
     *
     * @return true if the reset button was pressed.
     */
    public boolean didReset() { return resetPressed && !resetPrevious; }

    /**
     * Returns true if the pause button was pressed.
     *
     * @return true if the pause button was pressed.
     */
    public boolean didPause() { return pausePressed && !pausePrevious; }

    /**
     * Returns true if the next level button was pressed.
     *
     * @return true if the next level button was pressed.
     */
    public boolean didAdvance() { return nextPressed && !nextPrevious; }

    /**
     * Returns true if the last level button was pressed.
     *
     * @return true if the last level button was pressed.
     */
    public boolean didReturn() { return prevPressed && !prevPrevious; }

    /**
     * Returns true if the ground pound button was pressed.
     *
     * @return true if the ground pound button was pressed.
     */
    public boolean didGroundPound() {
        return groundPoundPressed && !groundPoundPrevious;
    }

    /**
     * Returns true if the debug button was pressed.
     *
     * @return true if the debug button was pressed.
     */
    public boolean didDebug() { return debugPressed && !debugPrevious; }

    /**
     * Previous states must be copied before reading new input, so each did method reports a press
     * only on the frame it begins.
     */
    public void sync() {
        resetPrevious = resetPressed;
        nextPrevious = nextPressed;
        prevPrevious = prevPressed;
        groundPoundPrevious = groundPoundPressed;
        debugPrevious = debugPressed;
        pausePrevious = pausePressed;
        readKeyboard();
    }

    private void readKeyboard() {
        boolean controllerChanged = false;
        // Check to see if a GamePad is connected
        if (Controllers.getControllers().size > 0) {
            // A different first gamepad, or one disconnecting, counts as a controller change and
            // triggers a pause.
            if (controller != Controllers.getControllers().first()) {
                controllerChanged = true;
            }
            controller = Controllers.getControllers().first();

        } else {
            // If we have an controller and it disconnected, then pause.
            if (controller != null) {
                controllerChanged = true;
            }
            controller = null;
        }

        // Pause is held while a controller change is seen or Escape is down; the edge check in
        // didPause turns it into a single press.
        pausePressed = controllerChanged || Gdx.input.isKeyPressed(Input.Keys.ESCAPE);

        resetPressed = Gdx.input.isKeyPressed(Input.Keys.R);


        // Left-right movement.
        horizontal = 0.0f;

        if (Gdx.input.isKeyPressed(Input.Keys.D) || Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            horizontal = 1.0f;
        }

        // Left is tested after right, so holding both directions yields -1.
        if (Gdx.input.isKeyPressed(Input.Keys.A) || Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            horizontal = -1.0f;
        }

        // Up-down movement
        vertical = 0.0f;
        if (Gdx.input.isKeyPressed(Input.Keys.W) || Gdx.input.isKeyPressed(Input.Keys.UP)) {
            vertical = 1.0f;
        }

        // Down is tested after up, so holding both yields -1.
        if (Gdx.input.isKeyPressed(Input.Keys.S) || Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
            vertical = -1.0f;
        }

        // Down keys also trigger ground pound, so moving down and ground pounding always coincide
        // on the keyboard.
        groundPoundPressed = (Gdx.input.isKeyPressed(Input.Keys.G)) || (Gdx.input.isKeyPressed(Input.Keys.S) || Gdx.input.isKeyPressed(Input.Keys.DOWN));

        icePressed = Gdx.input.isKeyPressed(Input.Keys.SPACE);

        jump = (Gdx.input.isKeyPressed(Input.Keys.W)) || (Gdx.input.isKeyPressed(Input.Keys.UP));

        // Next, previous and debug are cleared every read and never set here, so their did methods
        // return false.
        nextPressed = false;
        prevPressed = false;
        debugPressed = false;

        // Also control with controller, by raw button index
        if (controller != null) {
            // Buttons 6 and 4 pressed together cancel each other, so neither pause nor reset fires
            // from the pad.
            pausePressed = pausePressed || (controller.getButton(6)) && !controller.getButton(4);
            resetPressed = resetPressed || (controller.getButton(4) && !controller.getButton(6));

            // Pad directions override the keyboard value rather than adding to it, and button 13
            // wins over 14 when both are held.
            if (controller.getButton(14)) horizontal = 1.0f;
            if (controller.getButton(13)) horizontal = -1.0f;

            if (controller.getButton(11)) vertical = 1.0f;
            if (controller.getButton(12)) vertical = -1.0f;

            // Button 12 both moves down and ground pounds, matching the keyboard down keys.
            groundPoundPressed = (groundPoundPressed ||
                    (controller.getButton(12) ||
                            controller.getButton(1)));

            icePressed = icePressed || (controller.getButton(0));
            jump = (jump || (controller.getButton(11)));

            nextPressed = false;
            prevPressed = false;
            debugPressed = false;
        }
    }

    public boolean isControllerConnected() {
        return controller != null;
    }
}
