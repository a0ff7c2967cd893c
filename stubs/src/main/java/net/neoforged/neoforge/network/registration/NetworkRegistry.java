// Stand-in for NeoForge's NetworkRegistry: the registered payloads, each with its codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private NetworkRegistry() {}

    public record Registration<T extends CustomPacketPayload>(
            String version, StreamCodec<?, T> codec, IPayloadHandler<T> handler, boolean toServer) {
    }

    /**
     * The version in each registration is never compared here, while NeoForge checks payload
     * versions with the other side when a connection is set up.
     */
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, Registration<T> registration) {
        if (PAYLOADS.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /** The registration for the payload's type; throws for one nobody registered. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> find(T payload) {
        Registration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        return (Registration<T>) registration;
    }
}
