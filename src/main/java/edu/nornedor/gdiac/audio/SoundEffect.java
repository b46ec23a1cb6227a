package edu.nornedor.gdiac.audio;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.audio.OpenALSound;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * A sound effect that tells whether each of its play instances still sounds.
 *
 * Playback is handed on to a libGDX Sound. An instance sounds for the duration of the sound from
 * the moment it starts; a sound of unknown duration (no audio device) never sounds.
 */
public class SoundEffect implements Disposable {
    /** The sound that plays */
    private final Sound sound;
    /** The length of the sound in milliseconds */
    private final long duration;
    /** The time each play instance ends, by its id */
    private final LongMap<Long> endTimes = new LongMap<>();

    /**
     * Creates a sound effect that plays the given sound.
     *
     * @param sound The sound to play
     */
    public SoundEffect(Sound sound) {
        this.sound = sound;
        // Only an OpenALSound reports its length. It is turned from seconds to whole milliseconds,
        // so 1.5 s gives 1500. Any other sound gets 0, so its instances end as soon as they start.
        duration = sound instanceof OpenALSound ? (long) (((OpenALSound) sound).duration() * 1000) : 0;
    }

    /**
     * Starts a new play instance at full volume.
     *
     * @return the id of the instance, or -1 if it could not start
     */
    public long play() {
        return play(1.0f);
    }

    /**
     * Starts a new play instance at the given volume.
     *
     * @param volume    The volume in [0, 1]
     *
     * @return the id of the instance, or -1 if it could not start
     */
    public long play(float volume) {
        long id = sound.play(volume);
        // An id of -1 means no instance started, so nothing is recorded.
        if (id != -1) {
            endTimes.put(id, TimeUtils.millis() + duration);
        }
        return id;
    }

    /**
     * Returns true while the play instance with this id still sounds.
     *
     * @param id    The id of a play instance
     *
     * @return true while the play instance with this id still sounds
     */
    public boolean isPlaying(long id) {
        Long end = endTimes.get(id);
        // An expired entry is removed the first time it is queried; an id that is never queried
        // stays in the map.
        if (end != null && TimeUtils.millis() >= end) {
            endTimes.remove(id);
            end = null;
        }
        return end != null;
    }

    @Override
    public void dispose() {
        // Disposing the sound ends all of its instances.
        sound.dispose();
    }
}
