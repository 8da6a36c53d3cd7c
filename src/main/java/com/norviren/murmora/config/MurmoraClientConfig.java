/*
 * Defines the per-client Murmora settings and builds the spec that holds them. The static block
 * defines every value under one client section and only then builds SPEC, so the typed handles and
 * SPEC come from the same builder. isEnabled and getVolume read whatever value is currently
 * loaded.
 */
package com.norviren.murmora.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class MurmoraClientConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.DoubleValue VOLUME;
    public static final ForgeConfigSpec.BooleanValue ENABLE_3D_AUDIO;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SCREEN_EFFECTS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Every key defined until pop lands in the client section, for example client.volume.
        builder.push("client");

        ENABLED = builder
                .comment("Activa o desactiva Murmora solo para este cliente.")
                .define("enabled", true);

        // The spec rejects values outside 0.0 to 5.0.
        VOLUME = builder
                .comment("Volumen personal de Murmora.")
                .defineInRange("volume", 1.0, 0.0, 5.0);

        ENABLE_3D_AUDIO = builder
                .comment("Permite sonidos 3D.")
                .define("enable_3d_audio", true);

        ENABLE_SCREEN_EFFECTS = builder
                .comment("Efectos visuales de terror. Se implementará más adelante.")
                .define("enable_screen_effects", false);

        builder.pop();

        SPEC = builder.build();
    }

    public static boolean isEnabled() {
        return ENABLED.get();
    }

    public static double getVolume() {
        return VOLUME.get();
    }
}
