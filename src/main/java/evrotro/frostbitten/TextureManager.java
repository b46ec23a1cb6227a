package evrotro.frostbitten;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton class that loads textures only once and reuses them across levels.
 */
public class TextureManager implements Disposable {

    private static TextureManager instance;
    private final AssetManager assetManager;

    // Set of paths currently loaded as level-specific or shared
    private final Set<String> levelTextures;
    private final Set<String> sharedTextures;

    // Cached TextureRegions to prevent duplicates
    private final Map<String, TextureRegion> regionCache;
    private long totalTextureMemory = 0;

    /**
     * Private constructor to prevent instantiation from outside.
     */
    private TextureManager() {
        assetManager = new AssetManager();
        levelTextures = new HashSet<>();
        sharedTextures = new HashSet<>();
        regionCache = new HashMap<>();

        // Only errors are logged, which hides the asset manager's routine info output.
        assetManager.getLogger().setLevel(Logger.ERROR);
    }

    /**
     * Retrieves the singleton instance.
     *
     * @return The TextureManager.
     */
    public static TextureManager getInstance() {
        if (instance == null) {
            instance = new TextureManager();
        }
        return instance;
    }

    /**
     * Asynchronously loads shared textures that should persist across levels.
     *
     * @param path   The file path of the texture.
     */
    public void loadShared(String path) {
        // A path that is already loaded is skipped and is not recorded as shared, so it keeps
        // whatever category it was first loaded under.
        if (!assetManager.isLoaded(path)) {
            assetManager.load(path, Texture.class);
            sharedTextures.add(path);
        }
    }

    /**
     * Asynchronously loads level-specific textures.
     * These textures can be unloaded when no longer needed.
     *
     * @param path   The file path of the texture.
     */
    public void loadForLevel(String path) {
        // Paths loaded first as shared are never added here, so unloadLevelTextures leaves them in
        // place.
        if (!assetManager.isLoaded(path)) {
            assetManager.load(path, Texture.class);
            levelTextures.add(path);
        }
    }

    /**
     * Waits until all textures are fully loaded.
     */
    public void finishLoading() {
        assetManager.finishLoading();
        updateMemoryUsage();
    }

    /**
     * Retrieves a loaded texture by its path.
     *
     * @param path The file path of the texture.
     * @return The loaded Texture or null if not loaded.
     */
    public Texture get(String path) {
        // Returns null rather than throwing, so callers that build objects from the result get a
        // null texture after only a logged error.
        if (!assetManager.isLoaded(path)) {
            Gdx.app.error("TextureManager", "Tried to get unloaded texture: " + path);
            return null;
        }
        return assetManager.get(path, Texture.class);
    }

    /**
     * Unloads all level-specific textures and associated TextureRegions.
     */
    public void unloadLevelTextures() {
        // Unloading a level path also removes it if a shared load reused it, because the asset
        // manager tracks paths, not categories.
        for (String path : levelTextures) {
            if (assetManager.isLoaded(path)) {
                assetManager.unload(path);
            }
        }


        // Region cache keys take the form "path:suffix"; any key starting with an unloaded level
        // path is dropped.
        Set<String> keysToRemove = new HashSet<>();
        for (String key : regionCache.keySet()) {
            for (String texturePath : levelTextures) {
                if (key.startsWith(texturePath + ":")) {
                    keysToRemove.add(key);
                }
            }
        }

        for (String key : keysToRemove) {
            regionCache.remove(key);
        }

        levelTextures.clear();
        updateMemoryUsage();
    }

    /**
     * Disposes all textures and the AssetManager.
     */
    @Override
    public void dispose() {
        regionCache.clear();
        assetManager.dispose();

        totalTextureMemory = 0;
    }

    /**
     * Recomputes the texture memory usage and logs it for debugging.
     */
    private void updateMemoryUsage() {
        totalTextureMemory = 0;

        for (String path : sharedTextures) {
            if (assetManager.isLoaded(path) && assetManager.getAssetType(path) == Texture.class) {
                totalTextureMemory += computeTextureSize(assetManager.get(path, Texture.class));
            }
        }

        for (String path : levelTextures) {
            if (assetManager.isLoaded(path) && assetManager.getAssetType(path) == Texture.class) {
                totalTextureMemory += computeTextureSize(assetManager.get(path, Texture.class));
            }
        }

        // Reported in whole megabytes using integer division, so anything under 1 MB shows as 0.
        Gdx.app.debug("TextureManager", "Current texture memory usage: " + (totalTextureMemory / 1024 / 1024) + " MB");
    }

    /**
     * Computes the memory size of a texture in bytes.
     *
     * @param texture The texture to compute size for.
     * @return Size in bytes.
     */
    private long computeTextureSize(Texture texture) {
        int bytesPerPixel = 4; // R8G8B8A8
        // Assumes 4 bytes per pixel for every format; a 1024x1024 texture counts as 4194304 bytes.
        // Cast to long before multiplying so large textures do not overflow int.
        return (long) texture.getWidth() * texture.getHeight() * bytesPerPixel;
    }
}
