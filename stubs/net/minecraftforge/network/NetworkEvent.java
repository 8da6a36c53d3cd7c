// Stand-in for Forge's network event (Forge is not rebuilt here). Every message of this host goes to
// the client, so the work of a received message runs on the client thread.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;

public class NetworkEvent {

    public static class Context {

        public void enqueueWork(Runnable work) {
            Minecraft.m_91087_().execute(work);
        }

        /**
         * Every handler here marks its message handled; nothing else reads the mark.
         */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
