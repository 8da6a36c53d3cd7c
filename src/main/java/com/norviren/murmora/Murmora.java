/*
 * Mod entry point that wires everything up once at construction. It registers the sound event
 * registry on the mod event bus, and registers server and client config specs whose files sit in a
 * murmora subfolder of the config directory. It then initialises the custom sound manager and the
 * network channel, and finally subscribes this instance to the global Forge event bus.
 */
package com.norviren.murmora;

import com.norviren.murmora.config.MurmoraClientConfig;
import com.norviren.murmora.config.MurmoraServerConfig;
import com.norviren.murmora.network.MurmoraNetwork;
import com.norviren.murmora.sound.ModSounds;
import com.norviren.murmora.sound.custom.MurmoraCustomSoundManager;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("murmora")
public class Murmora {

    public static final String MOD_ID = "murmora";

    public Murmora() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The sound registry must be attached to the mod bus here, in the constructor, so its
        // entries are added during the registry phase.
        ModSounds.SOUND_EVENTS.register(modEventBus);

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.SERVER,
                MurmoraServerConfig.SPEC,
                "murmora/murmora-server.toml"
        );

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT,
                MurmoraClientConfig.SPEC,
                "murmora/murmora-client.toml"
        );

        MurmoraCustomSoundManager.init();

        MurmoraNetwork.register();

        MinecraftForge.EVENT_BUS.register(this);
    }
}
