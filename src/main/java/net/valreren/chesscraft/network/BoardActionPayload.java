/*
 * Carries a board position, an action code and a difficulty from client to server, encoding the
 * position first and then each int as a single byte.
 */
package net.valreren.chesscraft.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.valreren.chesscraft.ChessCraft;

/** Sent by the board's menu: play the bot, join the queue, or leave the queue. */
public record BoardActionPayload(BlockPos pos, int action, int difficulty)
        implements CustomPacketPayload {

    /**
     * Action codes for the action field; the reader accepts any byte, so codes other than these
     * still decode and reach the handler unchanged.
     */
    public static final int ACTION_PLAY_BOT = 0;
    public static final int ACTION_JOIN_QUEUE = 1;
    public static final int ACTION_LEAVE_QUEUE = 2;

    public static final Type<BoardActionPayload> TYPE = new Type<>(ChessCraft.id("board_action"));

    public static final StreamCodec<FriendlyByteBuf, BoardActionPayload> STREAM_CODEC = StreamCodec.of(
            BoardActionPayload::write, BoardActionPayload::read);

    private static void write(FriendlyByteBuf buf, BoardActionPayload p) {
        buf.writeBlockPos(p.pos);
        // Only the low eight bits are written and readByte sign-extends them, so action and
        // difficulty must lie within -128 to 127 to come back unchanged.
        buf.writeByte(p.action);
        buf.writeByte(p.difficulty);
    }

    private static BoardActionPayload read(FriendlyByteBuf buf) {
        return new BoardActionPayload(buf.readBlockPos(), buf.readByte(), buf.readByte());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
