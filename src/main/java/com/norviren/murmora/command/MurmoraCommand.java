/*
 * Registers a server command tree named "murmora" when Forge fires its command-registration event,
 * and runs each subcommand against the static state in MurmoraServerConfig and
 * MurmoraCustomSoundManager. The subcommands switch config flags, list the configured and custom
 * sounds, enable, disable or remove custom sounds, and play a sound for one player. Every branch
 * that changes the custom sound list, plus both reload branches, calls
 * ServerCustomSoundSender.reloadAndSendAllToAll afterwards so that connected clients get the new
 * state. The play branches go through playSound, which checks the config gates, normalizes the id,
 * checks that the sound is allowed, picks a volume and pitch, and sends a packet to the target
 * player alone.
 */
package com.norviren.murmora.command;

import com.norviren.murmora.config.MurmoraServerConfig;
import com.norviren.murmora.network.MurmoraNetwork;
import com.norviren.murmora.network.PlayMurmoraSoundPacket;
import com.norviren.murmora.sound.custom.MurmoraCustomSound;
import com.norviren.murmora.sound.custom.MurmoraCustomSoundManager;
import com.norviren.murmora.sound.custom.ServerCustomSoundSender;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Subscribes the class's static handlers to the Forge event bus for the "murmora" mod id, so
 * onRegisterCommands is called with each command-registration event.
 */
@Mod.EventBusSubscriber(modid = "murmora")
public class MurmoraCommand {

    /**
     * Builds the whole tree in one register call. The requires predicate is attached to the root
     * literal, so every subcommand below it inherits the same permission check, with level 2
     * passed to the source.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("murmora")
                        .requires(source -> source.m_6761_(2))

                        .then(Commands.m_82127_("on")
                                .executes(context -> {
                                    // Sets only the master flag and leaves the ambient flag at its
                                    // stored value.
                                    MurmoraServerConfig.setEnabled(true);

                                    // Replies to the source. Subcommands that change state pass
                                    // true as the second argument, and the read-only list replies
                                    // pass false.
                                    context.getSource().m_288197_(
                                            () -> Component.m_237113_("§a[Murmora] Activado."),
                                            true
                                    );

                                    // The value returned is the Brigadier result count, and 1
                                    // marks success here.
                                    return 1;
                                }))

                        .then(Commands.m_82127_("off")
                                .executes(context -> {
                                    // Clears only the master flag, so the ambient flag keeps its
                                    // value and is still in effect when "on" is run again.
                                    MurmoraServerConfig.setEnabled(false);

                                    context.getSource().m_288197_(
                                            () -> Component.m_237113_("§c[Murmora] Desactivado."),
                                            true
                                    );

                                    return 1;
                                }))

                        .then(Commands.m_82127_("ambient")

                                .then(Commands.m_82127_("on")
                                        .executes(context -> {
                                            // Turning ambient sounds on also sets the master flag
                                            // first, so this one subcommand switches the mod on as
                                            // well. "ambient off" below does not touch the master
                                            // flag.
                                            MurmoraServerConfig.setEnabled(true);
                                            MurmoraServerConfig.setAmbientEnabled(true);

                                            context.getSource().m_288197_(
                                                    () -> Component.m_237113_("§a[Murmora] Mod y sonidos ambientales activados."),
                                                    true
                                            );

                                            return 1;
                                        }))

                                .then(Commands.m_82127_("off")
                                        .executes(context -> {
                                            // Clears only the ambient flag, and the mod stays
                                            // enabled.
                                            MurmoraServerConfig.setAmbientEnabled(false);

                                            context.getSource().m_288197_(
                                                    () -> Component.m_237113_("§c[Murmora] Sonidos ambientales desactivados."),
                                                    true
                                            );

                                            return 1;
                                        }))
                        )

                        .then(Commands.m_82127_("reload")
                                .executes(context -> {
                                    // Saves the config spec before the resync, so the reload and
                                    // the push to clients that follow happen after the current
                                    // values are written.
                                    MurmoraServerConfig.SPEC.save();

                                    // Reloads the custom sounds and resends them to all players.
                                    // The argument is the value taken from the command source,
                                    // which the sender uses to reach the players.
                                    ServerCustomSoundSender.reloadAndSendAllToAll(
                                            context.getSource().m_81377_()
                                    );

                                    context.getSource().m_288197_(
                                            () -> Component.m_237113_("§e[Murmora] Config, sonidos custom y resource pack resincronizados para todos los jugadores."),
                                            true
                                    );

                                    return 1;
                                }))

                        .then(Commands.m_82127_("list")
                                .executes(context -> {
                                    // The id list is built before any message is sent:
                                    // config-enabled ids come first, then the enabled custom ids.
                                    List<String> sounds = getAllEnabledFullSoundIds();
                                    // Both flags are read once into locals, so the message
                                    // suppliers below report the values as they were when the
                                    // command ran.
                                    boolean modEnabled = MurmoraServerConfig.ENABLED.get();
                                    boolean ambientEnabled = MurmoraServerConfig.AMBIENT_ENABLED.get();

                                    context.getSource().m_288197_(
                                            () -> Component.m_237113_("§d[Murmora] Estado: " + (modEnabled ? "§aON" : "§cOFF")),
                                            false
                                    );

                                    context.getSource().m_288197_(
                                            () -> Component.m_237113_("§d[Murmora] Ambientales: " + (ambientEnabled ? "§aON" : "§cOFF")),
                                            false
                                    );

                                    context.getSource().m_288197_(
                                            () -> Component.m_237113_("§d[Murmora] Sonidos disponibles:"),
                                            false
                                    );

                                    // With no ids, the two status lines and the header have
                                    // already been sent, and the command returns 0 instead of a
                                    // count.
                                    if (sounds.isEmpty()) {
                                        context.getSource().m_288197_(
                                                () -> Component.m_237113_("§7No hay sonidos activos."),
                                                false
                                        );

                                        return 0;
                                    }

                                    for (String sound : sounds) {
                                        context.getSource().m_288197_(
                                                () -> Component.m_237113_("§7- §f" + sound),
                                                false
                                        );
                                    }

                                    // Returns the number of listed ids, so two config ids plus one
                                    // enabled custom id give 3.
                                    return sounds.size();
                                }))

                        .then(Commands.m_82127_("custom")

                                .then(Commands.m_82127_("reload")
                                        .executes(context -> {
                                            // Same resync as the top-level "reload" but without
                                            // saving the config spec first.
                                            ServerCustomSoundSender.reloadAndSendAllToAll(
                                                    context.getSource().m_81377_()
                                            );

                                            context.getSource().m_288197_(
                                                    () -> Component.m_237113_("§a[Murmora] Sonidos custom recargados, resource pack actualizado y clientes resincronizados."),
                                                    true
                                            );

                                            return 1;
                                        }))

                                .then(Commands.m_82127_("list")
                                        .executes(context -> {
                                            // Refreshes the manager's list without pushing
                                            // anything to clients, so the listing shows current
                                            // data while players stay unsynced until a reload.
                                            MurmoraCustomSoundManager.reloadWithoutSending();

                                            List<MurmoraCustomSound> sounds = MurmoraCustomSoundManager.getSounds();

                                            context.getSource().m_288197_(
                                                    () -> Component.m_237113_("§d[Murmora] Sonidos custom:"),
                                                    false
                                            );

                                            if (sounds.isEmpty()) {
                                                context.getSource().m_288197_(
                                                        () -> Component.m_237113_("§7No hay sonidos custom registrados."),
                                                        false
                                                );

                                                return 0;
                                            }

                                            for (MurmoraCustomSound sound : sounds) {
                                                // The status is worked out for each sound, and the
                                                // message supplier for that sound captures it.
                                                String status = sound.isEnabled()
                                                        ? "§aON"
                                                        : "§cOFF";

                                                context.getSource().m_288197_(
                                                        () -> Component.m_237113_(
                                                                "§7- §f"
                                                                        + sound.getId()
                                                                        + " §8["
                                                                        + status
                                                                        + "§8] §7archivo: §f"
                                                                        + sound.getFile()
                                                        ),
                                                        false
                                                );
                                            }

                                            // Counts every registered custom sound, enabled or
                                            // disabled, unlike the top-level list, which counts
                                            // only enabled ones.
                                            return sounds.size();
                                        }))

                                .then(Commands.m_82127_("enable")
                                        .then(Commands.m_82129_("sound", StringArgumentType.word())
                                                .suggests((context, builder) ->
                                                        SharedSuggestionProvider.m_82967_(getCustomSuggestions(), builder)
                                                )
                                                .executes(context -> {
                                                    // The argument is a Brigadier word, so only unquoted
                                                    // characters are accepted (letters, digits, '_',
                                                    // '-', '.', '+'). A namespaced id with ':' cannot be
                                                    // typed here. The suggestions come from
                                                    // getCustomSuggestions, which reloads the manager on
                                                    // every request.
                                                    String sound = StringArgumentType.getString(context, "sound");

                                                    // enable returns false for an unknown id. That path
                                                    // sends a failure message and returns 0 before any
                                                    // resync happens.
                                                    if (!MurmoraCustomSoundManager.enable(sound)) {
                                                        context.getSource().m_81352_(
                                                                Component.m_237113_("§c[Murmora] No existe el sonido custom: §f" + sound)
                                                        );

                                                        return 0;
                                                    }

                                                    // The resync runs only after a successful enable, so
                                                    // clients get the updated sound set.
                                                    ServerCustomSoundSender.reloadAndSendAllToAll(
                                                            context.getSource().m_81377_()
                                                    );

                                                    context.getSource().m_288197_(
                                                            () -> Component.m_237113_("§a[Murmora] Sonido custom activado y resincronizado: §f" + sound),
                                                            true
                                                    );

                                                    return 1;
                                                }))
                                )

                                .then(Commands.m_82127_("disable")
                                        .then(Commands.m_82129_("sound", StringArgumentType.word())
                                                .suggests((context, builder) ->
                                                        SharedSuggestionProvider.m_82967_(getCustomSuggestions(), builder)
                                                )
                                                .executes(context -> {
                                                    // Same argument type and suggestions as "enable", so
                                                    // the same character limits apply.
                                                    String sound = StringArgumentType.getString(context, "sound");

                                                    // An unknown id stops here with 0, and no resync
                                                    // takes place.
                                                    if (!MurmoraCustomSoundManager.disable(sound)) {
                                                        context.getSource().m_81352_(
                                                                Component.m_237113_("§c[Murmora] No existe el sonido custom: §f" + sound)
                                                        );

                                                        return 0;
                                                    }

                                                    // Resync after disabling, so the clients' copy
                                                    // matches the manager.
                                                    ServerCustomSoundSender.reloadAndSendAllToAll(
                                                            context.getSource().m_81377_()
                                                    );

                                                    context.getSource().m_288197_(
                                                            () -> Component.m_237113_("§c[Murmora] Sonido custom desactivado y resource pack actualizado: §f" + sound),
                                                            true
                                                    );

                                                    return 1;
                                                }))
                                )

                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("sound", StringArgumentType.word())
                                                .suggests((context, builder) ->
                                                        SharedSuggestionProvider.m_82967_(getCustomSuggestions(), builder)
                                                )
                                                .executes(context -> {
                                                    // The id is passed to remove exactly as typed, with
                                                    // no namespace handling.
                                                    String sound = StringArgumentType.getString(context, "sound");

                                                    // A false result means the id was not found, and
                                                    // nothing is resent.
                                                    if (!MurmoraCustomSoundManager.remove(sound)) {
                                                        context.getSource().m_81352_(
                                                                Component.m_237113_("§c[Murmora] No existe el sonido custom: §f" + sound)
                                                        );

                                                        return 0;
                                                    }

                                                    // Resync after removal, so the sound drops out of
                                                    // what clients receive.
                                                    ServerCustomSoundSender.reloadAndSendAllToAll(
                                                            context.getSource().m_81377_()
                                                    );

                                                    context.getSource().m_288197_(
                                                            () -> Component.m_237113_("§e[Murmora] Sonido custom eliminado de la lista y resource pack actualizado: §f" + sound + "§7. El archivo .ogg no fue borrado."),
                                                            true
                                                    );

                                                    return 1;
                                                }))
                                )
                        )

                        .then(Commands.m_82127_("play")
                                .then(Commands.m_82129_("sound", StringArgumentType.string())
                                        .suggests((context, builder) ->
                                                SharedSuggestionProvider.m_82967_(getAllSuggestions(), builder)
                                        )

                                        .executes(context -> {
                                            // The form without a target plays the sound for the
                                            // player taken from the command source itself.
                                            ServerPlayer player = context.getSource().m_81375_();
                                            // This argument is a Brigadier string, so an id with
                                            // ':' such as "minecraft:x" has to be quoted. A bare
                                            // name like bell can be typed as is, and
                                            // normalizeSoundId later adds the namespace to it.
                                            String soundName = StringArgumentType.getString(context, "sound");

                                            return playSound(context.getSource(), soundName, player);
                                        })

                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> {
                                                    String soundName = StringArgumentType.getString(context, "sound");
                                                    // The form with a target plays the sound for the
                                                    // single player chosen by the entity argument
                                                    // instead of the sender.
                                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");

                                                    return playSound(context.getSource(), soundName, target);
                                                })
                                        )
                                )
                        )
        );
    }

    /**
     * Runs the checks in order: the config must allow commands, the mod must be enabled, and the
     * normalized id must be allowed. Each failing check sends a failure message and returns 0. On
     * success it sends one packet to the target and returns 1. The first two checks apply only to
     * playing; the other subcommands ignore them.
     */
    private static int playSound(
            CommandSourceStack source,
            String rawSoundName,
            ServerPlayer target
    ) {
        if (!MurmoraServerConfig.ALLOW_COMMANDS.get()) {
            source.m_81352_(
                    Component.m_237113_("§c[Murmora] Los comandos estan desactivados en la config.")
            );

            return 0;
        }

        if (!MurmoraServerConfig.ENABLED.get()) {
            source.m_81352_(
                    Component.m_237113_("§c[Murmora] El mod esta desactivado en el servidor.")
            );

            return 0;
        }

        // The id is normalized before the allow check and the lookup, so typing bell checks and
        // plays "murmora:bell".
        String soundId = normalizeSoundId(rawSoundName);

        if (!isSoundAllowed(soundId)) {
            source.m_81352_(
                    Component.m_237113_("§c[Murmora] El sonido no esta activado o no existe: §f" + soundId)
            );

            return 0;
        }

        // The config defaults are used unless the id belongs to a custom sound, in which case that
        // sound's own volume and pitch replace both values.
        float volume = MurmoraServerConfig.DEFAULT_VOLUME.get().floatValue();
        float pitch = MurmoraServerConfig.DEFAULT_PITCH.get().floatValue();

        // The lookup uses the normalized id, so a custom sound is only found if its id matches the
        // form with the namespace.
        Optional<MurmoraCustomSound> customSound = MurmoraCustomSoundManager.getSound(soundId);

        if (customSound.isPresent()) {
            volume = customSound.get().getVolume();
            pitch = customSound.get().getPitch();
        }

        // The packet carries the target's x, y and z coordinates as read when the command ran,
        // together with the chosen volume and pitch.
        PlayMurmoraSoundPacket packet = new PlayMurmoraSoundPacket(
                soundId,
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                volume,
                pitch
        );

        // PLAYER distribution sends the packet only to the target's connection, so other players
        // do not receive it from this call.
        MurmoraNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> target),
                packet
        );

        // The confirmation names the target by display name, which differs from the sender when
        // the form with a target is used.
        source.m_288197_(
                () -> Component.m_237113_(
                        "§d[Murmora] Reproduciendo §f" + soundId + " §dpara §f" + target.m_7755_().getString()
                ),
                true
        );

        return 1;
    }

    /**
     * An id is allowed if the config lists it as enabled. Failing that, it is allowed if the
     * custom sound manager reports it as enabled, so either source is enough.
     */
    private static boolean isSoundAllowed(String soundId) {
        if (MurmoraServerConfig.isSoundEnabled(soundId)) {
            return true;
        }

        return MurmoraCustomSoundManager.isEnabled(soundId);
    }

    // Names without a namespace default to the mod's own namespace.
    private static String normalizeSoundId(String rawSoundName) {
        // Any colon counts, wherever it is: "minecraft:block.bell" and ":x" are both returned
        // unchanged, while "bell" becomes "murmora:bell".
        if (rawSoundName.contains(":")) {
            return rawSoundName;
        }

        return "murmora:" + rawSoundName;
    }

    /**
     * The two sources are added one after the other without removing duplicates, so an id present
     * in both appears twice in the list and in the count.
     */
    private static List<String> getAllEnabledFullSoundIds() {
        List<String> sounds = new ArrayList<>();

        sounds.addAll(MurmoraServerConfig.ENABLED_SOUNDS.get());
        sounds.addAll(MurmoraCustomSoundManager.getEnabledSoundIds());

        return sounds;
    }

    /**
     * Config ids have their namespace stripped for tab completion, e.g. "murmora:bell" is offered
     * as bell. The custom suggestion ids are added as the manager supplies them.
     */
    private static String[] getAllSuggestions() {
        List<String> suggestions = new ArrayList<>();

        for (String sound : MurmoraServerConfig.ENABLED_SOUNDS.get()) {
            suggestions.add(removeNamespace(sound));
        }

        suggestions.addAll(MurmoraCustomSoundManager.getEnabledSuggestionIds());

        return suggestions.toArray(String[]::new);
    }

    /**
     * Reloads the manager every time suggestions are requested, then offers the id of every custom
     * sound, enabled or not.
     */
    private static String[] getCustomSuggestions() {
        MurmoraCustomSoundManager.reloadWithoutSending();

        return MurmoraCustomSoundManager.getSounds()
                .stream()
                .map(MurmoraCustomSound::getId)
                .toArray(String[]::new);
    }

    /**
     * A null id gives "". Otherwise the text is cut after the first colon only, so "a:b:c" becomes
     * "b:c", and an id with no colon is returned as is.
     */
    private static String removeNamespace(String soundId) {
        if (soundId == null) {
            return "";
        }

        if (soundId.contains(":")) {
            return soundId.substring(soundId.indexOf(":") + 1);
        }

        return soundId;
    }
}
