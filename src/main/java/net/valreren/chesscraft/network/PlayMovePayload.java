/*
 * Sends a chosen move to the server as a game-id VarInt followed by three single bytes: the from
 * square, the to square and the promotion choice.
 */
package net.valreren.chesscraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.valreren.chesscraft.ChessCraft;

/** A move, and nothing more: endpoints and a promotion choice. */
public record PlayMovePayload(int gameId, int from, int to, int promotion)
        implements CustomPacketPayload {

    public static final Type<PlayMovePayload> TYPE = new Type<>(ChessCraft.id("play_move"));

    public static final StreamCodec<FriendlyByteBuf, PlayMovePayload> STREAM_CODEC = StreamCodec.of(
            PlayMovePayload::write, PlayMovePayload::read);

    private static void write(FriendlyByteBuf buf, PlayMovePayload p) {
        buf.writeVarInt(p.gameId);
        // Square indices and promotion codes must fit in -128 to 127, since writeByte keeps only
        // the low eight bits and readByte sign-extends them.
        buf.writeByte(p.from);
        buf.writeByte(p.to);
        buf.writeByte(p.promotion);
    }

    private static PlayMovePayload read(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads match the order write uses.
        return new PlayMovePayload(
                buf.readVarInt(), buf.readByte(), buf.readByte(), buf.readByte());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
