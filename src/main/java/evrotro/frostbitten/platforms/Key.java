/*
 * Collectible key that sits in the world as a static sensor and loops a spin animation. Because
 * its fixtures are sensors from construction, contacts are reported without blocking movement.
 * breakPlatform then marks it destroyed and removes its fixtures.
 */
package evrotro.frostbitten.platforms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.gdiac.graphics.SpriteBatch;

public class Key extends Platform {

    /** Spinning frames for the key */
    private final Animation<TextureRegion> spin;
    private float stateTime;

    public Key(World world, Texture texture, float x, float y, int id) {
        super(world, texture, x, y, "Key", 1f);
        breakable = true;

        this.id = id;

        spin = new Animation<>(0.1f, parseTextureAnimation(texture, 5, 1, 5));
        stateTime = 0;

        // Made a sensor from the start so players pass through it while contacts are still
        // reported.
        for(Fixture f : body.getFixtureList()) f.setSensor(true);
    }

    @Override
    public void update(float delta) {}

    @Override
    public void render(SpriteBatch batch) {
        // Advances on every draw and loops, unlike Door, which only animates while flagged.
        stateTime += Gdx.graphics.getDeltaTime();
        TextureRegion shown = new TextureRegion(spin.getKeyFrame(stateTime, true));
        Vector2 pos = getPosition();
        batch.draw(shown, pos.x - scale.x/2, pos.y - scale.y/2, scale.x, scale.y);
    }

    @Override
    public boolean isFrozen() {
        return false;
    }

    @Override
    public boolean canBeFrozen() { return false; }


    public void freezePlatform() {
        return;
    }

    public void unfreezePlatform() {
        return;
    }

    public void breakPlatform() {
        this.setDestroyed(true);

        Array<Fixture> fixtures = body.getFixtureList();
        for(Fixture f : fixtures) {
            body.destroyFixture(f);
        }
    }

    /**
     * Sets breakSoon without Platform's frozen check, which a key would always fail since isFrozen
     * is false.
     */
    public void setToBreak() {
        breakSoon = true;
    }
}
