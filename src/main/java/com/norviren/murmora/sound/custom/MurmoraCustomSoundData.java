/*
 * Holds the custom sound list that the manager reads from and writes to its JSON file with Gson.
 */
package com.norviren.murmora.sound.custom;

import java.util.ArrayList;
import java.util.List;

public class MurmoraCustomSoundData {

    private List<MurmoraCustomSound> sounds = new ArrayList<>();

    public List<MurmoraCustomSound> getSounds() {
        return sounds;
    }

    public void setSounds(List<MurmoraCustomSound> sounds) {
        this.sounds = sounds;
    }
}
