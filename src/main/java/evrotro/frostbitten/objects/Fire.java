/*
 * Static sensor that plays a looping four-frame burning animation until setBurnOut swaps in a
 * five-frame burnout animation. The burnout animation plays once and then holds on its last frame.
 * The switch is one-way: no method here clears burnedOut or restores the burning frames, and
 * isBurnedOut reports the flag.
 */
package evrotro.frostbitten.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.gdiac.graphics.SpriteBatch;

public class Fire extends GameObject {

    private boolean burnedOut;
    private final Animation<TextureRegion> burnout;
    /**
     * Starts as the burning animation and is replaced by burnout in setBurnOut.
     */
    private Animation<TextureRegion> currAnim;
    private float stateTime;

    public Fire(World world, float x, float y, Texture burningTexture, Texture burnOutTexture) {
        super(world);
        currAnim = new Animation<>(0.1f, parseTextureAnimation(burningTexture, 4, 1, 4));
        burnout = new Animation<>(0.1f, parseTextureAnimation(burnOutTexture, 5, 1, 5));
        stateTime = 0f;
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(x, y);
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(scale.x / 2 / 100f, scale.y / 2 / 100f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(getClass());

        shape.dispose();
    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void render(SpriteBatch batch) {
        stateTime += Gdx.graphics.getDeltaTime();
        // Looping follows the flag: burning repeats forever, while burnout stops on its fifth
        // frame after 0.5 s.
        TextureRegion frame = currAnim.getKeyFrame(stateTime, !burnedOut);
        Vector2 position = getPosition();
        batch.draw(frame, position.x - scale.x / 2, position.y - scale.y / 2, scale.x, scale.y);
    }

    public void setBurnOut() {
        burnedOut = true;
        currAnim = burnout;
        // Resetting the clock makes burnout begin at its first frame rather than at whatever time
        // the burning loop had reached.
        stateTime = 0f;
    }

    public boolean isBurnedOut() {
        return burnedOut;
    }

    @Override
    public String getName() {
        return "Fire";
    }
}
