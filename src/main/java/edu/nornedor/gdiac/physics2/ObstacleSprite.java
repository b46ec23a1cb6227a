package edu.nornedor.gdiac.physics2;

/**
 * The base class of an object of the physics world that draws itself.
 */
public abstract class ObstacleSprite {
    /**
     * Updates the object for the time that has passed.
     *
     * @param dt    Seconds since the last update
     */
    public abstract void update(float dt);

    /**
     * Returns the name of the object.
     *
     * @return the name of the object
     */
    public abstract String getName();
}
