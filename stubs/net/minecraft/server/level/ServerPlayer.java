// Stand-in for Minecraft's server-side player (the game is not rebuilt here).
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Fixed position, name and a connection made at construction; the UUID is random per object, while
 * in Minecraft it comes from the player's profile.
 */
public class ServerPlayer extends Player {

    public final ServerGamePacketListenerImpl f_8906_;

    private final MinecraftServer server;
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    private final double x;
    private final double y;
    private final double z;

    /**
     * The local player's connection leads to the client in this process.
     */
    public ServerPlayer(MinecraftServer server, String name, double x, double y, double z, boolean local) {
        this.server = server;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.f_8906_ = new ServerGamePacketListenerImpl(name, local);
    }

    public UUID m_20148_() {
        return uuid;
    }

    public boolean m_9232_() {
        return !f_8906_.m_6198_();
    }

    public MinecraftServer m_20194_() {
        return server;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public Level m_9236_() {
        return server.overworld;
    }
}
