package evrotro.frostbitten.objects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Invisible static sensor region that, on entry, pans and zooms the camera to a point offset from
 * the region's centre. Each entry moves the camera once.
 */
public class CameraRelocatorTile extends GameObject {

    /** Offset of the camera target from the centre, in pixels */
    private final Vector2 offset;
    /** Seconds the camera takes to pan */
    private final float pan;
    /**
     * The zoom the camera moves to on entry.
     */
    private final float zoom;
    /**
     * activate sets this and reset clears it, so a single entry moves the camera only once.
     */
    private boolean activated;

    /**
     * Positions and offsets are in physics units; the region is rx by ry tiles of half a unit.
     */
    public CameraRelocatorTile(World world, float x, float y, float ox, float oy, float rx, float ry, float pan, float zoom) {
        super(world);
        // Physics units become pixels at 100 pixels a unit; for example, ox 1.5 gives 150.
        offset = new Vector2(ox * 100, oy * 100);
        this.pan = pan;
        this.zoom = zoom;
        // The half-extents are rx by ry tile half-extents, in physics units.
        makeSensorBody(x, y, rx * scale.x / 2 / 100f, ry * scale.y / 2 / 100f);
    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void render(SpriteBatch batch) {

    }

    @Override
    public String getName() {
        return "CameraRelocatorTile";
    }

    public Vector2 getOffset() {
        return offset;
    }

    public float getPanTime() {
        return pan;
    }

    public float getZoom() {
        return zoom;
    }

    public boolean isActivated() {
        return activated;
    }

    public void activate() {
        activated = true;
    }

    public void reset() {
        activated = false;
    }
}
