/*
 * Base for static Box2D platforms: each constructor builds one static body with a single box
 * fixture tagged with the runtime subclass. Subclasses supply drawing, freezing and breaking. They
 * share the breakable and breakSoon flags and minSpeed, and setToBreak and meltAndBreak combine
 * the subclass hooks into the break sequence.
 */
package evrotro.frostbitten.platforms;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import evrotro.frostbitten.objects.GameObject;

public abstract class Platform extends GameObject {

    protected Texture texture;
    protected String fixtureName;
    protected boolean breakable;
    protected float minSpeed = 0f;
    protected boolean breakSoon;

    public Platform(World world, Texture texture, float x, float y, String fixtureName, float friction) {
        super(world);
        this.texture = texture;
        this.fixtureName = fixtureName;
        // Size comes from scale; dividing by 200 gives half of scale/100, because setAsBox takes
        // half-extents.
        makeBody(x, y, friction, scale.x/200, scale.y/200);
    }

    public Platform(World world, Texture texture, float x, float y, String fixtureName, float friction, float sizeX, float sizeY) {
        super(world);
        this.texture = texture;
        this.fixtureName = fixtureName;
        // Explicit sizes become half-extents after dividing by 100: 25 by 50 gives a 0.5 by 1.0
        // box.
        makeBody(x, y, friction, sizeX/100, sizeY/100);
    }

    public void makeBody(float x, float y, float friction, float sizeX, float sizeY) {
        // Make body def
        BodyDef b = new BodyDef();
        b.position.set(x, y);
        b.type = BodyDef.BodyType.StaticBody;

        body = world.createBody(b);

        // Make fixture def
        PolygonShape box = new PolygonShape();
        box.setAsBox(sizeX, sizeY);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.friction = friction;
        Fixture fixture = body.createFixture(fixtureDef);

        // The subclass's Class object lets contact code tell platform kinds apart.
        fixture.setUserData(getClass());
        // The fixture keeps its own copy of the shape, so the native shape can be freed here.
        box.dispose();
    }

    public abstract void render(SpriteBatch batch);
    public abstract boolean isFrozen();
    public abstract boolean canBeFrozen();
    public abstract void freezePlatform();
    public abstract void unfreezePlatform();
    public abstract void breakPlatform();

    public String getName() { return fixtureName; }
    public float getMinSpeed() { return minSpeed; }
    public boolean isBreakable() { return breakable; }

    public void meltAndBreak() {
        // Unfreezing first lets a frozen SolidPlatform restore its friction before breakPlatform
        // clears the frozen flag.
        this.unfreezePlatform();
        this.breakPlatform();
    }

    public void setToBreak() {
        if(this instanceof IcePlatform) {
            destroyed = true;
        }
        else breakSoon = isFrozen() && isBreakable();
    }

    public boolean isBreakSoon() {
        return breakSoon;
    }
}
