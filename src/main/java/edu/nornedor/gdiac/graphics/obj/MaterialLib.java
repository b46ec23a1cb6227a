package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * The data of a parsed MTL file, as {@link ObjParser} fills it.
 */
public class MaterialLib {
    /** The library key */
    public String name;
    /** The path of the MTL file */
    public String path;
    /** The materials by name */
    public ObjectMap<String, MaterialInfo> infos = new ObjectMap<>();
    /** The material that later commands apply to */
    private MaterialInfo current;

    /**
     * Starts a new material under the given name and returns it.
     *
     * Later commands apply to it (see {@link #currentInfo()}).
     *
     * @param name  The material name
     *
     * @return the new material
     */
    public MaterialInfo acquireInfo(String name) {
        // A second material of the same name replaces the first in infos. A caller still holding
        // the earlier one keeps filling a material that is no longer in the map.
        current = new MaterialInfo();
        infos.put(name, current);
        return current;
    }

    /**
     * Returns the material that later commands apply to, or null before any.
     *
     * @return the current material
     */
    public MaterialInfo currentInfo() {
        return current;
    }
}
