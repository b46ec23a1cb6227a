package evrotro.frostbitten.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.audio.SoundEffect;

import java.util.HashMap;

/**
 * Process-wide singleton that loads "audio.json" on first use. loadSoundEffects and loadMusic must
 * run before any play call, or the map lookups return null.
 */
public class SoundController {
    /** Sound directory specified in assets. */
    private final AssetDirectory soundDir;
    /** Hash map of sounds. */
    private final HashMap<String, SoundEffect> sounds;
    /** Hash map of sound id. */
    private final HashMap<String, Long> soundIds;
    /** Background music. */
    private Music backgroundMusic;
    /** Hash map of music. */
    private final HashMap<String, Music> musics;
    /** Music Volume. */
    private final float musicVolume = 0.08f;
    /** Check if is muted */
    private final boolean isMuted = false;
    /** Singleton instance */
    private static SoundController instance;

    private SoundController() {
        // Load assets from audio.json
        soundDir = new AssetDirectory("audio.json");
        // finishLoading blocks until every asset is loaded, so getEntry calls right after this
        // point already have their assets available.
        soundDir.loadAssets();
        soundDir.finishLoading();

        sounds = new HashMap<>();
        soundIds = new HashMap<>();
        musics = new HashMap<>();
    }

    /**
     * Lazy and unsynchronized, so the first call should come from the render thread. Every caller
     * shares the same maps and the same current background track.
     */
    public static SoundController getInstance() {
        if (instance == null) {
            instance = new SoundController();
        }
        return instance;
    }

    /**
     * loads all sound effects from the asset directory and stores them in the sounds hashmap.
     */
    public void loadSoundEffects() {
        sounds.put("icing", soundDir.getEntry("icing", SoundEffect.class));
        // -1 means no play instance has been recorded yet, so playUnoverlapped can unbox an id on
        // the first call instead of hitting null.
        soundIds.put("icing", -1L);

        sounds.put("jump", soundDir.getEntry("jump", SoundEffect.class));
        soundIds.put("jump", -1L);

        sounds.put("groundPound", soundDir.getEntry("groundPound", SoundEffect.class));
        soundIds.put("groundPound", -1L);

        sounds.put("walk", soundDir.getEntry("walk", SoundEffect.class));
        soundIds.put("walk", -1L);

        sounds.put("death", soundDir.getEntry("death", SoundEffect.class));
        soundIds.put("death", -1L);

        sounds.put("fire", soundDir.getEntry("fire", SoundEffect.class));
        soundIds.put("fire", -1L);

        sounds.put("checkpoint", soundDir.getEntry("checkpoint", SoundEffect.class));
        soundIds.put("checkpoint", -1L);

        sounds.put("key", soundDir.getEntry("key", SoundEffect.class));
        soundIds.put("key", -1L);

        sounds.put("iceBreak", soundDir.getEntry("iceBreak", SoundEffect.class));
        soundIds.put("iceBreak", -1L);

        sounds.put("dragonFire", soundDir.getEntry("dragonFire", SoundEffect.class));
        soundIds.put("dragonFire", -1L);

        sounds.put("dragonFlapping", soundDir.getEntry("dragonFlapping", SoundEffect.class));
        soundIds.put("dragonFlapping", -1L);

        sounds.put("dragonWarning", soundDir.getEntry("dragonWarning", SoundEffect.class));
        soundIds.put("dragonWarning", -1L);

        sounds.put("stalactiteCrack", soundDir.getEntry("stalactiteCrack", SoundEffect.class));
        soundIds.put("stalactiteCrack", -1L);

        sounds.put("stalactiteFalling", soundDir.getEntry("stalactiteFalling", SoundEffect.class));
        soundIds.put("stalactiteFalling", -1L);

        sounds.put("menuClick", soundDir.getEntry("menuClick", SoundEffect.class));
        soundIds.put("menuClick", -1L);
    }

    /**
     * loads all music tracks from the asset directory and stores them in the musics hashmap.
     */
    public void loadMusic() {
        musics.put("menu", soundDir.getEntry("menu", Music.class));
        musics.put("forest", soundDir.getEntry("forest", Music.class));
        musics.put("cave", soundDir.getEntry("cave", Music.class));
        musics.put("castle", soundDir.getEntry("castle", Music.class));
    }

    /**
     * plays a sound unoverlapped
     *
     * @param soundName (name of the sound to play)
     */
    public void playUnoverlapped(String soundName) {
        // Throws a NullPointerException if soundName was never registered by loadSoundEffects,
        // because the null Long is unboxed here.
        long id = soundIds.get(soundName);

        // The stored id is the last play instance. A new play starts only after that instance
        // finishes, so repeated calls never stack the same sound.
        if (sounds.get(soundName).isPlaying(id)) {
            return;
        } else if (soundName.equals("checkpoint") || soundName.equals("key")) {
            soundIds.put(soundName, sounds.get(soundName).play(musicVolume));
        } else if (soundName.equals("groundPound")) {
            // The ground pound plays at 0.08 * 6.25 = 0.5 volume. Checkpoint and key use the plain
            // 0.08 music volume.
            soundIds.put(soundName, sounds.get(soundName).play(musicVolume * 6.25f));
        } else {
            // play() with no argument uses the sound's default volume.
            soundIds.put(soundName, sounds.get(soundName).play());
        }
    }

    /**
     * plays a sound overlapped
     *
     * @param soundName (name of the sound to play)
     */
    public void playOverlapped(String soundName) {
        // Starts a new instance every call even if one is already playing. The stored id is
        // overwritten, so only the newest instance is tracked.
        if (soundName.equals("dragonWarning") || soundName.equals("stalactiteFalling")) {
            soundIds.put(soundName, sounds.get(soundName).play(0.2f));
        } else if (soundName.equals("stalactiteCrack")) {
            soundIds.put(soundName, sounds.get(soundName).play(0.1f));
        } else {
            soundIds.put(soundName, sounds.get(soundName).play());
        }
    }

    /**
     * plays background music (loops)
     *
     * @param bgmName (name of the background music to play)
     */
    public void playBackgroundMusic(String bgmName) {
        Music temp = musics.get(bgmName);

        if (temp == null) {
            Gdx.app.error("SoundController", "Failed to load music: " + bgmName);
            return;
        }

        // Reference comparison: asking for the track already selected does not restart it, and
        // only resumes it if it was stopped.
        if (backgroundMusic != temp) {
            if (backgroundMusic != null) {
                backgroundMusic.stop();
            }

            backgroundMusic = temp;

            // play with looping
            backgroundMusic.setLooping(true);
            backgroundMusic.setVolume(musicVolume);
            backgroundMusic.play();

        } else if (!backgroundMusic.isPlaying()) {
            backgroundMusic.play();
        }
    }

    /**
     * Change Background Music
     * @param level of the new background
     */
    public void changeBackgroundMusic (int level) {
        String bgmName;

        // -1 selects the menu track. Any level of 2 or more, or below -1, falls through to the
        // castle track.
        if (level == -1) {
            bgmName = "menu";
        } else if (level == 0) {
            bgmName = "forest";
        } else if (level == 1) {
            bgmName = "cave";
        } else {
            bgmName = "castle";
        }

        playBackgroundMusic(bgmName);
    }

    /**
     * dispose of music and sound effects.
     */
    public void dispose() {
        // backgroundMusic is also one of the values in musics, so it is only stopped here and the
        // loop below disposes it.
        if (backgroundMusic != null) {
            backgroundMusic.stop();
        }

        for (Music song : musics.values()) {
            if (song != null) {
                song.dispose();
            }
        }

        for (SoundEffect sound: sounds.values()) {
            if (sound != null) {
                sound.dispose();
            }
        }
    }
}
