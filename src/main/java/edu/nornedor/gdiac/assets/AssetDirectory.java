package edu.nornedor.gdiac.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.audio.SoundEffect;

/**
 * An asset manager that loads the assets named in a JSON directory file.
 *
 * The directory has the sections "textures", "jsons", "sounds" and "music", each mapping keys to
 * files. A texture may instead be {"file": ..., "atlas": {name: [x, y, width, height]}}, whose
 * regions are reached as "texture.name". A JSON value that is not a file name is kept inline, and
 * is loaded under the name "inline." + its key.
 */
public class AssetDirectory extends AssetManager {
    /** The sections of a directory, and the type of asset each holds */
    private static final String[] SECTIONS = {"textures", "jsons", "sounds", "music"};
    /**
     * Kept in step with SECTIONS: the type at each index is the type of the section at the same
     * index, so the two arrays must be reordered together.
     */
    private static final Class<?>[] TYPES = {Texture.class, JsonValue.class, SoundEffect.class, Music.class};
    /** The prefix of the names of inline JSON values */
    private static final String INLINE = "inline.";

    /** The parsed directory file */
    private final JsonValue directory;
    /** The names of the assets that loadAssets queued */
    private final Array<String> queued = new Array<>();

    /**
     * Creates an asset manager for the directory in the given internal file.
     *
     * @param file  The path of the directory file
     */
    public AssetDirectory(String file) {
        // Every name, the directory file's and each asset's, is resolved as an internal file.
        super(new InternalFileHandleResolver());
        // AssetManager has no loader for JsonValue or SoundEffect, so these must be set before
        // loadAssets queues either type.
        setLoader(JsonValue.class, new JsonValueLoader(getFileHandleResolver()));
        setLoader(SoundEffect.class, new SoundEffectLoader(getFileHandleResolver()));
        // The directory is read here, so a missing or malformed file fails in the constructor
        // rather than in loadAssets.
        directory = new JsonReader().parse(getFileHandleResolver().resolve(file));
    }

    /**
     * Queues every asset of the directory for loading; inline JSON values are loaded at once.
     */
    public void loadAssets() {
        for (int ii = 0; ii < SECTIONS.length; ii++) {
            JsonValue section = directory.get(SECTIONS[ii]);
            // A directory may leave out any section.
            if (section == null) {
                continue;
            }
            for (JsonValue entry : section) {
                String name = nameOf(entry, TYPES[ii]);
                // An inline value is already parsed, so it is stored as a loaded asset at once
                // instead of being queued for a loader.
                if (name.startsWith(INLINE)) {
                    addAsset(name, JsonValue.class, entry);
                } else {
                    load(name, TYPES[ii]);
                }
                // Recorded whether queued or added inline, so that unloadAssets can release both
                // kinds.
                queued.add(name);
            }
        }
    }

    /**
     * Unloads every asset that loadAssets queued.
     */
    public void unloadAssets() {
        for (String name : queued) {
            // Only names the manager reports as loaded are unloaded, because unload fails on a
            // name it does not know.
            if (isLoaded(name)) {
                unload(name);
            }
        }
        // Cleared so that a second call finds nothing to unload.
        queued.clear();
    }

    /**
     * Returns the loaded asset that the key names in the directory.
     *
     * A TextureRegion key has the form "texture.region", naming a region of the texture's atlas.
     *
     * @param key   The key of the asset in the directory
     * @param type  The type of the asset
     *
     * @return the loaded asset that the key names
     */
    public <T> T getEntry(String key, Class<T> type) {
        if (type == TextureRegion.class) {
            // The key splits at its first dot: "hero.walk" names region "walk" of texture "hero".
            // A key with no dot makes substring fail.
            int dot = key.indexOf('.');
            JsonValue entry = directory.get("textures").get(key.substring(0, dot));
            Texture texture = get(nameOf(entry, Texture.class), Texture.class);
            // The four numbers are x, y, width and height in pixels of the texture. A new region
            // is made on every call.
            int[] bounds = entry.get("atlas").get(key.substring(dot + 1)).asIntArray();
            return type.cast(new TextureRegion(texture, bounds[0], bounds[1], bounds[2], bounds[3]));
        }
        // Matched by exact class, so a subclass of a section's type is not found.
        for (int ii = 0; ii < SECTIONS.length; ii++) {
            if (TYPES[ii] == type) {
                // The key must be in its section; a missing key gives a null entry, which nameOf
                // cannot read.
                return get(nameOf(directory.get(SECTIONS[ii]).get(key), type), type);
            }
        }
        throw new IllegalArgumentException("No directory section holds " + type.getSimpleName());
    }

    /**
     * Returns the name under which a directory entry is loaded: its file, or for an inline JSON
     * value "inline." + its key.
     */
    private static String nameOf(JsonValue entry, Class<?> type) {
        // A string entry is a file name in every section.
        if (entry.isString()) {
            return entry.asString();
        } else if (type == JsonValue.class) {
            return INLINE + entry.name;
        }
        // Only a texture in object form reaches here, naming its file in "file".
        return entry.getString("file");
    }

    /**
     * Loads a JSON file as a JsonValue.
     */
    private static class JsonValueLoader extends SynchronousAssetLoader<JsonValue, AssetLoaderParameters<JsonValue>> {
        JsonValueLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        /**
         * A synchronous loader runs on the rendering thread.
         */
        @Override
        public JsonValue load(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<JsonValue> parameter) {
            return new JsonReader().parse(file);
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<JsonValue> parameter) {
            // A JSON file needs no other asset.
            return null;
        }
    }

    /**
     * Loads a sound file as a SoundEffect.
     */
    private static class SoundEffectLoader extends SynchronousAssetLoader<SoundEffect, AssetLoaderParameters<SoundEffect>> {
        SoundEffectLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public SoundEffect load(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<SoundEffect> parameter) {
            // The sound is created on the rendering thread, as a synchronous loader runs there.
            return new SoundEffect(Gdx.audio.newSound(file));
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<SoundEffect> parameter) {
            return null;
        }
    }
}
