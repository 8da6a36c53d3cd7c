/*
 * Registers the eight built-in Murmora sound events under the murmora namespace through one
 * deferred register. Each public field holds a handle whose event is created only when the
 * register runs, using an id built by registerSound. With the murmora: prefix, the names match the
 * defaults in the server's enabled_sounds list.
 */
package com.norviren.murmora.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    /**
     * Must stay declared above the sound fields. Static fields initialize in order, and otherwise
     * registerSound would see null here.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "murmora");

    public static final RegistryObject<SoundEvent> TOCANDO_PUERTA =
            registerSound("tocando_puerta");

    public static final RegistryObject<SoundEvent> CAJITA_MUSICAL =
            registerSound("cajita_musical");

    public static final RegistryObject<SoundEvent> LAMENTO_BOLIVIANO =
            registerSound("lamento_boliviano");

    public static final RegistryObject<SoundEvent> SUSPIRO =
            registerSound("suspiro");

    public static final RegistryObject<SoundEvent> GRUNIDO_SCREAMER =
            registerSound("grunido_screamer");

    public static final RegistryObject<SoundEvent> AYUDAME =
            registerSound("ayudame");

    public static final RegistryObject<SoundEvent> TE_ESTOY_VIENDO =
            registerSound("te_estoy_viendo");

    public static final RegistryObject<SoundEvent> SUSURRO_INVERTIDO =
            registerSound("susurro_invertido");

    private static RegistryObject<SoundEvent> registerSound(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("murmora", name);

        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }
}
