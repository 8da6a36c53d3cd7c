/*
 * Defines the server-wide Murmora settings in three sections (general, ambient and sounds) and
 * builds SPEC from them in one static block. The ambient ticker reads these handles on each server
 * tick, so a changed value takes effect on its next read. The two setters change a value and then
 * save SPEC, so the change also reaches the config file.
 */
package com.norviren.murmora.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public class MurmoraServerConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue ALLOW_COMMANDS;

    public static final ForgeConfigSpec.BooleanValue AMBIENT_ENABLED;
    public static final ForgeConfigSpec.IntValue AMBIENT_INTERVAL_SECONDS;
    public static final ForgeConfigSpec.BooleanValue ONLY_AT_NIGHT;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_DARKNESS;

    public static final ForgeConfigSpec.DoubleValue DEFAULT_VOLUME;
    public static final ForgeConfigSpec.DoubleValue DEFAULT_PITCH;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENABLED_SOUNDS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("general");

        ENABLED = builder
                .comment("Activa o desactiva Murmora a nivel servidor.")
                .define("enabled", true);

        ALLOW_COMMANDS = builder
                .comment("Permite usar comandos de Murmora.")
                .define("allow_commands", true);

        builder.pop();

        builder.push("ambient");

        AMBIENT_ENABLED = builder
                .comment("Activa o desactiva los sonidos ambientales automaticos.")
                .define("ambient_enabled", false);

        // The ticker multiplies this by 20 to get ticks, so the allowed 10 to 86400 seconds become
        // 200 to 1,728,000 ticks, well inside int range; the default 900 gives 18000.
        AMBIENT_INTERVAL_SECONDS = builder
                .comment("Cada cuantos segundos se reproducira un sonido ambiental. 900 segundos = 15 minutos.")
                .defineInRange("ambient_interval_seconds", 900, 10, 86400);

        ONLY_AT_NIGHT = builder
                .comment("Solo reproducir sonidos ambientales de noche.")
                .define("only_at_night", false);

        REQUIRE_DARKNESS = builder
                .comment("Requiere oscuridad para sonidos ambientales. Se usara mas adelante.")
                .define("require_darkness", false);

        builder.pop();

        builder.push("sounds");

        DEFAULT_VOLUME = builder
                .comment("Volumen base de los sonidos.")
                .defineInRange("default_volume", 1.0, 0.0, 5.0);

        DEFAULT_PITCH = builder
                .comment("Pitch base de los sonidos.")
                .defineInRange("default_pitch", 1.0, 0.1, 3.0);

        // isSoundEnabled matches ids by exact string equality, so entries need the full form such
        // as murmora:suspiro. The element check accepts any string, so blank entries can load and
        // are later dropped by the ticker, and an empty list is allowed.
        ENABLED_SOUNDS = builder
                .comment("Lista de sonidos permitidos por el servidor.")
                .defineListAllowEmpty(
                        "enabled_sounds",
                        List.of(
                                "murmora:tocando_puerta",
                                "murmora:cajita_musical",
                                "murmora:lamento_boliviano",
                                "murmora:suspiro",
                                "murmora:grunido_screamer",
                                "murmora:ayudame",
                                "murmora:te_estoy_viendo",
                                "murmora:susurro_invertido"
                        ),
                        value -> value instanceof String
                );

        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Returns true only for an id listed exactly; suspiro without the murmora: prefix gives false.
     */
    public static boolean isSoundEnabled(String soundId) {
        return ENABLED_SOUNDS.get().contains(soundId);
    }

    public static void setEnabled(boolean value) {
        ENABLED.set(value);
        // Saving right after set keeps the file in step with the in-memory value;
        // setAmbientEnabled follows the same pattern.
        SPEC.save();
    }

    public static void setAmbientEnabled(boolean value) {
        AMBIENT_ENABLED.set(value);
        SPEC.save();
    }
}
