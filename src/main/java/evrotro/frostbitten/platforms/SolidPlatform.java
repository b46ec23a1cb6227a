/*
 * Ordinary ground that can optionally freeze. Freezing swaps to frozenTexture, drops friction to
 * 0.1 and makes the platform breakable. Unfreezing restores friction 1 and clears breakable and
 * breakSoon. breakPlatform only clears the flags and leaves the body in place.
 */
package evrotro.frostbitten.platforms;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.gdiac.graphics.SpriteBatch;

public class SolidPlatform extends Platform {

    private final boolean canBeFrozen;
    private boolean frozen;
    private final Texture frozenTexture;

    public SolidPlatform(World world, Texture texture, Texture frozenTexture, float x, float y, boolean canBeFrozen, float minSpeed) {
        super(world, texture, x, y, "SolidPlatform", 1.0f);
        this.frozenTexture = frozenTexture;
        this.canBeFrozen = canBeFrozen;
        frozen = false;
        breakable = false;
        this.minSpeed = minSpeed;
    }

    @Override
    public void update(float delta) {
    }

    @Override
    public void render(SpriteBatch batch) {
        Vector2 pos = getPosition();
        batch.draw(frozen ? frozenTexture : texture, pos.x - scale.x/2, pos.y - scale.y/2, scale.x, scale.y);
    }

    @Override
    public boolean isFrozen() {
        return frozen;
    }

    @Override
    public boolean canBeFrozen() {
        // Only a platform built with canBeFrozen that is still unfrozen, unflagged and not
        // destroyed can be frozen now.
        return (canBeFrozen && !frozen && !breakSoon && !destroyed);
    }

    @Override
    public void freezePlatform() {
        if(!canBeFrozen || frozen) return;

        // Guards against a missing body or an empty fixture list; the first fixture is the one
        // makeBody created.
        if(body != null && body.getFixtureList().size > 0) {
            Fixture fixture = body.getFixtureList().first();
            fixture.setFriction(0.1f);
        }

        frozen = true;
        breakable = true;
    }

    @Override
    public void unfreezePlatform() {
        if(!frozen) return;

        if(body != null && body.getFixtureList().size > 0) {
            Fixture fixture = body.getFixtureList().first();
            fixture.setFriction(1f);
        }

        frozen = false;
        breakable = false;
        // Clearing breakSoon cancels any pending break that Platform.setToBreak raised while the
        // platform was frozen.
        breakSoon = false;
    }

    public void breakPlatform() {
        // Friction is untouched here; meltAndBreak has already restored it through
        // unfreezePlatform.
        frozen = false;
        breakable = false;
    }
}
