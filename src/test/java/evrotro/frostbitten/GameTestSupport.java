package evrotro.frostbitten;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.GLTestApp;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import evrotro.frostbitten.controller.SceneController;
import evrotro.frostbitten.controller.SoundController;
import evrotro.frostbitten.objects.GameObject;

/**
 * What the game's tests share: held keys, private fields, and small levels built from JSON.
 *
 * Everything that touches libGDX runs on the GL thread of {@link GLTestApp}.
 */
public final class GameTestSupport {
    /** The keys held down, as libGDX key codes */
    public static final Set<Integer> KEYS = ConcurrentHashMap.newKeySet();

    private GameTestSupport() {
    }

    /**
     * Starts the test application and makes its input report the keys of {@link #KEYS} as held.
     */
    public static void installKeys() {
        GLTestApp.run(() -> {
            // The proxy is installed only once. Calling this again would otherwise wrap the proxy
            // inside another proxy.
            if (!Proxy.isProxyClass(Gdx.input.getClass())) {
                Input real = Gdx.input;
                Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class},
                        (proxy, method, args) -> method.getName().equals("isKeyPressed")
                                ? KEYS.contains((Integer) args[0]) : method.invoke(real, args));
            }
        });
        // Cleared on every call, so each test starts with no key held.
        KEYS.clear();
    }

    /** Returns the value of a private field of the object, looked up in its class and superclasses */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) {
        // Starts at the object's own class, so a field that hides one of the same name in a
        // superclass is found first.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // Look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass());
    }

    /** Sets a private field of the object, looked up in its class and superclasses */
    public static void setField(Object object, String name, Object value) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (NoSuchFieldException e) {
                // Look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass());
    }

    /**
     * Returns a scene controller playing one level, given as its "objects" array in JSON, with the
     * game's constants.json and the sound effects loaded; call on the GL thread.
     *
     * @param theme     The level's background theme (0 forest, 1 cave, 2 castle)
     * @param objects   The level's objects, e.g. [{"type":"Player","x":2,"y":1}, ...]
     */
    public static SceneController scene(int theme, String objects) {
        // The menu loads the sound effects before any level plays
        SoundController.getInstance().loadSoundEffects();
        JsonValue constants = new JsonReader().parse(Gdx.files.internal("constants.json"));
        // objects is pasted into the text as it is, so it must be a JSON array.
        JsonValue level = new JsonReader().parse("{\"background\":" + theme + ",\"objects\":" + objects + "}");
        // The level list holds only this level, at index 0.
        return new SceneController(constants, new JsonValue[]{level}, 0, new Vector2(50, 50));
    }

    /** Returns the objects of this type in the scene's level; call on the GL thread */
    public static <T> List<T> objects(SceneController scene, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (GameObject object : scene.getCurrentLevel().getGameObjects()) {
            if (type.isInstance(object)) {
                found.add(type.cast(object));
            }
        }
        return found;
    }

    /** Updates the scene for this many frames of 1/60 s; call on the GL thread */
    public static void step(SceneController scene, int frames) {
        for (int ii = 0; ii < frames; ii++) {
            // A fixed step, so a given number of frames always plays the same game time.
            scene.update(1 / 60f);
        }
    }
}
