// Stand-in for Minecraft's client world (the game is not rebuilt here): prints each sound it is
// asked to play instead of playing it.
package net.minecraft.client.multiplayer;

import java.util.Locale;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientLevel {

    public void m_7785_(
            double x,
            double y,
            double z,
            SoundEvent sound,
            SoundSource source,
            float volume,
            float pitch,
            boolean distanceDelay
    ) {
        System.out.println(String.format(
                Locale.ROOT,
                "[Client] Playing %s (%s) at %.1f %.1f %.1f, volume %.2f, pitch %.2f",
                sound.location(),
                source,
                x,
                y,
                z,
                volume,
                pitch
        ));
    }
}
