/*
 * Builds a small scene graph on a single 1x1 white texture that every box shares. BoxNode
 * stretches that pixel over its content size in a tint, RowLayout positions the children of the
 * row, and the Scene renders all of it each frame. Clicks reach the scene's user input processor,
 * which calls nodeAt to search the top-level children from last to first. nodeAt descends into the
 * first node whose content bounds hold the point. The texture is made in create and freed in
 * dispose, after the scene.
 */
package edu.nornedor.gdiac.examples;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.scene2.Scene;
import edu.nornedor.gdiac.scene2.SceneNode;
import edu.nornedor.gdiac.scene2.layout.Layout;

import java.util.List;

/**
 * Shows a scene graph: a row of tinted boxes placed by a layout, and a rotated box clipped by its
 * parent's scissor. A click prints the name of the node under the mouse.
 */
public class SceneExample extends ApplicationAdapter {
    /** A node that draws a (white) texture over its content area, in its tint */
    static class BoxNode extends SceneNode {
        private final TextureRegion region;

        BoxNode(String name, TextureRegion region, Color tint, float x, float y, float width, float height) {
            super(x, y, width, height);
            this.region = region;
            setName(name);
            setColor(tint);
        }

        @Override
        public void draw(SpriteBatch batch, Affine2 transform, Color tint) {
            // The batch colour is set before the draw because the draw takes its colour from the
            // batch, and the tint changes from node to node.
            batch.setColor(tint);
            // The region is a single pixel, so scaling it to the content width and height under
            // the node's transform fills the whole box.
            batch.draw(region, getContentWidth(), getContentHeight(), transform);
        }
    }

    /** Places the children of a node in a row, 20 pixels apart, centred vertically */
    static class RowLayout implements Layout {
        @Override
        public void layout(SceneNode node) {
            float x = 20;
            for (SceneNode child : node.getChildren()) {
                // With a content height of 240, red (160 tall) gets y = 40, green (100) gets 70
                // and blue (200) gets 20; x runs 20, 200, 420.
                child.setPosition(x, (node.getContentHeight() - child.getHeight()) / 2);
                x += child.getWidth() + 20;
            }
        }
    }

    private Texture texture;
    private Scene scene;

    @Override
    public void create() {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        texture = new Texture(pixmap);
        pixmap.dispose();
        TextureRegion region = new TextureRegion(texture);

        scene = new Scene();
        scene.setSpriteBatch(new SpriteBatch());

        BoxNode row = new BoxNode("row", region, Color.LIGHT_GRAY, 80, 360, 620, 240);
        row.addChild(new BoxNode("red", region, Color.RED, 0, 0, 160, 160));
        row.addChild(new BoxNode("green", region, Color.GREEN, 0, 0, 200, 100));
        row.addChild(new BoxNode("blue", region, Color.BLUE, 0, 0, 180, 200));
        row.setLayout(new RowLayout());
        // The layout runs here, once all three children are added, so each x includes the widths
        // of the children before it.
        row.doLayout();
        scene.addChild(row);

        BoxNode window = new BoxNode("window", region, Color.SKY, 800, 120, 320, 320);
        // The bar below is 500 wide, which is more than this 320-wide window, so the scissor is
        // what cuts off its ends.
        window.setScissor();
        BoxNode bar = new BoxNode("bar", region, Color.GOLD, 0, 0, 500, 80);
        // With the anchor at the middle, position (160, 160) sits at the centre of the 320x320
        // window.
        bar.setAnchor(0.5f, 0.5f);
        bar.setPosition(160, 160);
        bar.setAngle((float) Math.toRadians(30));
        window.addChild(bar);
        scene.addChild(window);

        scene.setUserInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                SceneNode hit = nodeAt(scene.getChildren(), screenX, screenY);
                System.out.println("Clicked (" + screenX + "," + screenY + "): " + (hit == null ? "nothing" : hit.getName()));
                // Returning true marks the touch as handled.
                return true;
            }
        });
    }

    /** Returns the topmost node in the list, or its topmost descendant, under the screen point */
    private static SceneNode nodeAt(List<SceneNode> nodes, int screenX, int screenY) {
        for (int ii = nodes.size() - 1; ii >= 0; ii--) {
            SceneNode node = nodes.get(ii);
            if (node.inContentBounds(screenX, screenY)) {
                // Once a node holds the point, any child under it takes precedence; the earlier
                // siblings in the list are never checked.
                SceneNode child = nodeAt(node.getChildren(), screenX, screenY);
                return child == null ? node : child;
            }
        }
        return null;
    }

    @Override
    public void render() {
        ScreenUtils.clear(Color.BLACK);
        scene.render();
    }

    @Override
    public void dispose() {
        scene.dispose();
        // The regions of every box share this one texture, so it is freed once here rather than by
        // each node.
        texture.dispose();
    }

    /** Opens the example in a 1280x720 window */
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Scene example");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new SceneExample(), config);
    }
}
