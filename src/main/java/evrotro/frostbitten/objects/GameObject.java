/*
 * Base for the game's world objects: each subclass supplies update, render and a name. Most
 * subclasses own a Box2D body in the shared world. Positions convert from physics units to draw
 * units by a fixed factor of 100. The sprite-sheet helpers cut textures into frame arrays for
 * animations, and dispose removes the body from its world when there is one.
 */
package evrotro.frostbitten.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public abstract class GameObject extends ObstacleSprite {

    protected Body body;
    protected World world;
    /**
     * Default draw size in draw units. Subclasses derive both sensor half-extents and sprite size
     * from it.
     */
    protected final Vector2 scale = new Vector2(50f, 50f);

    protected boolean destroyed;
    protected int id;

    public GameObject(World world) {
        this.world = world;
    }

    @Override
    public abstract void update(float deltaTime);

    public abstract void render(SpriteBatch batch);

    @Override
    public abstract String getName();

    public Vector2 getBodyPosition() {
        // Wrapping in a new vector lets callers change the result without moving the body.
        return new Vector2(body.getPosition());
    }

    public Vector2 getPosition() {
        // A body at (2.5, 1) yields (250, 100); the copy from getBodyPosition is safe to change in
        // place.
        Vector2 temp = getBodyPosition();
        temp.x = temp.x * 100;
        temp.y = temp.y * 100;
        return temp;
    }

    public Body getBody() {
        return body;
    }

    public Vector2 getVelocity() {
        return body.getLinearVelocity();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setDestroyed(boolean val) {
        destroyed = val;
    }

    public int getId() {
        return id;
    }

    public TextureRegion[] parseTextureAnimation(Texture texture, int cols, int rows, int total) {
        // Cell size uses integer division, so a 200-pixel-wide sheet with 4 columns gives 50-pixel
        // frames, and any leftover pixels are dropped.
        TextureRegion[][] temp = TextureRegion.split(texture, texture.getWidth() / cols, texture.getHeight() / rows);
        TextureRegion[] res = new TextureRegion[total];
        // Frames are taken row by row, and the loop stops once total is reached: with 4 columns, 2
        // rows and total 6, row 0 gives 4 frames and row 1 gives 2.
        for (int i = 0; i < rows && i * cols < total; i++) {
            // The last row used may be partial; the min copies only the frames still needed.
            System.arraycopy(temp[i], 0, res, i * cols, Math.min(cols, total - i * cols));
        }
        return res;
    }

    public TextureRegion[] getRelevantRegions(Texture texture, int cols, int rows, int total, int start, int length) {
        TextureRegion[] temp = parseTextureAnimation(texture, cols, rows, total);
        TextureRegion[] rel = new TextureRegion[length];
        // start plus length must not exceed total or arraycopy throws; for example, total 8, start
        // 4, length 4 returns frames 4 to 7.
        System.arraycopy(temp, start, rel, 0, length);
        return rel;
    }

    /**
     * Makes the body a static box sensor at (x, y) with the given half-extents in physics units,
     * whose user data is the concrete class.
     */
    protected void makeSensorBody(float x, float y, float halfWidth, float halfHeight) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(x, y);
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(halfWidth, halfHeight);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        // The class object as user data lets contact code compare a fixture against a type such as
        // Fire.class.
        body.createFixture(fixtureDef).setUserData(getClass());

        shape.dispose();
    }

    public void dispose() {
        // Skips objects with no body, such as ForegroundObject, and bodies whose getWorld returns
        // null.
        if (body != null && body.getWorld() != null) {
            body.getWorld().destroyBody(body);
        }
    }
}
