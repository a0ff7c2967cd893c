/*
 * Tells the client which game id has closed, coding the id as a single VarInt so small ids take
 * one byte.
 */
package net.valreren.chesscraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.valreren.chesscraft.ChessCraft;

/** Tells the client that the game with the given id has been closed. */
public record GameClosedPayload(int gameId) implements CustomPacketPayload {

    public static final Type<GameClosedPayload> TYPE = new Type<>(ChessCraft.id("game_closed"));

    /**
     * Writer and reader must stay symmetric: the reader expects exactly one VarInt and nothing
     * else.
     */
    public static final StreamCodec<FriendlyByteBuf, GameClosedPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.gameId()),
            buf -> new GameClosedPayload(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
