/*
 * Queues a delayed custom sound sync for each server player who logs in, then counts the delay
 * down once per server tick and hands the player to the sender when it runs out. Pending entries
 * live in one static map that only these two handlers touch.
 */
package com.norviren.murmora.sound.custom;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "murmora")
public class MurmoraCustomSoundSyncEvents {

    /**
     * Keyed by UUID, so logging in again replaces a pending entry instead of queuing a second one;
     * insertion order follows login order.
     */
    private static final Map<UUID, PendingSync> PENDING_SYNCS = new LinkedHashMap<>();

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Sync is delayed by a number of server ticks after login
        PENDING_SYNCS.put(player.m_20148_(), new PendingSync(player, 40));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick takes exactly one off every counter; the
        // 40 set at login gives 40 ticks.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (PENDING_SYNCS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, PendingSync>> iterator = PENDING_SYNCS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingSync> entry = iterator.next();
            PendingSync pendingSync = entry.getValue();

            pendingSync.ticks--;

            if (pendingSync.ticks > 0) {
                continue;
            }

            ServerPlayer player = pendingSync.player;

            // A null player, or one for which m_9232_() returns true, is dropped without sending.
            if (player != null && !player.m_9232_()) {
                ServerCustomSoundSender.sendAllTo(player);
            }

            // The entry is removed whether or not anything was sent, so each login leads to at
            // most one sync.
            iterator.remove();
        }
    }

    private static class PendingSync {
        private final ServerPlayer player;
        private int ticks;

        private PendingSync(ServerPlayer player, int ticks) {
            this.player = player;
            this.ticks = ticks;
        }
    }
}
