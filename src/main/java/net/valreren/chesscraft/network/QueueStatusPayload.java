/*
 * Reports to the client whether its player is queued and how many players are waiting, as a
 * boolean byte followed by a VarInt count.
 */
package net.valreren.chesscraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.valreren.chesscraft.ChessCraft;

/** Whether the player is in the queue, and how many players are waiting. */
public record QueueStatusPayload(boolean queued, int waiting) implements CustomPacketPayload {

    public static final Type<QueueStatusPayload> TYPE = new Type<>(ChessCraft.id("queue_status"));

    public static final StreamCodec<FriendlyByteBuf, QueueStatusPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The reader must take the boolean first and then the VarInt, matching this write
                // order, since the buffer carries no field tags.
                buf.writeBoolean(p.queued());
                buf.writeVarInt(p.waiting());
            },
            buf -> new QueueStatusPayload(buf.readBoolean(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
