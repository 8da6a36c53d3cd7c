/*
 * Holds one custom sound's settings. Only enabled can change after construction, and
 * getFullSoundId puts the murmora namespace before the bare id, so "eco" gives "murmora:eco".
 */
package com.norviren.murmora.sound.custom;

/**
 * One entry of custom_sounds.json; the field names are the file's keys.
 */
public class MurmoraCustomSound {

    /**
     * The bare id, as in "mi_cancion"; the file name, which may differ, as in "Mi Canción!.ogg",
     * is kept in file.
     */
    private String id;
    private String file;
    private boolean enabled;
    private float volume;
    private float pitch;

    public MurmoraCustomSound(String id, String file, boolean enabled, float volume, float pitch) {
        this.id = id;
        this.file = file;
        this.enabled = enabled;
        this.volume = volume;
        this.pitch = pitch;
    }

    public String getId() {
        return id;
    }

    public String getFile() {
        return file;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public String getFullSoundId() {
        return "murmora:" + id;
    }
}
