/*
 * Plays a sound from a packet at the packet's position in the client world, on the ambient channel
 * with no distance delay. Nothing plays when there is no world, or when client config is disabled.
 * The id is resolved through the Forge sound registry. Unregistered ids get a SoundEvent built
 * from the location by m_262824_.
 */
package com.norviren.murmora.client;

import com.norviren.murmora.config.MurmoraClientConfig;
import com.norviren.murmora.network.PlayMurmoraSoundPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientSoundHandler {

    public static void play(PlayMurmoraSoundPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();

        if (minecraft.f_91073_ == null) {
            return;
        }

        if (!MurmoraClientConfig.isEnabled()) {
            return;
        }

        ResourceLocation soundLocation = ResourceLocation.fromNamespaceAndPath(
                getNamespace(packet.getSoundId()),
                getPath(packet.getSoundId())
        );

        SoundEvent soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(soundLocation);

        if (soundEvent == null) {
            soundEvent = SoundEvent.m_262824_(soundLocation);
        }

        // Example: packet volume 0.8 with config volume 0.5 gives 0.4.
        float finalVolume = (float) (packet.getVolume() * MurmoraClientConfig.getVolume());

        minecraft.f_91073_.m_7785_(
                packet.getX(),
                packet.getY(),
                packet.getZ(),
                soundEvent,
                SoundSource.AMBIENT,
                finalVolume,
                packet.getPitch(),
                false
        );
    }

    /**
     * Example: "minecraft:rain" gives namespace "minecraft" and path "rain". "lluvia" gives
     * "murmora" and "lluvia". Null gives "murmora" and an empty path.
     */
    private static String getNamespace(String id) {
        if (id != null && id.contains(":")) {
            return id.substring(0, id.indexOf(":"));
        }

        return "murmora";
    }

    private static String getPath(String id) {
        if (id != null && id.contains(":")) {
            return id.substring(id.indexOf(":") + 1);
        }

        return id == null ? "" : id;
    }
}
