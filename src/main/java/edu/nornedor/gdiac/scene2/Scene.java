package edu.nornedor.gdiac.scene2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a scene graph that is also the input multiplexer for its children. Children render in
 * list order, and their offsets always match their list index.
 */
public class Scene extends InputMultiplexer {
  /** The camera of this scene (may be null) */
  protected Camera camera;

  /**
   * Used as the scene size only when there is no camera. Otherwise the camera viewport gives the
   * size.
   */
  protected Vector2 size;

  /** A name for debugging purposes */
  protected String name;

  /** Enable or disable user input **/
  protected boolean active;

  /** The color of the Scene */
  protected Color color;

  /** The sprite batch for rendering */
  protected SpriteBatch batch;

  /** The children of this scene */
  protected List<SceneNode> children = new ArrayList<>();

  /** User-defined input processors */
  protected InputProcessor userInputProcessor;

  /** Blending formulas */
  protected int blendEquation, srcFactor, dstFactor;

  /**
   * Creates a scene the size of the game window.
   */
  public Scene() {
    // Set the name string.
    name = "";
    size = new Vector2();
    size.x = Gdx.graphics.getWidth();
    size.y = Gdx.graphics.getHeight();

    camera = new OrthographicCamera(size.x, size.y);
    // Centering the camera on half the window puts world (0,0) at the bottom-left corner of the
    // view.
    camera.position.set(size.x / 2, size.y / 2, 0);
    camera.update();
    active = true;
    color = Color.WHITE;

    // Initialize the blend functions.
    blendEquation = GL20.GL_FUNC_ADD;
    srcFactor     = GL20.GL_SRC_ALPHA;
    dstFactor     = GL20.GL_ONE_MINUS_SRC_ALPHA;

    // Constructing a scene makes it the global input processor, replacing whatever was installed
    // before.
    createAndSetUIInputProcessor();
  }

  /**
   * Creates a scene from the given size hint.
   *
   * The size of the game window is scaled to match the positive component
   * of the hint. If both components are positive, only the one along the
   * native orientation is used. A hint of (0,0) creates a scene without a
   * camera; a negative hint is rejected.
   *
   * @param size	The size hint of the Scene
   */
  public Scene(Vector2 size) {
    // A negative hint is rejected, so no half-built scene is returned.
    if (size.x < 0 || size.y < 0) {
      throw new IllegalArgumentException(String.format("Size hint (%f,%f) must be nonnegative", size.x, size.y));
    } else {
      // The hint is copied, so the caller's vector is left as it was.
      size = new Vector2(size);
      // Set the name string.
      name = "";
      this.size = new Vector2();
      this.size.x = Gdx.graphics.getWidth();
      this.size.y = Gdx.graphics.getHeight();
      color = Color.WHITE;

      // Initialize the blend functions.
      blendEquation = GL20.GL_FUNC_ADD;
      srcFactor     = GL20.GL_SRC_ALPHA;
      dstFactor     = GL20.GL_ONE_MINUS_SRC_ALPHA;

      // A (0,0) hint keeps the window size but creates no camera and no input processor, and the
      // scene stays inactive.
      if (size.x != 0 || size.y != 0) {
        if (size.x > 0 && size.y > 0) {
          Input.Orientation orientation = Gdx.input.getNativeOrientation();
          if (orientation == Input.Orientation.Portrait) {
            size.y = 0;
          } else {
            size.x = 0;
          }
        }

        if (size.x > 0) {
          // The window is scaled uniformly to match the hint. For a 1024x768 window, a hint of
          // (512,0) gives a factor of 0.5 and a size of 512x384. A hint of (0,600) gives 800x600.
          this.size = this.size.scl(size.x / this.size.x);
        } else {
          this.size = this.size.scl(size.y / this.size.y);
        }

        // This camera stays at position (0,0), so world origin is the view's center, unlike the
        // no-argument constructor.
        camera = new OrthographicCamera(this.size.x, this.size.y);
        active = true;
        createAndSetUIInputProcessor();
      }
    }
  }


  /**
   * Creates a scene with the size, scaled as needed for the game window.
   *
   * @param width		The desired width
   * @param height	The desired height
   */
  public Scene(float width, float height) {
    this(new Vector2(width, height));
  }

  /**
   * Immediately releases all resources associated with this scene.
   *
   * The children are NOT disposed or removed from this scene.
   */
  public void dispose() {
    // The batch is disposed even though it was supplied from outside, so any other user of it
    // loses it too.
    if (batch != null) {
      batch.dispose();
    }
    camera = null;

    active      = false;
    size.x      = 0f;
    size.y      = 0f;
    name        = "";
  }

  /**
   * Returns a string representation of this scene for debug purposes.
   *
   * If verbose is true, the string will include class information.  This
   * allows us to unambiguously identify the class.
   * 
   * @param verbose Whether to include class information
   * 
   * @return a string representation of this scene for debug purposes.
   */
  public String toString(boolean verbose) {
    StringBuilder sb = new StringBuilder();
    sb.append(verbose ? "Scene(name:" : "(name:");
    sb.append(name);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Returns a string representation of this scene for debug purposes.
   *
   * @return a string representation of this scene for debug purposes.
   */
  @Override
  public String toString() {
    return toString(false);
  }

  /**
   * Returns the name of the Scene for debugging purposes
   * @return the name of the Scene for debugging purposes
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name of the Scene for debugging purposes
   * @param value The name of the Scene for debugging purposes
   */
  public void setName(String value) {
    name = value;
  }

  /**
   * Returns the Camera associated with this Scene.
   * @return the camera of this scene (may be null)
   */
  public Camera getCamera() {
    return camera;
  }

  /**
   * Returns the size of this scene.
   *
   * @return A {@code Vector2} representing the size of this {@code Scene}.
   */
  public Vector2 getSize() {
    // Without a camera this returns the internal vector itself, so changes to it change the scene.
    // With a camera it returns a new vector.
    if (camera == null) {
      return size;
    }
    return new Vector2(camera.viewportWidth, camera.viewportHeight);
  }

  /**
   * Stores the size of this scene in the given vector.
   *
   * @param size the vector to store the size in
   */
  public void getSize(Vector2 size) {
    if (camera == null) {
      size.x = this.size.x;
      size.y = this.size.y;
    } else {

      size.x = camera.viewportWidth;
      size.y = camera.viewportHeight;
    }
  }

  /**
   * Returns the bounds of this Scene.
   *
   * @return a rectangle at the camera position with the viewport size
   */
  public Rectangle getBounds() {
    if (camera == null) {
      return new Rectangle(0, 0, size.x, size.y);
    } else {
      // For an OrthographicCamera the position is the view's center, so x and y here are the
      // center, not a corner.
      return new Rectangle(camera.position.x, camera.position.y,
              camera.viewportWidth, camera.viewportHeight);
    }
  }

  /**
   * Replaces the user-defined input processor of this scene.
   *
   * @param processor the new input processor (may be null)
   */
  public void setUserInputProcessor(InputProcessor processor) {
    // Setting the same processor again is a no-op, so it is never added to the multiplexer twice.
    if (processor==userInputProcessor) return;
    if (userInputProcessor!=null) {
      this.removeProcessor(userInputProcessor);
    }
    userInputProcessor = processor;
    if (processor!=null) {
      // The user processor is added after the child dispatcher, so it only sees events that no
      // child consumed.
      this.addProcessor(processor);
    }
  }

  /**
   * This scratch vector is static, so every Scene shares it.
   */
  private static Vector3 cacheCoords1 = new Vector3();
  public Vector3 screenToWorldCoords(Vector2 screenCoords) {
    if (camera == null) {
      // Without a camera, coordinates pass through unchanged.
      return new Vector3(screenCoords.x, screenCoords.y, 0);
    } else {
      return camera.unproject(CameraHelper.screenToWindowCoords(screenCoords,cacheCoords1));
    }
  }

  private static Vector2 cacheCoords2 = new Vector2();
  public Vector2 worldToScreenCoords(Vector3 worldCoords) {
    if (camera == null) {
      return new Vector2(worldCoords.x, worldCoords.y);
    } else {
      // camera.project overwrites the caller's worldCoords in place.
      return CameraHelper.windowToScreenCoords(camera.project(worldCoords), cacheCoords2);
    }
  }

  /**
   * Returns true if this Scene will handle user input.
   * @return true if this Scene will handle user input.
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Sets the active status of this Scene.
   *
   * Set active to false if it should NOT be processing user input.
   *
   * @param value Whether this Scene will be active (and handle user input).
   */
  public void setActive(boolean value) {
    active = value;
    if (value) {
      // Only one global processor exists. Activating installs this scene over any other, and
      // deactivating clears it even if another scene held it.
      Gdx.input.setInputProcessor(this);
    } else {
      Gdx.input.setInputProcessor(null);
    }
  }

  /**
   * Returns the composite color of this scene.
   * {link Color#WHITE} is the identity.
   *
   * @return the composite color
   */
  public Color getColor() {
    return color;
  }

  /**
   * Sets the composite color of this scene.
   * {link Color#WHITE} is the identity.
   *
   * @param value the composite color of this scene.
   */
  public void setColor(Color value) {
    color = value;
  }

  /**
   * Returns the number of children in this scene.
   *
   * @return the number of children in this scene.
   */
  public int getChildCount() {
    return children.size();
  }

  /**
   * Returns the child at the given position
   *
   * @param pos child position
   * @throws IndexOutOfBoundsException when the scene has no children
   *	or the position is not less than the count of all children.
   *
   * @return the child at the given position
   */
  public SceneNode getChild(int pos) {
    // A negative pos is not checked here, but ArrayList.get still throws IndexOutOfBoundsException
    // for it.
    if (pos >= children.size()) {
      throw new IndexOutOfBoundsException("Position index out of bounds");
    } else {
      return children.get(pos);
    }
  }

  /**
   * Returns the child with the given tag
   *
   * If there is more than one child with the given tag, this method will
   * return the first match.
   *
   * @param tag the tag to search for
   *
   * @return the child with the given tag, or null if there is none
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
   * Returns the child with the given name
   *
   * If more than one child with the given name is found, this method will
   * return the first one.
   *
   * @param name the name to search for
   *
   * @return the child with the given name, or null if there is none
   */
  public SceneNode getChildByName(String name) {
    for(SceneNode child : children) {
      // A child without a name is not a match.
      if (name.equals(child.getName())) {
        return child;
      }
    }
    return null;
  }

  /**
   * Returns the child list
   *
   * @return the child list
   */
  public List<SceneNode> getChildren() {
    return children;
  }

  /**
   * Adds a child at the end of the child list
   *
   * @param child	a child node
   * @throws IllegalArgumentException if the child is already in a scene graph
   */
  public void addChild(SceneNode child) {
    // An offset of -1 with no graph marks a node as detached. Anything else is rejected.
    if (child.childOffset==-1 && child.graph==null) {
      // Add locally
      child.childOffset = children.size();
      children.add(child);
      child.setParent(null);
      child.pushScene(this);
    } else throw new IllegalArgumentException("The child is already in a scene graph");
  }

  /**
   * Adds a child at the end of the child list with the given tag.
   *
   * @param child	a child node
   * @param tag	the child's tag
   * @throws IllegalArgumentException if the child is already in a scene graph
   */
  void addChildWithTag(SceneNode child, int tag) {
    addChild(child);
    // The tag is set only after addChild succeeds, so a rejected child keeps its old tag.
    child.tag = tag;
  }

  /**
   * Adds a child at the end of the child list with the given name.
   *
   * @param child	a child node
   * @param name	the child's name
   * @throws IllegalArgumentException if the child is already in a scene graph
   */
  void addChildWithName(SceneNode child, String name) {
    addChild(child);
    child.name = name;
  }

  /**
   * Replaces the given child with another one.
   *
   * If inherit is true, then the children of the old child are
   * inherited by the new child.
   *
   * @param child1 Child node to be replaced.
   * @param child2 Child node to replace with.
   * @param inherit Whether descendants are inherited.
   */
  public void swapChild(SceneNode child1, SceneNode child2, boolean inherit) {
    // child1 must be a child of this scene. Its offset is trusted and not checked against the
    // list.
    int index = child1.childOffset;
    children.set(index, child2);
    child2.childOffset = index;

    // Update the local scene
    child2.setParent(null);
    child1.setParent(null);
    child1.childOffset = -1;
    child2.pushScene(this);
    child1.pushScene(null);

    // Handle inheritance
    if (inherit) {
      List<SceneNode> grandchildren = new ArrayList<>(child1.getChildren());
      child1.removeAllChildren();
      for(SceneNode grandchild : grandchildren) {
        child2.addChild(grandchild);
      }
    }
  }

  /**
   * Removes a child with a given position.
   *
   * @param pos Position of the children.
   * @throws IndexOutOfBoundsException when the scene has no children
   *	or the position is not less than the count of all children.
   */
  public void removeChild(int pos) {
    if (pos >= children.size()) {
      throw new IndexOutOfBoundsException("Position index out of bounds");
    } else {
      SceneNode child = children.get(pos);
      child.setParent(null);
      child.pushScene(null);
      child.childOffset = -1;
      // Shifting by hand keeps every offset equal to its index. Removing pos 1 from [A,B,C] leaves
      // [A,C] with C at offset 1.
      for(int ii = pos; ii < children.size()-1; ii++) {
        children.set(ii, children.get(ii+1));
        children.get(ii).childOffset = ii;
      }
      // Drops the last slot, which duplicates its neighbour after the shift.
      children.remove(children.size()-1);
    }
  }

  /**
   * Removes a child with a reference.
   *
   * @param child A child node to be removed.
   * @throws IllegalArgumentException if the child is not in this scene
   */
  public void removeChild(SceneNode child) {
    // A detached child has offset -1, so get(-1) throws IndexOutOfBoundsException before this
    // check is reached.
    if (children.get(child.childOffset) != child) {
      throw new IllegalArgumentException("The child is not in this scene graph");
    }
    removeChild(child.childOffset);
  }

  /**
   * Removes the first child with the given tag.
   *
   * @param tag the tag to search for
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
   * @param name the name to search for
   */
  public void removeChildByName(String name) {
    SceneNode child = getChildByName(name);
    if (child != null) {
      removeChild(child.childOffset);
    }
  }

  /**
   * Removes all children.
   */
  public void removeAllChildren() {
    // Each child is detached before the list is cleared, so none keeps a stale offset or scene.
    for(SceneNode child : children) {
      child.setParent(null);
      child.childOffset = -1;
      child.pushScene(null);
    }
    children.clear();
  }

  /**
   * Returns the sprite batch of this scene
   *
   * @return the sprite batch of this scene
   */
  public SpriteBatch getSpriteBatch() {
    return batch;
  }

  /**
   * Sets the sprite batch of this scene
   *
   * @param value the sprite batch of this scene
   */
  public void setSpriteBatch(SpriteBatch value) {
    batch = value;
  }

  /**
   * Graphically renders the scene.
   *
   * This method renders all of the children.
   */
  public void render() {
    // Nothing to render without a sprite batch
    if (batch==null) {
      return;
    }
    // Ends any batch already in progress, so its draws are flushed before this scene's projection
    // and blending apply.
    if (batch.isDrawing()) {
      batch.end();
    }
    batch.begin();
    // A scene built from a (0,0) hint has no camera, and keeps the batch's own projection.
    if (camera != null) {
      batch.setProjectionMatrix(camera.combined);
    }
    batch.setBlendSrcFunc(srcFactor);
    batch.setBlendDstFunc(dstFactor);
    batch.setBlendEquation(blendEquation);
    // Children compose their transforms onto this identity at the root.
    cacheAffine.idt();
    for(SceneNode child : children) {
      child.render(batch, cacheAffine, color);
    }
    batch.end();
  }


  /**
   * Reused every frame to avoid allocating a transform per render.
   */
  private Affine2 cacheAffine = new Affine2();

  private void createAndSetUIInputProcessor() {
    addProcessor(new InputAdapter() {
      @Override
      public boolean keyDown(int keycode) {
        // anyMatch stops at the first child that returns true, so earlier children take priority
        // and later ones never see the event.
        return children.stream().anyMatch(child -> child.keyDown(keycode));
      }

      @Override
      public boolean keyUp(int keycode) {
        return children.stream().anyMatch(child -> child.keyUp(keycode));
      }

      @Override
      public boolean keyTyped(char character) {
        return children.stream().anyMatch(child -> child.keyTyped(character));
      }

      @Override
      public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return children.stream().anyMatch(child -> child.touchDown(screenX, screenY, pointer, button));
      }

      @Override
      public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return children.stream().anyMatch(child -> child.touchUp(screenX, screenY, pointer, button));
      }

      @Override
      public boolean touchDragged(int screenX, int screenY, int pointer) {
        return children.stream().anyMatch(child -> child.touchDragged(screenX, screenY, pointer));
      }

      @Override
      public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return children.stream().anyMatch(child -> child.touchCancelled(screenX, screenY, pointer, button));
      }

      @Override
      public boolean mouseMoved(int screenX, int screenY) {
        return children.stream().anyMatch(child -> child.mouseMoved(screenX, screenY));
      }

      @Override
      public boolean scrolled(float amountX, float amountY) {
        return children.stream().anyMatch(child -> child.scrolled(amountX, amountY));
      }
    });
    // The most recently constructed scene becomes the global processor.
    Gdx.input.setInputProcessor(this);
  }
}
