/*
 * Carries a game id as a VarInt and a command code as one byte from client to server, where the
 * network handler passes it to the game manager.
 */
package net.valreren.chesscraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.valreren.chesscraft.ChessCraft;

/** A request to resign or dismiss an existing game. */
public record GameCommandPayload(int gameId, int command)
        implements CustomPacketPayload {

    /**
     * Command codes for the command field; readByte sign-extends, so only values in -128 to 127
     * survive the round trip.
     */
    public static final int COMMAND_RESIGN = 0;
    public static final int COMMAND_DISMISS = 1;

    public static final Type<GameCommandPayload> TYPE = new Type<>(ChessCraft.id("game_command"));

    public static final StreamCodec<FriendlyByteBuf, GameCommandPayload> STREAM_CODEC = StreamCodec.of(
            GameCommandPayload::write, GameCommandPayload::read);

    private static void write(FriendlyByteBuf buf, GameCommandPayload p) {
        buf.writeVarInt(p.gameId);
        buf.writeByte(p.command);
    }

    /**
     * Fields are read in the same order write emits them: the id first, then the command.
     */
    private static GameCommandPayload read(FriendlyByteBuf buf) {
        return new GameCommandPayload(buf.readVarInt(), buf.readByte());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
