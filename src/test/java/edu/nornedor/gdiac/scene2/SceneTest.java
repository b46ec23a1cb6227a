/*
 * Tests Scene inside the running test window on the GL thread. It covers conversions between
 * screen, world and node coordinates, hit tests through ancestors, rendering a scene without a
 * camera, child management, and touch input passing from the scene down to a grandchild.
 */
package edu.nornedor.gdiac.scene2;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import edu.nornedor.gdiac.GLTestApp;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static edu.nornedor.gdiac.scene2.SceneNodeTest.assertNear;
import static org.junit.jupiter.api.Assertions.*;

/** Scenes in the 1280x720 window of the test application: coordinates, children and input */
class SceneTest {
    @Test
    void screenWorldAndNodeCoordinatesAgree() {
        GLTestApp.run(() -> {
            Scene scene = new Scene();
            SceneNode parent = new SceneNode(100, 100, 400, 300);
            SceneNode child = new SceneNode(350, 50, 100, 100);
            parent.addChild(child);
            scene.addChild(parent);
            // Screen y runs down from the top of the window; world (0,0) is its bottom left
            Vector3 world = scene.screenToWorldCoords(new Vector2(500, 500));
            // In a 720-high window, screen y 500 is world y 220.
            assertNear(500, 220, new Vector2(world.x, world.y));
            // The child's origin is the parent's (100,100) plus (350,50), that is (450,150), so
            // world (500,220) is node (50,70).
            assertNear(50, 70, child.screenToNodeCoords(new Vector2(500, 500)));
            assertNear(500, 500, scene.worldToScreenCoords(new Vector3(500, 220, 0)));
            assertNear(500, 500, child.nodeToScreenCoords(new Vector2(50, 70)));
            // A hit needs the point inside every ancestor too
            assertTrue(child.inContentBounds(500, 500));
            // World (525,220) is inside the child at (75,70), but the parent's content ends at x
            // 500.
            assertFalse(child.inContentBounds(525, 500));
            // World (300,220) is parent point (200,120), inside its 400x300 content.
            assertTrue(parent.inContentBounds(300, 500));

            // A scene of a (0,0) hint has no camera, and draws through the batch's own projection
            Scene bare = new Scene(0, 0);
            bare.setSpriteBatch(new SpriteBatch());
            bare.render();
            bare.dispose();
        });
    }

    @Test
    void sceneFindsSwapsRemovesAndHandsOnInput() {
        GLTestApp.run(() -> {
            List<SceneNode> touched = new ArrayList<>();
            Scene scene = new Scene();
            SceneNode a = new SceneNode(), b = new SceneNode(), c = new SceneNode();
            SceneNode grandchild = new SceneNode() {
                @Override
                public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                    touched.add(this);
                    return true;
                }
            };
            scene.addChild(a);
            a.addChild(grandchild);
            scene.addChild(b);
            b.setName("b");
            assertSame(b, scene.getChildByName("b"));

            // With true, c takes a's grandchild, which stays in the same scene.
            scene.swapChild(a, c, true);
            assertSame(c, scene.getChild(0));
            assertSame(c, grandchild.getParent());
            assertSame(scene, grandchild.getScene());
            scene.addChild(a);
            // a, added back at the end, detaches itself, leaving c and b.
            a.removeFromParent();
            assertEquals(List.of(c, b), scene.getChildren());

            // The touch reaches the grandchild through c, and the grandchild's true return is what
            // the scene reports.
            assertTrue(scene.touchDown(1, 2, 0, 0));
            assertEquals(List.of(grandchild), touched);
        });
    }
}
