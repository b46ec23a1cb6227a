/*
 * Low-friction ice platform, drawn either from a fixed texture or as a one-shot forming animation.
 * The first constructor gives the static look and the second the animated one, and isAnimated
 * records which was used. It always reports itself frozen and never freezable. Breaking it marks
 * it destroyed and removes all fixtures, so nothing can stand on it.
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

public class IcePlatform extends Platform {

    private final Texture texture;
    private final boolean isAnimated;
    private float stateTime;
    private final Animation<TextureRegion> anim;

    /**
     * Static variant: anim stays null, and render never reads it because isAnimated is false.
     */
    public IcePlatform(World world, Texture texture, float x, float y, float minSpeed) {
        super(world, texture, x, y, "IcePlatform", 0.1f);
        this.texture = texture;
        breakable = true;
        this.minSpeed = minSpeed;
        isAnimated = false;
        stateTime = 0;
        anim = null;
    }

    public IcePlatform(World world, Texture iceForming, Vector2 position, float minSpeed) {
        super(world, iceForming, position.x, position.y, "IcePlatform", 0.1f);
        texture = iceForming;
        breakable = true;
        this.minSpeed = minSpeed;
        isAnimated = true;
        stateTime = 0;
        // Each frame lasts 0.04 seconds; render plays the frames once and then holds the last one.
        anim = new Animation<>(0.04f, parseTextureAnimation(texture, 5, 1, 5));
    }

    @Override
    public void update(float delta) {

    }

    @Override
    public void render(SpriteBatch batch) {
        Vector2 pos = getPosition();
        if(isAnimated ) {
            // Time advances only in this branch, so stateTime stays zero for the static variant.
            stateTime += Gdx.graphics.getDeltaTime();
            TextureRegion shown = anim.getKeyFrame(stateTime, false);
            batch.draw(shown, pos.x - scale.x/2, pos.y - scale.y/2, scale.x, scale.y);
        }
        else {
            batch.draw(texture, pos.x - scale.x/2, pos.y - scale.y/2, scale.x, scale.y);
        }
    }

    @Override
    public boolean isFrozen() {
        // Always true, yet Platform.setToBreak never reaches its frozen check for ice; it marks
        // ice destroyed directly instead.
        return true;
    }

    @Override
    public boolean canBeFrozen() {
        return false;
    }

    @Override
    public void freezePlatform() {
    }

    @Override
    public void unfreezePlatform() {
    }

    @Override
    public void breakPlatform() {
        this.setDestroyed(true);

        Array<Fixture> fixtures = body.getFixtureList();
        for(Fixture f : fixtures) {
            body.destroyFixture(f);
        }
    }
}
