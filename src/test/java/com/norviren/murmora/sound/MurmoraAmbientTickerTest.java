/*
 * Checks the ambient ticker over long runs of ticks. The first sound's delay counts only while
 * both switches are on, then sounds come every interval to each player. They stop when ambient is
 * off, keep to night when only_at_night is set, and are not sent with no sounds or no players. The
 * helpers run inside the one test, in order, since each relies on the state the last one left.
 */
package com.norviren.murmora.sound;

import com.norviren.murmora.MurmoraTestHost;
import com.norviren.murmora.config.MurmoraServerConfig;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MurmoraAmbientTickerTest extends MurmoraTestHost {

    /**
     * When a sound fires, Dev's client plays it locally at his spot and Steve gets a packet; both
     * lines are expected.
     */
    private static final String TO_DEV = "[Client] Playing murmora:suspiro (AMBIENT) at 0.5 64.0 0.5, volume 1.00, pitch 1.00";
    private static final String TO_STEVE = "[Steve] <- murmora:main #0 PlayMurmoraSoundPacket";

    /**
     * The first sound is due 18000 ticks after start, counted only while both switches are on; the
     * next ones every ambient_interval_seconds. This test is the only one that ticks with them on.
     */
    @Test
    void firstSoundAfterFifteenMinutesOfSwitchesOnThenEveryInterval() throws Exception {
        MurmoraServerConfig.ENABLED_SOUNDS.set(List.of("murmora:suspiro"));
        MurmoraServerConfig.AMBIENT_INTERVAL_SECONDS.set(10);

        run("murmora ambient on");
        // 9000 of the 18000 ticks pass with both switches on. The 20000 ticks with the mod off add
        // nothing, so the first sound comes on tick 9000 + 8999 + 1.
        assertEquals("", output(() -> tick(9000)));

        run("murmora off");
        assertEquals("", output(() -> tick(20000)));

        run("murmora ambient on");
        assertEquals("", output(() -> tick(8999)));

        String first = output(() -> tick(1));

        assertTrue(first.contains(TO_DEV) && first.contains(TO_STEVE));
        // After the first sound the next is due 200 ticks later: 10 seconds at 20 ticks each.
        assertEquals("", output(() -> tick(199)));
        assertTrue(output(() -> tick(1)).contains(TO_DEV));

        run("murmora ambient off");
        assertEquals("", output(() -> tick(400)));

        onlyAtNightSkipsPlayersByDay();
        nothingIsSentWithoutSoundsOrPlayers();
    }

    private void onlyAtNightSkipsPlayersByDay() throws Exception {
        MurmoraServerConfig.ONLY_AT_NIGHT.set(true);
        run("murmora ambient on");

        // Sounds are due every 200 ticks from here; a whole day shows both halves.
        for (int due = 0; due < 120; due++) {
            String sent = output(() -> tick(200));
            // The time within a 24000-tick day; night here runs from 13000 to 23000, both ends
            // included.
            long time = SERVER.overworld.m_46468_() % 24000L;
            boolean night = time >= 13000L && time <= 23000L;

            assertEquals(night, sent.contains(TO_DEV) && sent.contains(TO_STEVE), "at " + time);
            assertEquals(night, !sent.isEmpty(), "at " + time);
        }
    }

    private void nothingIsSentWithoutSoundsOrPlayers() throws Exception {
        MurmoraServerConfig.ONLY_AT_NIGHT.set(false);
        MurmoraServerConfig.ENABLED_SOUNDS.set(List.of());
        assertEquals("", output(() -> tick(200)));

        MurmoraServerConfig.ENABLED_SOUNDS.set(List.of("murmora:suspiro"));
        List<ServerPlayer> players = SERVER.m_6846_().m_11314_();
        List<ServerPlayer> online = List.copyOf(players);

        // The live player list is emptied and then refilled in finally, so Dev and Steve are back
        // for the last check.
        players.clear();

        try {
            assertEquals("", output(() -> tick(200)));
        } finally {
            players.addAll(online);
        }

        assertTrue(output(() -> tick(200)).contains(TO_DEV));
    }
}
