// Stand-in for Forge's simple channel (Forge is not rebuilt here): a message sent to a player is
// encoded into bytes; for the local player they are decoded again and handed to the message's
// handler on the client; any other player's connection prints what arrived.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Looks messages up by their exact class, and the index only appears in printed text. A message
 * for the local player is decoded and handled at once on the sending thread, where Forge sends it
 * over the connection.
 */
public class SimpleChannel {

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(
            int index,
            Class<MSG> type,
            BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler
    ) {
        messages.put(type, new Message<>(index, encoder, decoder, handler));
    }

    @SuppressWarnings("unchecked")
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        Message<MSG> registered = (Message<MSG>) messages.get(message.getClass());

        if (registered == null) {
            throw new IllegalArgumentException("Unregistered message on " + name + ": " + message.getClass());
        }

        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registered.encoder.accept(message, buffer);
        int size = buffer.flip();

        ServerGamePacketListenerImpl connection = target.player().f_8906_;

        if (!connection.m_6198_()) {
            return;
        }

        if (!connection.local) {
            connection.receive(name + " #" + registered.index + " " + message.getClass().getSimpleName()
                    + " (" + size + " bytes)");
            return;
        }

        NetworkEvent.Context context = new NetworkEvent.Context();
        registered.handler.accept(registered.decoder.apply(buffer), () -> context);
    }

    private record Message<MSG>(
            int index,
            BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler
    ) {
    }
}
