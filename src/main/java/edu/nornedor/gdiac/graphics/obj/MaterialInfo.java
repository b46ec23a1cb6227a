package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

/**
 * A material of a parsed MTL file, as {@link ObjParser} fills it.
 *
 * A value the file does not give is null.
 */
public class MaterialInfo {
    /** The material name */
    public String name;
    /** The illumination model (see {@link ObjPipeline#setIllum}); 2 if the file gives none */
    public int illum = 2;
    /** The specular exponent */
    public float Ns;
    /** The ambient color */
    public Color Ka;
    /** The diffuse color */
    public Color Kd;
    /** The specular color */
    public Color Ks;
    /** The ambient map */
    public LightMap map_Ka;
    /** The diffuse map */
    public LightMap map_Kd;
    /** The specular map */
    public LightMap map_Ks;
    /** The bump (normal) map */
    public LightMap map_Kn;

    /**
     * A texture map of a material.
     */
    public static class LightMap {
        /** The file name as the MTL file gives it */
        public String name;
        /** The path to load the texture from */
        public String path;
        /** The horizontal wrap */
        public Texture.TextureWrap wrapU = Texture.TextureWrap.Repeat;
        /** The vertical wrap */
        public Texture.TextureWrap wrapV = Texture.TextureWrap.Repeat;
    }

    /**
     * Returns a new texture map.
     *
     * @return a new texture map
     */
    public LightMap acquireLightMap() {
        // Each call returns a new map with Repeat wrap on both axes and a null name and path, so
        // two materials never share one map.
        return new LightMap();
    }
}
