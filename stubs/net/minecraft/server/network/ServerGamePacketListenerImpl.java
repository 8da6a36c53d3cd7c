// Stand-in for Minecraft's server end of a player's connection (the game is not rebuilt here): the
// local player's leads to the client in this process; any other prints what it is sent.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {

    public final boolean local;

    private final String playerName;
    private volatile boolean accepting = true;

    public ServerGamePacketListenerImpl(String playerName, boolean local) {
        this.playerName = playerName;
        this.local = local;
    }

    public boolean m_6198_() {
        return accepting;
    }

    public void disconnect() {
        accepting = false;
    }

    public void receive(String message) {
        System.out.println("[" + playerName + "] <- " + message);
    }
}
