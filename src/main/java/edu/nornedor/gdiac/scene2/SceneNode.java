package edu.nornedor.gdiac.scene2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.Scissor;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.scene2.layout.Layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A node in a scene graph. Position, anchor, content size, scale and angle are folded into the
 * combined matrix, which maps node coordinates to parent coordinates. childOffset is -1 for a free
 * node, the node's index in its parent's list when attached, and -2 after dispose.
 */
public class SceneNode {
    /* The position of the node in the current coordinate system. */
    protected Vector2 position;

    /* The 2D location about which this node rotates and scales. */
    protected Vector2 anchor;

    /* The untransformed dimensions of this node. */
    protected Vector2 contentSize;

    /* The blending color of the scene's graph. */
    protected Color tintColor;
    /* Whether the blending color looks to its parent */
    protected boolean hasParentColor;

    /* Whether the node is visible. */
    protected boolean isVisible;

    /* Optional shape for clipping the drawing of this node. */
    protected Scissor scissor;

    /* The x-axis and y-axis scaling values. */
    protected Vector2 scale;
    /* The rotation angle of the node, in radians. */
    protected float angle;

    /* User specified transform matrix (if applicable) */
    protected Affine2 transform;
    /* Whether to use an alternate transform */
    protected boolean useTransform;

    /* The existing transform matrix, if applicable. */
    protected Affine2 combined;

    /** The list of this scene's children */
    protected List<SceneNode> children;
    /** The parent of this scene (in the scene graph) */
    protected SceneNode parent;
    /** The scene graph controlling this node */
    protected Scene graph;
    /** The current layout for this node */
    protected Layout layout;
    /** The position of this node among it's siblings */
    protected int childOffset;

    /** The integer tag for searching/pruning */
    protected int tag;
    /** The string tag for name-based searches */
    protected String name;
    /** A cached hash code for faster string matching */
    protected int hashOfName;
    /** The type of this node */
    protected String classname;

    /** The render priority for this node (larger means higher) */
    protected float priority;
    /** The JSON reader which created this node (if not programmatic, null otherwise) */
    protected JsonValue json;

    /*
     * Temporary Color used in computing blending colors.
     *
     * WARNING: This cache is not thread safe. It is ok to use in rendering, because
     * that is controlled by a single application thread. Do not use anywhere else!
     */
    private Color colorCache = new Color(Color.WHITE);
    /* Several temporary vectors cached for efficient computation */
    private final Vector2 vectorCache  = new Vector2();
    /* Several temporary vectors cached for efficient computation */
    private final Vector2 vectorCache2 = new Vector2();
    /* Several temporary vectors cached for efficient computation */
    private final Vector2 vectorCache3 = new Vector2();
    /* Several temporary vectors cached for efficient computation */
    private final Vector2 vectorCache4 = new Vector2();

    /** This matrix is used in computing the geometry */
    private final Affine2 affineCache = new Affine2();
    /* Temporary Scissor rectangle */
    private final Scissor    scissorCache   = new Scissor();
    /* Several temporary rectangle cached for efficient computation */
    private final Rectangle rectangleCache = new Rectangle();
    /* Several temporary 3D vectors cached for efficient computation */
    private final Vector3 cacheCoords = new Vector3();

    /**
     * The defaults are anchor (0,0), zero content size, a white tint that multiplies with the
     * parent's, and scale 1. The matrix starts as the identity.
     */
    public SceneNode() {
        // Initialize attributes
        position = new Vector2();
        anchor = new Vector2();
        contentSize = new Vector2();
        tintColor = new Color(Color.WHITE);
        hasParentColor = true;
        // Initialize geometry
        isVisible = true;
        scale = new Vector2(1,1);
        angle = 0.0f;
        useTransform = false;
        combined = new Affine2();
        // Graph management
        children = new ArrayList<>();
        // -1 marks a free node; addChild asserts exactly this value.
        childOffset = -1;
    }

    /**
     * This stores the caller's vector itself, not a copy. With a zero anchor, scale 1 and no
     * rotation, the matrix is just a translation by pos, so only the translation entries are set.
     */
    public SceneNode(Vector2 pos) {
        this();
        position = pos;
        combined.m02 = pos.x;
        combined.m12 = pos.y;
    }

    public SceneNode(float x, float y) {
        this(new Vector2(x,y));
    }

    /**
     * Reinitializes the dimensions of this node.
     * @param size  the dimensions of the node.
     * @return the current (modified) node for chaining
     */
    public SceneNode set(Vector2 size) {
        // Only a disposed node (offset -2) may be reinitialized. Offset is set back to -1 at the
        // end so the node can be added to a parent again.
        assert childOffset == -2 : "Attempting to reinitialize a Node";

        // This stores the given vector itself, not a copy.
        contentSize = size;
        combined = new Affine2();

        childOffset = -1;
        return this;
    }

    /**
     * Reinitializes the dimensions of this node.
     *
     * @param width     The width of the node in the scene graph
     * @param height    The height of the node in the scene graph
     * @return the current (modified) node for chaining
     */
    public SceneNode set(float width, float height) {
        return set(new Vector2(width,height));
    }

    /**
     * The rectangle's position and size are copied into this node's own vectors. With the default
     * zero anchor, its lower-left corner is placed at (x,y).
     */
    public SceneNode(Rectangle rect) {
        this();
        rect.getPosition(this.position);
        rect.getSize(contentSize);
        combined.m02 = rect.getX();
        combined.m12 = rect.getY();

        childOffset = -1;
    }

    /**
     * Creates a SceneNode with the specified bounds.
     *
     * The (x,y) position specifies the location of the lower left corner within the
     * parent's content area.
     *
     * @param x     The x-coordinate of the origin
     * @param y     The y-coordinate of the origin
     * @param width The width of the node in the scene graph
     * @param height The height of the node in the scene graph
     */
    public SceneNode(float x, float y, float width, float height) {
        this(new Rectangle(x,y,width,height));
    }

    /**
     * Creates a new SceneNode from the given JSON tree.
     *
     * The JSON value is the one provided by the asset manager.  It has all of
     * the properties of the SceneNode.
     *
     * @param manager   The asset manager for this app
     * @param data      The JSON tree defining the node's properties.
     */
    public SceneNode(AssetDirectory manager, JsonValue data) {
        // The node starts at the origin. Null data yields a default node with no JSON attached.
        this(0, 0);
        if (data == null) {
            return;
        }

        Vector2 value = new Vector2();
        // Import the anchor first (2 val)
        if (data.has("anchor")) {
            JsonValue pos = data.get("anchor");
            assert pos.size >= 2 : "'anchor' must be a two-element number array";
            value.x = pos.getFloat(0);
            value.y = pos.getFloat(1);
            setAnchor(value.x, value.y);
        }
        // Import the position next (2 val)
        if (data.has("position")) {
            JsonValue pos = data.get("position");
            assert pos.size >= 2 : "'position' must be a two-element number array";
            value.x = pos.getFloat(0);
            value.y = pos.getFloat(1);
            setPosition(value);
        }
        // Import the rendering order next (1 val)
        if (data.has("priority")) {
            priority = data.getFloat("priority",0.0f);
        }
        if (data.has("color")) {
            JsonValue color = data.get("color");
            // A string color is parsed as hex by Color.valueOf. A null string falls back to white.
            if (color.isString()) {
                String hex = color.asString();
                if (hex == null) {
                    hex = "#ffffff";
                }
                tintColor.set(Color.valueOf(hex));
            } else {
                assert color.size >= 4 : "'color' must be a four-element number array";
                // Numeric components are clamped to 0..255 and then divided by 255. For example,
                // 300 becomes 1.0, -5 becomes 0, and 128 becomes about 0.502.
                tintColor.r = Math.max(Math.min(color.getInt(0), 255), 0) / 255.0f;
                tintColor.g = Math.max(Math.min(color.getInt(1), 255), 0) / 255.0f;
                tintColor.b = Math.max(Math.min(color.getInt(2), 255), 0) / 255.0f;
                tintColor.a = Math.max(Math.min(color.getInt(3), 255), 0) / 255.0f;
            }
        }
        // Import the visibility next
        isVisible = data.getBoolean("visible",true);

        // The matrix is rebuilt only if size, scale or angle was given. It is rebuilt once, after
        // all three have been read, because setting the size directly does not rebuild it.
        boolean transform = false;
        if (data.has("size")) {
            transform = true;
            JsonValue size = data.get("size");
            assert size.size >= 2 : "'size' must be a two-element number array";
            contentSize.x = size.getFloat(0);
            contentSize.y = size.getFloat(1);
        }
        if (data.has("scale")) {
            transform = true;
            JsonValue scale = data.get("scale");
            // A JSON number has size 0, so "scale": 2 is read as a uniform scale of (2,2). An
            // array gives separate x and y values.
            if (scale.size > 0) {
                this.scale.x = scale.getFloat(0);
                this.scale.y = scale.getFloat(1);
            } else {
                this.scale.x = scale.asFloat();
                this.scale.y = this.scale.x;
            }
        }
        if (data.has("angle")) {
            transform = true;
            angle = data.getFloat("angle",0.0f);
            // The JSON angle is in degrees and is stored in radians. For example, 90 becomes about
            // 1.5708.
            angle = (float)(angle*Math.PI/180.f);
        }
        if (transform && !useTransform) {
            updateTransform();
        }

        // The source JSON is kept so getJSON can return it. Nodes built in code leave this null.
        json = data;
    }

    /**
     * Deletes this node, releasing all resources
     */
    public void dispose() {
        // The node is detached only if it is attached; offset 0 or more is its index in the
        // parent.
        if (childOffset >= 0) {
            removeFromParent();
        }
        removeAllChildren();
        position.set(0,0);
        anchor.set(0,0);
        contentSize.set(0,0);
        tintColor.set(Color.WHITE);
        hasParentColor = true;
        isVisible = true;
        scale.set(1,1);
        angle = 0.0f;
        if (transform != null) {
            transform.set(new Affine2());
        }
        useTransform = false;
        combined.set(new Affine2());
        parent = null;
        graph = null;
        // -2 marks the node as disposed. set() asserts this value before reuse, and addChild
        // rejects it.
        childOffset = -2;
        tag = 0;
        name = "";
        hashOfName = 0;
        priority = 0.0f;
        json = null;
    }

    /**
     * Copies the attributes of this node into dst.
     *
     * This method only copies the node attributes. It ignores the node graph.
     *
     * @param dst   The scene node to set
     * @return the modified node dst
     */
    public SceneNode copy(SceneNode dst) {
        // These are plain reference assignments. Afterwards dst shares the same vector, color and
        // matrix objects with this node, so changing one changes the other. Children, parent,
        // scene and offset are not touched.
        dst.position = position;
        dst.anchor = anchor;
        dst.contentSize = contentSize;
        dst.tintColor = tintColor;
        dst.hasParentColor = hasParentColor;
        dst.isVisible = isVisible;
        dst.scale = scale;
        dst.angle = angle;
        dst.transform = transform;
        dst.useTransform = useTransform;
        dst.combined = combined;
        dst.tag = tag;
        dst.name = name;
        dst.hashOfName = hashOfName;
        dst.priority = priority;
        dst.json = json;
        return dst;
    }


    /**
     * Returns the tag for this node.
     *
     * @return the tag for this node.
     */
    public int getTag() {
        return tag;
    }

    /**
     * Sets the tag for this node.
     *
     * @param tag the tag for this node.
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Returns the name of this node.
     *
     * @return the name of this node.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name for this node.
     *
     * @param name the name for this node.
     */
    public void setName(String name) {
        this.name = name;
        // The hash is cached alongside the name. A null name throws here.
        hashOfName = name.hashCode();
    }

    /**
     * Returns the type of this scene graph.
     *
     * This method is useful when comparing against the JSON data to determine how to cast.
     *
     * @return the type of this scene graph.
     */
    public String getClassName() {
        return classname;
    }

    /**
     * Returns a description of the scene graph.
     *
     * If verbose is false, this method will only return information about this node.
     * Set verbose to true to return information about the full scene graph.
     *
     * @return a description of the scene graph.
     */
    public String toString(boolean verbose) {
        StringBuilder sb = new StringBuilder();
        // The verbose form adds the class name and recurses into children, one line per child.
        sb.append(verbose ? "libgdx::" + classname + "(tag:" : "(tag:");
        sb.append(tag).append(", name:").append(name);
        sb.append(", children:").append(children.size());
        sb.append(")");
        if (verbose) {
            sb.append("\n");
            for(SceneNode child : children) {
                sb.append("  ").append(child.toString(true));
            }
        }
        return sb.toString();
    }

    /**
     * Returns a description of this scene graph.
     *
     * @return a description of this scene graph.
     */
    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * Returns the JSON reader for this scene graph, if created using this format
     *
     * @return the JSON reader for this scene graph, if created using this format
     */
    public JsonValue getJSON() {
        return json;
    }

    /**
     * Returns the position of this node in the current coordinate system.
     *
     * @return the position of this node in the current coordinate system.
     */
    public Vector2 getPosition() {
        return position;
    }

    /**
     * Sets the position of this node in the current coordinate system.
     *
     * Obtain the actual (transformed) position using {@link #getWorldPosition}
     *
     * @param position the position of this node in the current coordinate system.
     */
    public void setPosition(Vector2 position) {
        setPosition(position.x,position.y);
    }

    /**
     * Sets the position of this node in the current coordinate system.
     *
     * Obtain the actual (transformed) position using {@link #getWorldPosition}
     *
     * @param x     The x-coordinate of this node in the current coordinate system.
     * @param y     The y-coordinate of this node in the current coordinate system.
     */
    public void setPosition(float x, float y) {
        this.position.set(x,y);
        updateTransform();
    }

    /**
     * Returns the x-position of this node in the current coordinate system.
     *
     * @return the x-position of this node in the current coordinate system.
     */
    public float getPositionX() {
        return getPosition().x;
    }

    /**
     * Sets the x-position of this node in the current coordinate system.
     *
     * Obtain the actual (transformed) position using {@link #getWorldPosition}
     *
     * @param x     The x-coordinate of this node in the current coordinate system.
     */
    public void setPositionX(float x) {
        setPosition(x,getPositionY());
    }

    /**
     * Returns the y-position of this node in the current coordinate system.
     *
     * @return the y-position of this node in the current coordinate system.
     */
    public float getPositionY() {
        return getPosition().y;
    }

    /**
     * Sets the y-position of this node in the current coordinate system.
     *
     * Obtain the actual (transformed) position using {@link #getWorldPosition}
     *
     * @param y     The y-coordinate of this node in the current coordinate system.
     */
    public void setPositionY(float y) {
        setPosition(getPositionX(),y);
    }

    /**
     * Returns the position of this node's anchor point in the world coordinate system.
     *
     * This is different from {@link #getPosition}, which is the position in the
     * parent node's coordinate system.
     *
     * @return the position of this node in the world coordinate system.
     */
    public Vector2 getWorldPosition() {
        // The anchor is converted to pixels before mapping to world space. For example, anchor
        // (0.5,0.5) on a 100x40 node is the local point (50,20).
        return nodeToWorldCoords(new Vector2(anchor).scl(getContentSize()));
    }

    /**
     * Returns the dimensions of this node, prior to any transforms
     *
     * The polygon may be scaled and rotated relative to this size.
     *
     * @return the dimensions of this node
     */
    public Vector2 getContentSize() {
        return contentSize;
    }

    /**
     * Sets the dimension of this node, prior to any transforms
     *
     * This method automatically updates the transformation matrix for this SceneNode.
     * This caches the scale and angle, so they do not have to be done every frame.
     *
     * This method also updates the position so that the anchor point is unchanged. An
     * anchor point of (0.5,0.5) corresponds to the center, so the position is normally
     * unaffected.
     *
     * @param size the dimensions of this node.
     */
    public void setContentSize(Vector2 size) {
        // vectorCache2 and vectorCache3 are used here because size may itself be vectorCache,
        // which setContentSize(float,float) passes in. Writing to vectorCache before size is
        // copied would corrupt the new size.
        vectorCache2.set(anchor);
        vectorCache3.set(size);
        // Position moves by anchor*(newSize - oldSize). With scale 1 and no rotation this keeps
        // position - anchor*size constant, so the lower-left corner stays put. For example, anchor
        // (0.5,0.5) with a size change from 100x100 to 120x80 moves position by (10,-10).
        position.add(vectorCache2.scl(vectorCache3.sub(contentSize)));
        this.contentSize.set(size);

        if (!useTransform) {
            updateTransform();
        }

        // A size change re-runs layout for this node and then recursively for its children.
        if (layout != null) {
            doLayout();
        }
    }

    /**
     * Sets the dimension of this node, prior to any transforms
     *
     * This method automatically updates the transformation matrix for this SceneNode.
     * This caches the scale and angle, so they do not have to be done every frame.
     *
     * @param width the node's width
     * @param height the node's height
     */
    public void setContentSize(float width, float height) {
        // This passes vectorCache. setContentSize copies it into contentSize before
        // updateTransform reuses that cache.
        setContentSize(vectorCache.set(width,height));
    }

    /**
     * Returns the width of this node, prior to any transforms
     *
     * The polygon may be scaled and rotated relative to this size.
     *
     * @return the width of this node
     */
    public float getContentWidth() {
        return getContentSize().x;
    }

    /**
     * Sets the width of this node, prior to any transforms
     *
     * This method automatically updates the transformation matrix for this SceneNode.
     * This caches the scale and angle, so they do not have to be done every frame.
     *
     * This method also updates the position so that the anchor point is unchanged. An
     * anchor point of (0.5,0.5) corresponds to the center, so the position is normally
     * unaffected.
     *
     * @param width the node's width
     */
    public void setContentWidth(float width) {
        setContentSize(width,getContentHeight());
    }

    /**
     * Returns the height of this node, prior to any transforms
     *
     * The polygon may be scaled and rotated relative to this size.
     *
     * @return the height of this node
     */
    public float getContentHeight() {
        return getContentSize().y;
    }

    /**
     * Sets the height of this node, prior to any transforms
     *
     * This method automatically updates the transformation matrix for this SceneNode.
     * This caches the scale and angle, so they do not have to be done every frame.
     *
     * This method also updates the position so that the anchor point is unchanged. An
     * anchor point of (0.5,0.5) corresponds to the center, so the position is normally
     * unaffected.
     *
     * @param height the node's height
     */
    public void setContentHeight(float height) {
        setContentSize(getContentWidth(),height);
    }

    /**
     * Returns the bounding rectangle for this node used by the layout manager.
     *
     * This is the rectangle is always axis aligned and ignores any transforms (it is
     * the contentSize). In addition, unless overridden in a subclass, it always has
     * a position of (0,0). Subclasses with adjustable regions would override this
     * method.
     *
     * @return the bounding rectangle for this node used by the layout manager.
     */
    public Rectangle getLayoutBounds() {
        return new Rectangle(0,0,contentSize.x,contentSize.y);
    }

    /**
     * Returns the bounding rectangle for this node used by the layout manager.
     *
     * This is the rectangle is always axis aligned and ignores any transforms (it is
     * the contentSize). In addition, unless overridden in a subclass, it always has
     * a position of (0,0). Subclasses with adjustable regions would override this
     * method.
     *
     * @param rectangle The rectangle to store the content bounds
     * @return the bounding rectangle for this node used by the layout manager.
     */
    public Rectangle getLayoutBounds(Rectangle rectangle) {
        return rectangle.set(0, 0, contentSize.x, contentSize.y);
    }

    /**
     * Returns the dimensions of this node in the parent's coordinate system.
     *
     * This size includes any scaling and rotation.  This is the axis-aligned bounding box.
     *
     * @return the dimensions of this node in the parent's coordinate system.
     */
    public Vector2 getSize() {
        Rectangle bounds = getBoundingBox(rectangleCache);
        return new Vector2(bounds.width,bounds.height);
    }

    /**
     * Returns the dimensions of this node in the parent's coordinate system.
     *
     * The result is stored in vector, which is returned by this method.  This
     * value includes any scaling and rotation.  This is the axis-aligned
     * bounding box.
     *
     * @param vector The vector to store the result
     *
     * @return the dimensions of this node in the parent's coordinate system.
     */
    public Vector2 getSize(Vector2 vector) {
        Rectangle bounds = getBoundingBox(rectangleCache);
        return vector.set(bounds.width,bounds.height);
    }

    /**
     * Returns the width of this node in the parent's coordinate system.
     *
     * This value includes any scaling and rotation.  This is the axis-aligned
     * bounding box.
     *
     * @return the width of this node in the parent's coordinate system.
     */
    public float getWidth() {
        // vectorCache is reused as the output. getBoundingBox has finished with it before getSize
        // writes the width and height.
        return getSize(vectorCache).x;
    }

    /**
     * Returns the height of this node in the parent's coordinate system.
     *
     * This value includes any scaling and rotation.  This is the axis-aligned
     * bounding box.
     *
     * @return the height of this node in the parent's coordinate system.
     */
    public float getHeight() {
        return getSize(vectorCache).y;
    }

    /**
     * Returns the bounding box of node in parent coordinates.
     *
     * This rectangle includes any scaling and rotation.  This is the axis-aligned
     * bounding box.
     *
     * @return the bounding box of the node in parent coordinates.
     */
    public Rectangle getBoundingBox() {
        return getBoundingBox(new Rectangle());
    }

    /**
     * Returns the bounding box of the node in parent coordinates.
     *
     * This rectangle includes any scaling and rotation.  This is the axis-aligned
     * bounding box.
     *
     * The result is stored in rectangle, which is returned by this method.
     *
     * @param rectangle The rectangle to store the result
     *
     * @return the bounding box of the node in parent coordinates.
     */
    public Rectangle getBoundingBox(Rectangle rectangle) {
        // All four corners are transformed and the min/max taken, giving an axis-aligned box in
        // parent space. For example, a 100x50 node rotated by π/2 gives a box about 50 wide and
        // 100 high.
        Affine2 aff = getNodeToParentTransform();
        Rectangle rect = rectangleCache.set(0, 0, contentSize.x, contentSize.y);

        // Negative widths or heights are handled, so the four points are always the rectangle's
        // corners whatever the sign.
        Vector2 point1 = vectorCache.set(rect.width < 0 ? rect.x+rect.width : rect.x,
                rect.height < 0 ? rect.y +rect.height : rect.y);
        Vector2 point2 = vectorCache2.set(rect.width < 0 ? rect.x+rect.width : rect.x,
                rect.height < 0 ? rect.y : rect.y+ rect.height);
        Vector2 point3 = vectorCache3.set(rect.width < 0 ? rect.x : rect.x+rect.width,
                rect.height < 0 ? rect.y+ rect.height : rect.y);
        Vector2 point4 = vectorCache4.set(rect.width < 0 ? rect.x : rect.x+rect.width,
                rect.height < 0 ? rect.y: rect.y + rect.height);

        aff.applyTo(point1);
        aff.applyTo(point2);
        aff.applyTo(point3);
        aff.applyTo(point4);

        float minx = Math.min(point1.x,Math.min(point2.x,Math.min(point3.x,point4.x)));
        float maxx = Math.max(point1.x,Math.max(point2.x,Math.max(point3.x,point4.x)));
        float miny = Math.min(point1.y,Math.min(point2.y,Math.min(point3.y,point4.y)));
        float maxy = Math.max(point1.y,Math.max(point2.y,Math.max(point3.y,point4.y)));

        // rectangle is written only after the corners are read. This lets getSize pass
        // rectangleCache, the same object used above, as the output.
        rectangle.set(minx, miny, maxx-minx, maxy-miny);
        return rectangle;
    }

    /**
     * Returns true if point is contained in the content area of this node and all
     * ancestor nodes.  The point is given in screen coordinates.
     *
     * @param point The point to check.
     *
     * @return true if point is contained in the content area of the node and all
     * ancestor nodes.
     */
    public boolean inContentBounds(Vector2 point) {
        // local lands in vectorCache3, or is the input point itself when there is no scene. The
        // same screen point is then tested against every ancestor in turn, so all of them must
        // contain it.
        Vector2 local = screenToNodeCoords(point,vectorCache3);
        Rectangle contentBounds = rectangleCache.set(0,0,contentSize.x,contentSize.y);
        if (contentBounds.contains(local)) {
            if (parent != null) {
                return parent.inContentBounds(point);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if point (x,y) is contained in the content area of this node and all
     * ancestor nodes.  The point is given in screen coordinates.
     *
     * @param x  The x-coordinate to check.
     * @param y  The y-coordinate to check.
     *
     * @return true if point (x,y) is contained in the content area of this node and all
     * ancestor nodes.
     */
    public boolean inContentBounds(float x, float y) {
        // This passes vectorCache as the point. The code called from here writes to vectorCache3
        // and vectorCache4, not to vectorCache.
        return inContentBounds(vectorCache.set(x,y));
    }


    /**
     * Sets the anchor point, which determines position, scale, and rotation.
     *
     * The anchor point does not have units. It is a point in the unit square that determines
     * how position, scaling and rotations is computed. (0,0) corresponds to the lower left
     * corner of the node, while (1,1) corresponds to the upper right corner.
     *
     * This method automatically updates the transformation matrix for this SceneNode.
     * This caches the scale and angle, so they do not have to be done every frame.
     *
     * This method also updates the position so that the anchor point is unchanged.
     *
     * @param anchor 	 the new anchor point
     */
    public void setAnchor(Vector2 anchor) {
        if (!anchor.equals(this.anchor)) {
            // The new position is where the new anchor currently sits in the parent, computed with
            // the old matrix. Rebuilding the matrix afterwards therefore leaves the node where it
            // was. For example, size 100x40, anchor (0,0), position (10,10) and no scale:
            // switching to anchor (0.5,0.5) gives position (60,30).
            position.set(anchor.x*contentSize.x, anchor.y* contentSize.y);
            combined.applyTo(position);
            // This stores the caller's vector itself, so later changes to that vector change the
            // anchor.
            this.anchor = anchor;

            if (!useTransform) {
                updateTransform();
            }
        }
    }

    /**
     * Sets the anchor point, which determines position, scale, and rotation.
     *
     * The anchor point does not have units. It is a point in the unit square that determines
     * how position, scaling and rotations is computed. (0,0) corresponds to the lower left
     * corner of the node, while (1,1) corresponds to the upper right corner.
     *
     * This method automatically updates the transformation matrix for this SceneNode.
     * This caches the scale and angle, so they do not have to be done every frame.
     *
     * This method also updates the position so that the anchor point is unchanged.
     *
     * @param x  The x-coordinate of the anchor point
     * @param y  The y-coordinate of the anchor point
     */
    public void setAnchor(float x, float y) {
        setAnchor(new Vector2(x,y));
    }

    /**
     * Returns the anchor point used for this scene graph.
     *
     * @return the anchor point used for this scene graph.
     */
    public Vector2 getAnchor() {
        return anchor;
    }

    /**
     * Returns the anchor point, in pixels, used for this scene graph
     *
     * @return the anchor point, in pixels, used for this scene graph
     */
    public Vector2 getAnchorInPixels() {
        // For example, anchor (0.5,0.5) on a 100x40 node gives (50,20).
        return new Vector2(anchor).scl(contentSize);
    }

    /**
     * Returns the blending color of the scene's graph.
     *
     * @see #setColor
     *
     * @return the blending color of the scene's graph.
     */
    public Color getColor() {
        return tintColor;
    }

    /**
     * Sets the tint color that this scene graph.
     *
     * When the graph is rendered a color will be associated with each pixel. If
     * this scene graph node does not have a texture, then that pixel will have the
     * tint color. If the graph does have a texture, that pixel will be texel * tint.
     * In addition, if the graph has an alpha value less than 1.0, then the pixels
     * will be blended with the graph behind it.
     *
     * If hasRelativeColor is true, the blending color is tint * parentColor (the
     * alpha playing a role in both colors). That way, a child cannot look brighter
     * than its parent. If this value is false, then the blending color is just tint,
     * regardless of the parent.
     *
     * @see #hasRelativeColor

     * @param color  The tint color
     */
    public void setColor(Color color) {
        // This stores the caller's Color itself, so later changes to it change this node's tint.
        tintColor = color;
    }

    /**
     * Returns the actual (absolute) color for this scene graph.
     *
     * The actual color is the product of the tint color and that of all ancestor
     * nodes up to the base of the scene graph.
     *
     * @return the actual (absolute) color for this scene graph.
     */
    public Color getAbsoluteColor() {
        // The colors multiply up the ancestor chain until a node with relative color off is
        // reached. For example, alpha 0.5 under a parent with alpha 0.5 gives 0.25. A new Color is
        // allocated at each level.
        Color result = new Color(tintColor);
        if (parent != null && hasParentColor) {
            // Recursively multiply colors
            result.mul(parent.getAbsoluteColor());
        }
        return result;
    }

    /**
     * Returns whether this scene graph is visible.
     *
     * Invisible scene graphs are not drawn, but they still perform the same
     * layout and animation duties.
     *
     * @return whether this scene graph is visible.
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Sets whether this scene graph is visible.
     *
     * Invisible scene graphs are not drawn, but they still perform the same
     * layout and animation duties.
     *
     * @param visible whether this scene graph is visible.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * Returns true if the scene's blending color looks to the parent.
     *
     * @see #setColor
     * @see #setRelativeColor
     *
     * @return true if the scene's blending color looks to the parent.
     */
    public boolean hasRelativeColor() {
        return hasParentColor;
    }

    /**
     * Sets if the scene's blending color looks to the parent.
     *
     * If hasRelativeColor is true, the blending color is tint * parentColor (the
     * alpha playing a role in both colors). That way, a child cannot look brighter
     * than its parent. If this value is false, then the blending color is just tint,
     * regardless of the parent.
     *
     * @see #setColor
     * @see #hasRelativeColor

     * @param flag whether the scene's blending color looks to the parent.
     */
    public void setRelativeColor(boolean flag) {
        hasParentColor = flag;
    }

    /**
     * Returns the mask used to clip the drawing of this scene graph.
     *
     * This type of masking is also known as scissoring. Any pixel not inside this mask
     * will not be drawn. It is also important to note that the mask is scaled and
     * rotated with the scene graph node.
     *
     * @return the mask used to clip the drawing of this scene graph.
     */
    public Scissor getScissor() {
        return scissor;
    }

    /**
     * Sets the mask used to clip the drawing of this scene graph.
     *
     * This type of masking is also known as scissoring. Any pixel not inside this mask
     * will not be drawn. It is also important to note that the mask is scaled and
     * rotated with the scene graph node.
     * @param scissor the mask used to clip the drawing of this scene graph.
     */
    public void setScissor(Scissor scissor) {
        this.scissor = scissor;
    }

    /**
     * Sets the mask used to clip the drawing of this scene graph to the content size.
     *
     * The scissor will be adjusted for scale and rotation relative to the node.
     *
     */
    public void setScissor() {
        // An existing scissor is reused. The rectangle is in node coordinates and is transformed
        // with the node in render.
        if (this.scissor == null) {
            this.scissor = new Scissor();
        }
        this.scissor.set(new Rectangle(0,0,contentSize.x,contentSize.y),0.5f);
    }

    /**
     * Returns the products of the x-axis and y-axis scaling values.
     *
     * The products of the x-axis and y-axis scaling correspond to the components
     * of the associated vector. A negative value indicates a flip in one direction.
     *
     * @return the products of the x-axis and y-axis scaling values.
     */
    public Vector2 getScale() {
        return scale;
    }

    /**
     * Returns the x-axis scaling values.
     *
     * @return the x-axis scaling values.
     */
    public float getScaleX() {
        return scale.x;
    }

    /**
     * Returns the y-axis scaling values.
     *
     * @return the y-axis scaling values.
     */
    public float getScaleY() {
        return scale.y;
    }

    /**
     * Sets the products of the x-axis and y-axis scaling values.
     *
     * This method sets both the x-axis and y-axis scaling values. The products of the
     * x-axis and y-axis scaling correspond to the components of the associated vector.
     * A negative value indicates a flip in one direction
     *
     * This method automatically updates the transformation matrix for this SceneGraph.
     * This caches the scale and angle, so they do not have to be done every frame.
     *
     * @param scale the desired scale value
     */
    public void setScale(float scale) {
        // The matrix is rebuilt only when the alternate transform is off. Otherwise scale has no
        // effect until it is turned off again.
        this.scale.set(scale,scale);

        if (!useTransform) {
            updateTransform();
        }
    }

    /**
     * Sets the products of the x-axis and y-axis scaling values.
     *
     * This method sets the x-axis and y-axis scaling values using a vector. The
     * products of the x-axis and y-axis scaling correspond to the components of the
     * associated vector. A negative value indicates a flip in one direction.
     *
     * This method automatically updates the transformation matrix for this SceneGraph.
     * This caches the scale and angle, so they do not have to be done every frame.
     *
     * @param vec the desired scale vector
     */
    public void setScale(Vector2 vec) {
        // This stores the caller's vector itself, not a copy.
        this.scale = vec;
        if (!useTransform) {
            updateTransform();
        }
    }

    /**
     * Sets the products of the x-axis and y-axis scaling values.
     *
     * This method sets both the x-axis and y-axis scaling values. The products of the
     * x-axis and y-axis scaling correspond to the components of the associated vector.
     * A negative value indicates a flip in one direction
     *
     * This method automatically updates the transformation matrix for this SceneGraph.
     * This caches the scale and angle, so they do not have to be done every frame.
     *
     * @param sx the scaling value along the x-axis
     * @param sy the scaling value along the y-axis
     */
    public void setScale(float sx, float sy) {
        scale.set(sx,sy);
        if (!useTransform) {
            updateTransform();
        }
    }

    /**
     * Returns the total angle of rotation in radians about the anchor of the scene graph.
     *
     * @return the total angle of rotation in radians about the anchor of the scene graph.
     */
    public float getAngle() {
        return angle;
    }

    /**
     * Sets the total angle of rotation in radians about the anchor of the scene graph.
     *
     * This method automatically updates the transformation matrix for this SceneGraph.
     * This caches the scale and angle, so they do not have to be done every frame.
     *
     * @param angle the total angle of rotation
     */
    public void setAngle(float angle) {
        this.angle = angle;
        if (!useTransform) {
            updateTransform();
        }
    }

    /**
     * Returns the affine transform which converts from local coordinates to parent coordinates.
     * <p>
     * The affine transform is computed using position, scale and angle.
     *
     * @return the affine transform which converts from local coordinates to parent coordinates.
     */
    public Affine2 getTransform() {
        return combined;
    }

    /**
     * Returns the user-specified transformation matrix (or null, if none)
     *
     * @return the user-specified transformation matrix (or null, if none)
     */
    public Affine2 getAlternateTransform() {
        return transform;
    }

    /**
     * Sets the user-specified transformation matrix (or null, if none)
     *
     * This transform matrix is NOT applied by default. You must call
     * {@link #chooseAlternateTransform} to apply it.
     *
     * To remove, call {@link #chooseAlternateTransform} with false.
     *
     * @param transform the user-specified transformation matrix
     */
    public void setAlternateTransform(Affine2 transform) {
        this.transform = transform;
        updateTransform();
    }

    /**
     * Returns true if this SceneGraph is using the user-specified transformation matrix.
     *
     * @return true if this SceneGraph is using the user-specified transformation matrix.
     */
    public boolean withAlternateTransform() {
        return useTransform;
    }

    /**
     * Toggles the use of the user-specified transformation matrix.
     *
     * If active, this method will use the user-specified transformation matrix
     * when generating the transform. To turn off the use of the user-specified
     * transform matrix, provide false as the value for this field.
     *
     * @param active    True to use the user-specified transformation matrix
     */
    public void chooseAlternateTransform(boolean active) {
        useTransform = active;
        updateTransform();
    }

    /**
     * Returns the affine transform which converts from local coordinates to parent coordinates.
     *
     * The affine transform is computed using position, scale and angle.
     *
     * @return the affine transform which converts from local coordinates to parent coordinates.
     */
    public Affine2 getNodeToParentTransform() {
        return combined;
    }

    /**
     * Returns the affine transform which converts from parent coordinates to local coordinates.
     *
     * The affine transform is computed using position, scale and angle.
     *
     * @return the affine transform which converts from parent coordinates to local coordinates.
     */
    public Affine2 getParentToNodeTransform() {
        return new Affine2(combined).inv();
    }

    /**
     * Returns the affine transform which converts from local coordinates to world coordinates.
     *
     * The affine transform is computed using position, scale and angle.
     *
     * If you would prefer to update a transform in place, use
     * {@link #getNodeToWorldTransform(Affine2)}
     *
     * @return the affine transform which converts from local coordinates to world coordinates.
     */
    public Affine2 getNodeToWorldTransform() {
        return getNodeToWorldTransform(new Affine2());
    }

    /**
     * Stores the affine transform which converts from local coordinates to world coordinates
     * into result.
     *
     * The affine transform is computed using position, scale and angle.
     *
     * This method always recomputes the transform.
     *
     * @param result the affine transform which converts from local coordinates to world coordinates.
     * @return the modified parameter, result.
     */
    public Affine2 getNodeToWorldTransform(Affine2 result) {
        result.set(combined);
        if (parent != null) {
            // The parent's world matrix is applied after this node's matrix. The whole ancestor
            // chain is recomputed on every call, with one new matrix per ancestor.
            result.preMul(parent.getNodeToWorldTransform());
        }
        return result;
    }

    /**
     * Returns the affine transform which converts from world coordinates to local coordinates.
     *
     * The affine transform is computed using position, scale and angle.
     *
     * If you would prefer to update a transform in place, use
     * {@link #getWorldToNodeTransform(Affine2)}
     *
     * @return the affine transform which converts from world coordinates to local coordinates.
     */
    public Affine2 getWorldToNodeTransform() {
        // This inverts a freshly built matrix. A singular matrix, such as one with a zero scale,
        // makes Affine2.inv throw.
        return getNodeToWorldTransform(new Affine2()).inv();
    }

    /**
     * Stores the affine transform which converts from world coordinates to local coordinates
     * into result.
     *
     * The affine transform is computed using position, scale and angle.
     *
     * This method always recomputes the transform.
     *
     * @param result the affine transform which converts from world coordinates to local coordinates.
     * @return the modified parameter, result.
     */
    public Affine2 getWorldToNodeTransform(Affine2 result) {
        // The result is inverted in place and then returned.
        return getNodeToWorldTransform(result).inv();
    }

    /**
     * Converts the coordinates in the given {@link Vector2} from screen coordinates to
     * local node coordinates. If the scene graph is not attached to a {@link Scene},
     * this returns screenPoint unchanged.
     * <br>
     * If you would prefer put the results in an existing vector, use
     * {@link #screenToNodeCoords(Vector2, Vector2)}.
     *
     * @param screenPoint The vector whose x and y components are the coordinates to convert.
     *
     * @return the node coordinates of this point on the sceneGraph.
     */
    public Vector2 screenToNodeCoords(Vector2 screenPoint) {
        return screenToNodeCoords(screenPoint,new Vector2());
    }

    /**
     * Stores the the result of converting the coordinates in the given {@link Vector2}
     * from screen to local node coordinates into result.  The result is
     * then returned by this method. If the scene graph is not attached to a
     * {@link Scene}, this returns screenPoint unchanged.
     *
     * @param screenPoint The vector whose x and y components are the coordinates to convert.
     * @param result The Vector2 to receive the results of the conversion.
     *
     * @return the modified parameter, result.
     */
    public Vector2 screenToNodeCoords(Vector2 screenPoint, Vector2 result) {
        // A node with no scene returns the input vector itself, and result is left untouched.
        if (graph == null) {
            return screenPoint;
        }
        // Camera.unproject takes screen coordinates with y measured down from the top, as libGDX
        // input reports them. The z component is fixed at 0.
        Vector3 wp = graph.getCamera().unproject(cacheCoords.set(screenPoint.x, screenPoint.y, 0));
        return worldToNodeCoords(vectorCache4.set(wp.x, wp.y),result);
    }

    /**
     * Converts the coordinates in the given {@link Vector2} from world coordinates to
     * local node coordinates.
     *
     * If you would prefer put the results in an existing vector, use
     * {@link #worldToNodeCoords(Vector2, Vector2)}.
     *
     * @param worldPoint The vector whose x and y components are the coordinates to convert.
     *
     * @return the node coordinates of this point on the sceneGraph.
     */
    public Vector2 worldToNodeCoords(Vector2 worldPoint) {
        return worldToNodeCoords(worldPoint,new Vector2());
    }

    /**
     * Stores the the result of converting the coordinates in the given {@link Vector2}
     * from world to local node coordinates into result.  The result is then returned
     * by this method.
     *
     * @param worldPoint   The vector whose x and y components are the coordinates to convert.
     * @param result The Vector2 to receive the results of the conversion.
     *
     * @return the modified parameter, result.
     */
    public Vector2 worldToNodeCoords(Vector2 worldPoint, Vector2 result) {
        result.set(worldPoint);
        getWorldToNodeTransform().applyTo(result);
        return result;
    }

    /**
     * Converts the coordinates in the given {@link Vector2} from local node coordinates
     * to screen coordinates. If the scene graph is not attached to a {@link Scene},
     * this returns nodePoint unchanged.
     * <br>
     * If you would prefer put the results in an existing vector, use
     * {@link #nodeToScreenCoords(Vector2, Vector2)}.
     *
     * @param nodePoint   The vector whose x and y components are the coordinates to convert.
     *
     * @return the screen coordinates of this point on the {@link Scene}.
     */
    public Vector2 nodeToScreenCoords(Vector2 nodePoint) {
        return nodeToScreenCoords(nodePoint,new Vector2());
    }

    /**
     * Stores the the result of converting the coordinates in the given {@link Vector2}
     * from local node coordinates to screen coordinates into result.  The result is
     * then returned by this method. If the scene graph is not attached to a
     * {@link Scene}, this returns nodePoint unchanged.
     *
     * @param nodePoint   The vector whose x and y components are the coordinates to convert.
     * @param result The Vector2 to receive the results of the conversion.
     *
     * @return the modified parameter, result.
     */
    public Vector2 nodeToScreenCoords(Vector2 nodePoint, Vector2 result) {
        // A node with no scene returns nodePoint itself, and result is left untouched.
        if (graph == null) {
            return nodePoint;
        }
        // The world point is built in vectorCache4 and then projected through the scene's camera
        // to window coordinates.
        Vector3 worldCoords = cacheCoords.set(nodeToWorldCoords(nodePoint,vectorCache4),0);
        Vector3 windowCoords = graph.getCamera().project(worldCoords);
        return CameraHelper.windowToScreenCoords(windowCoords,result);
    }

    /**
     * Converts the coordinates in the given {@link Vector2} from local node coordinates
     * to world coordinates.
     *
     * If you would prefer put the results in an existing vector, use
     * {@link #nodeToWorldCoords(Vector2, Vector2)}.
     *
     * @param nodePoint   The vector whose x and y components are the coordinates to convert.
     *
     * @return the world coordinates of this point on the sceneGraph.
     */
    public Vector2 nodeToWorldCoords(Vector2 nodePoint) {
        return nodeToWorldCoords(nodePoint,new Vector2());
    }

    /**
     * Stores the the result of converting the coordinates in the given {@link Vector2}
     * from local node coordinates to world coordinates into result.  The result is
     * then returned by this method.
     *
     * @param nodePoint   The vector whose x and y components are the coordinates to convert.
     * @param result The Vector2 to receive the results of the conversion.
     *
     * @return the modified parameter, result.
     */
    public Vector2 nodeToWorldCoords(Vector2 nodePoint, Vector2 result) {
        result.set(nodePoint);
        getNodeToWorldTransform().applyTo(result);
        return result;
    }

    /**
     * Converts the coordinates in the given {@link Vector2} from parent node coordinates
     * to local node coordinates.
     *
     * If you would prefer put the results in an existing vector, use
     * {@link #parentToNodeCoords(Vector2, Vector2)}.
     *
     * @param parentPoint   The vector whose x and y components are the coordinates to convert.
     *
     * @return the node coordinates of this point on the sceneGraph.
     */
    public Vector2 parentToNodeCoords(Vector2 parentPoint) {
        return parentToNodeCoords(parentPoint,new Vector2());
    }

    /**
     * Stores the the result of converting the coordinates in the given {@link Vector2}
     * from parent node coordinates to local node coordinates into result.  The result
     * is then returned by this method.
     *
     * @param parentPoint   The vector whose x and y components are the coordinates to convert.
     * @param result The Vector2 to receive the results of the conversion.
     *
     * @return the modified parameter, result.
     */
    public Vector2 parentToNodeCoords(Vector2 parentPoint, Vector2 result) {
        result.set(parentPoint);
        getParentToNodeTransform().applyTo(result);
        return result;
    }

    /**
     * Converts the coordinates in the given {@link Vector2} from local node coordinates
     * to parent node coordinates.
     *
     * If you would prefer put the results in an existing vector, use
     * {@link #nodeToParentCoords(Vector2, Vector2)}.
     *
     * @param nodePoint   The vector whose x and y components are the coordinates to convert.
     *
     * @return the parent coordinates of this point on the sceneGraph.
     */
    public Vector2 nodeToParentCoords(Vector2 nodePoint) {
        return nodeToParentCoords(nodePoint,new Vector2());
    }

    /**
     * Stores the the result of converting the coordinates in the given {@link Vector2}
     * from local node coordinates to parent node coordinates into result.  The result
     * is then returned by this method.
     *
     * @param nodePoint   The vector whose x and y components are the coordinates to convert.
     * @param result The Vector2 to receive the results of the conversion.
     *
     * @return the modified parameter, result.
     */
    public Vector2 nodeToParentCoords(Vector2 nodePoint, Vector2 result) {
        result.set(nodePoint);
        getNodeToParentTransform().applyTo(result);
        return result;
    }

    /**
     * Returns the number of children in this scene graph.
     *
     * @return the number of children in this scene graph.
     */
    public int getChildCount() {
        return children.size();
    }

    /**
     * Returns a reference to the child at the given position.
     *
     * @param pos	The child position to return.
     *
     * @return a reference to the child at the given position.
     */
    public SceneNode getChild(int pos) {
        // Only the upper bound is asserted; a negative pos fails inside the list.
        assert pos < children.size(): "Position index out of bounds";
        return children.get(pos);
    }

    /**
     * Returns the first child with the given tag.
     *
     * This method performs a search over the children of this scene graph,
     * returning the first graph with the given tag. If no children are found,
     * this method returns null.
     *
     * @return the first child with the given tag.
     */
    public SceneNode getChildByTag(int tag) {
        for(SceneNode child : children) {
            if (child.getTag() == tag) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the first child with the given name.
     *
     * This method performs a search over the children of this scene graph,
     * returning the first graph with the given name. If no children are found,
     * this method returns null.
     *
     * @return the first child with the given name.
     */
    public SceneNode getChildByName(String name) {
        for(SceneNode child : children) {
            // A child whose name was never set has a null name and is not a match.
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the children of this scene graph.
     *
     * This is the original list of children, not a copy. To add or remove
     * children, use {@link #addChild} or {@link #removeChild} instead.
     *
     * @return the children of this scene graph.
     */
    public List<SceneNode> getChildren() {
        return children;
    }

    /**
     * Adds a child node to this one.
     *
     * @param child The scene graph node to add as a child.
     */
    public void addChild(SceneNode child) {
        // A child must be free: offset -1 and not attached to any scene. A disposed node has
        // offset -2 and is rejected by this check.
        assert child.childOffset == -1 : "The child is already in a scene graph";
        assert child.graph == null   : "The child is already in a scene graph";

        // The child's offset is its index in the list. removeFromParent and removeChild(int)
        // depend on this.
        child.childOffset = children.size();
        children.add(child);
        child.setParent(this);
        // The scene is pushed down through the child's whole subtree, so descendants added earlier
        // also get this scene.
        child.pushScene(graph);
    }

    /**
     * Adds a child node to this one and assigns it the specified tag.
     *
     * @param child The scene graph to add as a child.
     * @param tag   The tag to assign to the child.
     */
    public void addChildWithTag(SceneNode child, int tag) {
        addChild(child);
        child.setTag(tag);
    }

    /**
     * Adds a child node to this one and assigns it the specified name.
     *
     * @param child The scene graph to add as a child.
     * @param name  The name to assign to the child.
     */
    public void addChildWithName(SceneNode child, String name) {
        addChild(child);
        child.setName(name);
    }

    /**
     * Swaps one child for another.
     *
     * If inherit is true, then all of the children of child1 will become the children
     * of child2 (changing their parents).
     *
     * @param child1    The child to release
     * @param child2    The child to adopt
     * @param inherit   Whether child2 takes over the children of child1
     */
    public void swapChild(SceneNode child1, SceneNode child2, boolean inherit) {
        // child2 takes over child1's slot and offset. child1 becomes a free node.
        children.set(child1.childOffset,child2);
        child2.childOffset = child1.childOffset;
        child2.setParent(this);
        child1.setParent(null);
        child1.childOffset = -1;

        child2.pushScene(graph);
        child1.pushScene(null);

        if (inherit) {
            List<SceneNode> grandChildren = new ArrayList<>(child1.children);
            child1.removeAllChildren();
            for(SceneNode grandChild : grandChildren) {
                child2.addChild(grandChild);
            }
        }
    }

    /**
     * Returns the parent scene graph of this scene graph.
     *
     * @return the parent scene graph of this scene graph.
     */
    public SceneNode getParent() {
        return parent;
    }

    /**
     * Returns the scene controlling this scene graph.
     *
     * @return the scene controlling this scene graph.
     */
    public Scene getScene() {
        return graph;
    }

    /**
     * Removes this scene graph node from its parent.
     */
    public void removeFromParent() {
        if (parent != null) {
            // The recorded offset is used as the index into the parent's list.
            parent.removeChild(childOffset);
        } else if (graph != null) {
            // A top-level node has no parent node; its scene holds it.
            graph.removeChild(childOffset);
        }
    }

    /**
     * Removes the child at the given position from this scene graph.
     *
     * @param pos		The position of the child to remove.
     */
    public void removeChild(int pos) {
        // Only the upper bound is asserted; a negative pos fails inside the list.
        assert pos < children.size() : "Position index out of bounds";
        SceneNode child = children.get(pos);

        // The removed child is reset to a free node (parent null, no scene, offset -1), so it can
        // be passed to addChild again.
        child.setParent(null);
        child.pushScene(null);
        child.childOffset = -1;
        // Later siblings are shifted down by hand so that each childOffset stays equal to its
        // index. For example, removing index 1 from [A,B,C,D] gives C offset 1 and D offset 2, and
        // the list shrinks to size 3.
        for(int ii = pos; ii < children.size()-1; ii++) {
            children.set(ii,children.get(ii+1));
            children.get(ii).childOffset = ii;
        }
        children.remove(children.size()-1);
    }

    /**
     * Removes child of this scene graph if found.
     *
     * If the child exists in the children array, it will also be removed from
     * the array.
     *
     * @param child		The child to remove.
     */
    public void removeChild(SceneNode child) {
        assert children.get(child.childOffset) == child : "The child is not in this scene graph";
        removeChild(child.childOffset);
    }

    /**
     * Removes the first child with the given tag.
     *
     * This method performs a search over the children of this scene graph,
     * removing the first graph with the given tag. If no children are found,
     * this method does nothing.
     *
     * @param tag   The tag to search for
     */
    public void removeChildByTag(int tag) {
        SceneNode child = getChildByTag(tag);
        if (child != null) {
            removeChild(child.childOffset);
        }
    }

    /**
     * Removes the first child with the given name.
     *
     * This method performs a search over the children of this scene graph,
     * removing the first graph with the given name. If no children are found,
     * this method does nothing
     *
     * @param name  The name to search for
     */
    public void removeChildByName(String name) {
        SceneNode child = getChildByName(name);
        if (child != null) {
            removeChild(child.childOffset);
        }
    }

    /**
     * Removes all children from this scene graph.
     */
    public void removeAllChildren() {
        // Every child is reset to a free state before the list is cleared. Clearing inside the
        // loop would break the iteration.
        for(SceneNode child : children) {
            child.setParent(null);
            child.childOffset = -1;
            child.pushScene(null);
        }
        children.clear();
    }

    /**
     * Sets the rendering priority for the node
     *
     * A node with higher priority will be rendered on top of nodes with lower
     * priority.
     *
     * @param priority  The rendering priority
     */
    public void setPriority(float priority) {
        this.priority = priority;
    }

    /**
     * Returns the rendering priority for the node.
     *
     * A node with higher priority will be rendered on top of nodes with lower
     * priority.
     *
     * @return  the rendering priority for the node.
     */
    public float getPriority() {
        return priority;
    }

    /**
     * Draws the scene graph contents using the given SpriteBatch.
     *
     * If the graph is not visible, this method will simply return.
     *
     * @param batch     The SpriteBatch to draw with.
     * @param transform The global model transform.
     * @param tint      The parent color to blend with.
     */
    public void render(SpriteBatch batch, Affine2 transform, Color tint) {
        // An invisible node skips its whole subtree, including every child, although layout still
        // runs on it.
        if (!isVisible) {
            return;
        }

        // Apply (local) global transform
        Affine2 matrix = affineCache.set(combined).preMul(transform);

        // This node's tint is multiplied by the incoming tint only when it uses relative color;
        // otherwise its own tint is used unchanged.
        colorCache.set(tintColor);
        if (hasParentColor) {
            colorCache.mul(tint);
        }

        // The scissor that was active on entry is kept so it can be put back once this whole
        // subtree has drawn.
        Scissor active = batch.getScissor();

        // Check for scissoring
        if(scissor != null) {
            // The node's scissor is taken into global space with the same matrix as its content.
            // It is then intersected with the inherited scissor, so a child never draws outside
            // its ancestors' clip.
            Scissor local = scissorCache.set(scissor);
            local.mul(matrix);
            if (active != null) {
                local.intersect(active);
            }
            batch.setScissor(local);
        }

        draw(batch,matrix,colorCache);
        for(SceneNode child : children) {
            child.render(batch, matrix, colorCache);
        }

        // The scissor is restored only when this node replaced it. Nodes without a scissor leave
        // the batch as they found it.
        if(scissor != null) {
            batch.setScissor(active);
        }

    }

    /**
     * Draws the scene graph contents using the given SpriteBatch.
     *
     * Subclasses should override this method to implement their custom drawing. Alternatively,
     * a subclass may override {@link #render} instead and not even call super.
     *
     * This method does NOT call the render method for the children, and therefore not
     * full override if this is a scene graph node. Note that will may cause some scissor
     * bugs. Try to put significant logic in render().
     *
     * @param batch     The SpriteBatch to draw with.
     * @param transform The global model transform.
     * @param tint      The parent color to blend with.
     */
    public void draw(SpriteBatch batch, Affine2 transform, Color tint) {
    }

    /**
     * Returns the scene graph's current layout strategy.
     *
     * The default is to have no layout strategy.  In that case, the children are
     * positioned manually by the scene graph.
     *
     * @return the scene graph's current layout strategy.
     */
    public Layout getLayout() {
        return layout;
    }

    /**
     * Sets the scene graph's current layout strategy.
     *
     * @param layout the scene graph's current layout strategy.
     */
    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    /**
     * Perform layout on this Node's children.
     */
    public void doLayout() {
        // This node is laid out before recursing, so children see their new sizes and positions
        // when they lay out their own children.
        if (layout != null) {
            layout.layout(this);
        }
        for(SceneNode child : children) {
            child.doLayout();
        }
    }

    /**
     * Sets this scene graph's parent.
     *
     * @param parent The scene graph's parent.
     */
    protected void setParent(SceneNode parent) {
        this.parent = parent;
    }

    /**
     * Sets the scene controlling this scene graph
     *
     * @param scene The scene controlling this scene graph.
     */
    protected void setScene(Scene scene) {
        graph = scene;
    }

    /**
     * Recursively pushes the currently active {@link Scene} to this scene graph's
     * children.
     *
     * This method should not be called by a user, it is called internal when adding a child.
     *
     * @param scene the currently active scene.
     */
    protected void pushScene(Scene scene) {
        // The scene is set on the whole subtree. Removal passes null so detached subtrees drop
        // their scene.
        setScene(scene);
        for(SceneNode child : children) {
            child.pushScene(scene);
        }
    }

    /**
     * Updates the transformation matrix for this SceneGraph.
     *
     * This method uses the cache values to rebuild the matrix as quickly as possible.
     * The rotation is affected by the anchor. So the scaling, rotation, and translation
     * transformations are made relative to the anchor point.
     *
     * Note that this means that the default "position" of a scene graph may be in the
     * middle of its visual area!
     */
    protected void updateTransform() {
        // Rebuilds combined so that the anchor point lands on position. In the normal path the
        // anchor is moved to the origin, scaled, rotated, moved back, and finally shifted by
        // position minus the anchor offset. For example, with size 100x50, anchor (0.5,0.5),
        // position (200,100) and scale 2, the local anchor (50,25) maps to (200,100) and the
        // corner (0,0) maps to (100,50). This overwrites vectorCache, so a caller must be done
        // reading any value it holds in that cache.
        Vector2 offset = vectorCache.set(anchor).scl(contentSize);
        if (useTransform) {
            // With the alternate transform the node's scale and angle are ignored. The node is
            // shifted so its anchor sits at position, and then the user matrix is applied on top
            // of that shift.
            combined.setToTranslation(position.x-offset.x, position.y-offset.y);
            combined.preMul(transform);
        } else {
            combined.setToTranslation(-offset.x, -offset.y)
                    .preScale(scale.x, scale.y)
                    .preRotateRad(angle)
                    .preTranslate(offset.x, offset.y);
            // This adds the final translation straight into the matrix entries, which gives the
            // same result as one more preTranslate.
            combined.m02 += position.x-offset.x;
            combined.m12 += position.y-offset.y;
        }
    }

    /* ***************************** INPUT HANDLING ******************************* */
    /* Each event is passed to the children until one of them handles it. */

    public boolean keyDown(int keycode) {
        // Children are asked in list order, not render priority. anyMatch stops at the first one
        // that returns true. A node with no children returns false.
        return children.stream().anyMatch(child -> child.keyDown(keycode));
    }

    public boolean keyUp(int keycode) {
        return children.stream().anyMatch(child -> child.keyUp(keycode));
    }

    public boolean keyTyped(char character) {
        return children.stream().anyMatch(child -> child.keyTyped(character));
    }

    /**
     * Screen coordinates go to children unconverted; each node must map them itself, for example
     * with screenToNodeCoords.
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return children.stream().anyMatch(child -> child.touchDown(screenX, screenY, pointer, button));
    }

    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return children.stream().anyMatch(child -> child.touchUp(screenX, screenY, pointer, button));
    }

    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return children.stream().anyMatch(child -> child.touchDragged(screenX, screenY, pointer));
    }

    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return children.stream().anyMatch(child -> child.touchCancelled(screenX, screenY, pointer, button));
    }

    public boolean mouseMoved(int screenX, int screenY) {
        return children.stream().anyMatch(child -> child.mouseMoved(screenX, screenY));
    }

    public boolean scrolled(float amountX, float amountY) {
        return children.stream().anyMatch(child -> child.scrolled(amountX, amountY));
    }

}
