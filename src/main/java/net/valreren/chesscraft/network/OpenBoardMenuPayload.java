/*
 * Tells the client to open the board menu for one block position; the codec writes and reads just
 * that position with the buffer's block-position methods.
 */
package net.valreren.chesscraft.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.valreren.chesscraft.ChessCraft;

/** Tells the client to open the menu for the board at the given position. */
public record OpenBoardMenuPayload(BlockPos pos) implements CustomPacketPayload {

    public static final Type<OpenBoardMenuPayload> TYPE = new Type<>(ChessCraft.id("open_board_menu"));

    /**
     * The network handler passes only pos on to the client hooks, so nothing else is needed on the
     * wire.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenBoardMenuPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBlockPos(p.pos()),
            buf -> new OpenBoardMenuPayload(buf.readBlockPos()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
