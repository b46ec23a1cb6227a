package edu.nornedor.gdiac.scene2.layout;

import edu.nornedor.gdiac.scene2.SceneNode;

/**
 * A strategy that arranges the children of a scene node.
 *
 * A node runs its layout in {@link SceneNode#doLayout} and whenever its content size changes.
 * The caller supplies the layouts.
 */
public interface Layout {
    /**
     * Arranges the children of the given node.
     *
     * @param node  The node whose children are arranged
     */
    void layout(SceneNode node);
}
