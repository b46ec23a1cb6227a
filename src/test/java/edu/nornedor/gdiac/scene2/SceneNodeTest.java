/*
 * Tests SceneNode with no scene attached. It covers building a node from JSON, converting points
 * between node, parent and world space, and adding, finding, removing and swapping children. It
 * also runs layouts down the tree, where the stacking layout makes each expected position follow
 * from the heights of the children before it.
 */
package edu.nornedor.gdiac.scene2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;

import edu.nornedor.gdiac.scene2.layout.Layout;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Scene nodes outside a scene: JSON, transforms, children and layout */
class SceneNodeTest {
    /**
     * Compares within 1e-3 and prints both points on failure; SceneTest imports it too.
     */
    static void assertNear(float x, float y, Vector2 actual) {
        assertTrue(actual.epsilonEquals(x, y, 1e-3f), "expected (" + x + "," + y + ") but was " + actual);
    }

    @Test
    void jsonNodeKeepsItsAnchorApartFromItsPosition() {
        SceneNode node = new SceneNode(null, new JsonReader().parse(
                "{anchor:[0.5,0.5],position:[100,50],size:[40,20],angle:90,color:\"ff00ff80\"}"));
        assertNear(0.5f, 0.5f, node.getAnchor());
        assertNear(100, 50, node.getPosition());
        assertEquals(new Color(1, 0, 1, 128 / 255f), node.getColor());
        // The anchor (20,10) sits at the position, and the node turns about it
        assertNear(100, 50, node.nodeToParentCoords(new Vector2(20, 10)));
        // Size 40x20 with anchor (0.5,0.5) puts the anchor at (20,10). Node (0,0) lies (-20,-10)
        // from it, which a 90 degree turn makes (10,-20), and adding the position gives (110,30).
        assertNear(110, 30, node.nodeToParentCoords(new Vector2(0, 0)));
    }

    @Test
    void conversionsBetweenNodeParentAndWorld() {
        SceneNode parent = new SceneNode(100, 50, 200, 100);
        parent.setScale(2);
        SceneNode child = new SceneNode(10, 20, 30, 40);
        parent.addChild(child);
        Vector2 world = child.nodeToWorldCoords(new Vector2(5, 5));
        // Child point (5,5) is (15,25) in the parent; scaled by 2 and offset by the parent's
        // (100,50), it becomes (130,100).
        assertNear(130, 100, world);
        assertNear(5, 5, child.worldToNodeCoords(world));
        // Converting from the parent leaves the node's own transform as it was
        for (int ii = 0; ii < 2; ii++) {
            assertNear(5, 5, child.parentToNodeCoords(new Vector2(15, 25)));
        }
        assertNear(15, 25, child.nodeToParentCoords(new Vector2(5, 5)));
    }

    @Test
    void findAndRemoveChildren() {
        SceneNode root = new SceneNode(), a = new SceneNode(), b = new SceneNode(), c = new SceneNode();
        root.addChild(a);
        root.addChildWithName(b, "b");
        root.addChildWithName(c, "c");
        assertSame(c, root.getChildByName("c"));
        assertNull(root.getChildByName("d"));

        root.removeChild(a);
        root.removeChild(c);
        assertEquals(List.of(b), root.getChildren());
        // Removal clears the parent link, so a can be added again, and it then goes to the end at
        // index 1.
        assertNull(a.getParent());
        root.addChild(a);
        assertSame(a, root.getChild(1));
    }

    @Test
    void swapChildHandsTheGrandchildrenOver() {
        SceneNode root = new SceneNode(), a = new SceneNode(), b = new SceneNode();
        SceneNode grandchild = new SceneNode(), own = new SceneNode();
        root.addChild(a);
        a.addChild(grandchild);
        b.addChild(own);
        // With true, a's children move to b after b's own, and a is left empty and detached;
        // re-adding a appends it after b.
        root.swapChild(a, b, true);
        assertSame(b, root.getChild(0));
        assertSame(root, b.getParent());
        assertEquals(List.of(own, grandchild), b.getChildren());
        assertSame(b, grandchild.getParent());
        assertEquals(0, a.getChildCount());
        root.addChild(a);
        assertSame(a, root.getChild(1));
    }

    @Test
    void layoutRunsThroughTheTreeAndOnResize() {
        // Stacks the children upwards from the bottom of the node
        Layout stack = node -> {
            float y = 0;
            for (SceneNode child : node.getChildren()) {
                child.setPosition(0, y);
                y += child.getHeight();
            }
        };
        SceneNode root = new SceneNode(0, 0, 100, 100), inner = new SceneNode(0, 0, 50, 50);
        SceneNode a = new SceneNode(0, 0, 10, 30), b = new SceneNode(0, 0, 10, 10), c = new SceneNode(7, 7, 10, 10);
        root.setLayout(stack);
        inner.setLayout(stack);
        root.addChild(a);
        root.addChild(inner);
        inner.addChild(b);
        inner.addChild(c);
        // doLayout runs inner's layout too. a (height 30) sits at y 0 and inner at 30, while
        // inside inner b takes 0 and c is moved from (7,7) to 10.
        root.doLayout();
        assertNear(0, 30, inner.getPosition());
        assertNear(0, 10, c.getPosition());

        SceneNode d = new SceneNode(5, 5, 10, 10);
        root.addChild(d);
        // Resizing lays the node out again: a and inner (heights 30 and 50) put d at y 80.
        root.setContentSize(200, 200);
        assertNear(0, 80, d.getPosition());
    }
}
