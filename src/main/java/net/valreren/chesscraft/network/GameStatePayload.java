/*
 * Builds a snapshot of one game as one viewer sees it and serialises it field by field for the
 * client. The of method pulls every value from a ChessGame, turning status and difficulty into
 * ordinals and copying the history list. write and read then walk the same fields in the same
 * order, so any new field must go into both at the same place. Small values travel as single
 * bytes, the id, rating and history count as VarInts, and strings with length caps.
 */
package net.valreren.chesscraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.valreren.chesscraft.ChessCraft;
import net.valreren.chesscraft.game.ChessGame;

/** The position, players, status and move history: what the client needs to draw the game. */
public record GameStatePayload(
        int gameId,
        String fen,
        int viewerColour,
        int status,
        int lastFrom,
        int lastTo,
        String whiteName,
        String blackName,
        int botElo,
        int difficulty,
        boolean botThinking,
        List<String> history)
        implements CustomPacketPayload {

    public static final Type<GameStatePayload> TYPE = new Type<>(ChessCraft.id("game_state"));

    public static final StreamCodec<FriendlyByteBuf, GameStatePayload> STREAM_CODEC = StreamCodec.of(
            GameStatePayload::write, GameStatePayload::read);

    /**
     * Called once per viewer because viewerColour depends on the UUID; a null difficulty is sent
     * as -1, which survives the signed byte read, and List.copyOf freezes the history so later
     * moves do not change this payload.
     */
    public static GameStatePayload of(ChessGame game, UUID viewer) {
        return new GameStatePayload(
                game.id(),
                game.position().toFen(),
                game.colourOf(viewer),
                game.status().ordinal(),
                game.lastFrom(),
                game.lastTo(),
                game.nameAt(0),
                game.nameAt(1),
                game.botElo(),
                game.difficulty() == null ? -1 : game.difficulty().ordinal(),
                game.isBotThinking(),
                List.copyOf(game.history()));
    }

    private static void write(FriendlyByteBuf buf, GameStatePayload p) {
        buf.writeVarInt(p.gameId);
        buf.writeUtf(p.fen, 120);
        buf.writeByte(p.viewerColour);
        // Status is sent as a GameStatus ordinal, so reordering that enum changes what clients
        // decode.
        buf.writeByte(p.status);
        buf.writeByte(p.lastFrom);
        buf.writeByte(p.lastTo);
        buf.writeUtf(p.whiteName, 64);
        buf.writeUtf(p.blackName, 64);
        buf.writeVarInt(p.botElo);
        buf.writeByte(p.difficulty);
        buf.writeBoolean(p.botThinking);
        buf.writeVarInt(p.history.size());
        for (String san : p.history) {
            buf.writeUtf(san, 12);
        }
    }

    private static GameStatePayload read(FriendlyByteBuf buf) {
        int gameId = buf.readVarInt();
        String fen = buf.readUtf(120);
        int viewerColour = buf.readByte();
        int status = buf.readByte();
        int lastFrom = buf.readByte();
        int lastTo = buf.readByte();
        String whiteName = buf.readUtf(64);
        String blackName = buf.readUtf(64);
        int botElo = buf.readVarInt();
        int difficulty = buf.readByte();
        boolean botThinking = buf.readBoolean();
        int count = buf.readVarInt();
        // Capacity is capped at 512 so a large count cannot preallocate a huge list; the loop
        // still reads all count entries, each limited to 12 characters.
        List<String> history = new ArrayList<>(Math.min(count, 512));
        for (int i = 0; i < count; i++) {
            history.add(buf.readUtf(12));
        }
        return new GameStatePayload(gameId, fen, viewerColour, status, lastFrom, lastTo,
                whiteName, blackName, botElo, difficulty, botThinking, history);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
