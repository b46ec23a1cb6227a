/*
 * Static breakable obstacle that plays an opening animation once it is marked to break, then stops
 * blocking. setToBreak raises breakSoon, and render advances the non-looping animation only while
 * that flag is up. breakPlatform makes every fixture a sensor, so bodies pass through while the
 * body stays in the world.
 */
package evrotro.frostbitten.platforms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.gdiac.graphics.SpriteBatch;

public class Door extends Platform {

    /** Opening frames for the door */
    private final Animation<TextureRegion> open ;
    /**
     * Seconds of animation played; it stays zero, holding the first frame, until breakSoon is set.
     */
    private float stateTime;


    public Door(World world, Texture texture, float x, float y, int id) {
        super(world, texture, x, y, "Door", 1f, 25f, 50f);
        breakable = true;
        open = new Animation<>(0.15f, parseTextureAnimation(texture, 7, 1, 7));
        stateTime = 0;

        this.id = id;
    }

    @Override
    public void update(float delta) {}

    @Override
    public void render(SpriteBatch batch) {
        if(breakSoon) {
            stateTime += Gdx.graphics.getDeltaTime();
        }
        TextureRegion shown = new TextureRegion(open.getKeyFrame(stateTime, false));
        Vector2 pos = getPosition();
        // The frame is drawn 20 units lower and as tall as twice scale.y plus 20.
        batch.draw(shown, pos.x - scale.x/2, pos.y - scale.y/2 - 20f, scale.x, (scale.y*2 + 20f));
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
        for(Fixture f : body.getFixtureList()) {
            f.setSensor(true);
        }
    }

    /**
     * Overrides Platform's rule, which needs isFrozen to be true, so a door can be flagged at all.
     */
    public void setToBreak() {
        breakSoon = true;
    }

}
