package edu.nornedor.gdiac.graphics.obj;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

/**
 * The material a surface is drawn with by {@link ObjPipeline}.
 *
 * The tints are never null; a map is null when the material has none.
 */
public class Material implements Disposable {
    /** The illumination model (see {@link ObjPipeline#setIllum}) */
    private int illum = 2;
    /** The specular exponent */
    private float shininess = 10;
    /** The ambient tint */
    private final Color ambient = new Color(Color.BLACK);
    /** The diffuse tint */
    private final Color diffuse = new Color(Color.WHITE);
    /** The specular tint */
    private final Color specular = new Color(Color.BLACK);
    /** The ambient map, or null */
    private Texture ambientMap;
    /** The diffuse map, or null */
    private Texture diffuseMap;
    /** The specular map, or null */
    private Texture specularMap;
    /** The bump map, or null */
    private Texture bumpMap;

    /**
     * Creates a plain white material, lit without specular highlights.
     */
    public Material() {
    }

    /**
     * Creates a material from a parsed one, loading its maps as internal files.
     *
     * A color the parsed material does not give keeps the value of {@link #Material()}.
     *
     * @param info  The parsed material
     */
    public Material(MaterialInfo info) {
        // illum and shininess are always copied from the parsed material.
        illum = info.illum;
        shininess = info.Ns;
        // A missing color keeps the default of the plain constructor.
        if (info.Ka != null) {
            ambient.set(info.Ka);
        }
        if (info.Kd != null) {
            diffuse.set(info.Kd);
        }
        if (info.Ks != null) {
            specular.set(info.Ks);
        }
        ambientMap = load(info.map_Ka);
        diffuseMap = load(info.map_Kd);
        specularMap = load(info.map_Ks);
        // Every map is loaded into its own texture, owned by this material and released by
        // dispose.
        bumpMap = load(info.map_Kn);
    }

    /** Returns the texture of the given map with its wraps, or null if there is no map */
    private static Texture load(MaterialInfo.LightMap map) {
        if (map == null) {
            return null;
        }
        // map.path is an internal path; a missing file fails here.
        Texture texture = new Texture(Gdx.files.internal(map.path));
        // The wraps come from the parsed map.
        texture.setWrap(map.wrapU, map.wrapV);
        return texture;
    }

    /**
     * Returns the illumination model.
     *
     * @return the illumination model
     */
    public int getIllum() {
        return illum;
    }

    /**
     * Returns the specular exponent.
     *
     * @return the specular exponent
     */
    public float getShininess() {
        return shininess;
    }

    /**
     * Returns the ambient tint.
     *
     * @return the ambient tint
     */
    public Color getAmbientTint() {
        // The material's own Color is returned, so changing it changes the material.
        return ambient;
    }

    /**
     * Returns the diffuse tint.
     *
     * @return the diffuse tint
     */
    public Color getDiffuseTint() {
        return diffuse;
    }

    /**
     * Returns the specular tint.
     *
     * @return the specular tint
     */
    public Color getSpecularTint() {
        return specular;
    }

    /**
     * Returns the ambient map, or null.
     *
     * @return the ambient map
     */
    public Texture getAmbientMap() {
        return ambientMap;
    }

    /**
     * Returns the diffuse map, or null.
     *
     * @return the diffuse map
     */
    public Texture getDiffuseMap() {
        return diffuseMap;
    }

    /**
     * Returns the specular map, or null.
     *
     * @return the specular map
     */
    public Texture getSpecularMap() {
        return specularMap;
    }

    /**
     * Returns the bump map, or null.
     *
     * @return the bump map
     */
    public Texture getBumpMap() {
        return bumpMap;
    }

    /**
     * Disposes the maps of this material.
     */
    public void dispose() {
        // Missing maps are null and are skipped. The fields still refer to the disposed textures
        // afterwards.
        for (Texture texture : new Texture[] { ambientMap, diffuseMap, specularMap, bumpMap }) {
            if (texture != null) {
                texture.dispose();
            }
        }
    }
}
