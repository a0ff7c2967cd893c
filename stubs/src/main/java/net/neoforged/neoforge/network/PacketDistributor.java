// Stand-in for NeoForge's PacketDistributor: sends a payload through its codec to the other side's main thread.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** From the client being acted for to the server, which handles it as that client's player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            throw new IllegalStateException("No client to send from");
        }
        deliver(payload, true, client.serverPlayer(), client.server()::execute);
    }

    /** To the player's client; a player without one (logged out) receives nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = player.client();
        if (client != null) {
            deliver(payload, false, client.player, client::execute);
        }
    }

    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, Player receiver,
                                                                Consumer<Runnable> mainThread) {
        NetworkRegistry.Registration<T> registration = NetworkRegistry.find(payload);
        if (registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent "
                    + (toServer ? "to the server" : "to a client"));
        }
        // The payload is written into a buffer and read straight back inside this process, unlike
        // NeoForge, which sends it over the network connection; the handler then runs on the
        // receiver's main thread.
        T received = roundTrip(registration, payload);
        IPayloadContext context = new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                mainThread.accept(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }

            @Override
            public Player player() {
                return receiver;
            }
        };
        mainThread.accept(() -> registration.handler().handle(received, context));
    }

    /** Encodes and decodes, as the wire does; a codec that leaves bytes unread is refused. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(NetworkRegistry.Registration<T> registration, T payload) {
        StreamCodec<FriendlyByteBuf, T> codec = (StreamCodec<FriendlyByteBuf, T>) registration.codec();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return decoded;
    }
}
