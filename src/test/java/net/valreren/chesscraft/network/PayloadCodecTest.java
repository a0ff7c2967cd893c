/*
 * Round-trips each network payload through its stream codec and checks both the decoded value and
 * that no bytes remain. It also checks that a game state with an overlong player name fails to
 * encode.
 */
package net.valreren.chesscraft.network;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.EncoderException;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

class PayloadCodecTest {

    /**
     * Encodes then decodes from the same buffer; equality checks every field that was kept.
     */
    private static <T> void assertRoundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        // Leftover bytes would mean decode reads less than encode writes.
        assertEquals(0, buf.readableBytes(), "bytes left after " + payload);
    }

    @Test
    void everyPayloadKeepsItsFieldsAndOverlongStringsAreRefused() {
        // Negative positions, large ids and the -1 "no difficulty" byte all have to survive.
        GameStatePayload state = new GameStatePayload(300_000, "8/8/8/8/8/8/8/K6k w - - 0 1", 2, 9, -1, 63,
                "Alice", "", 1999, -1, true, List.of("e4", "exd8=N+", "O-O-O#"));
        // `assertAll` runs every round trip and reports all failures together.
        assertAll(
                () -> assertRoundTrip(BoardActionPayload.STREAM_CODEC, new BoardActionPayload(new BlockPos(-30_000, -64, 29_999), 2, 1)),
                () -> assertRoundTrip(PlayMovePayload.STREAM_CODEC, new PlayMovePayload(200, 12, 60, 5)),
                () -> assertRoundTrip(GameCommandPayload.STREAM_CODEC, new GameCommandPayload(128, 1)),
                () -> assertRoundTrip(OpenBoardMenuPayload.STREAM_CODEC, new OpenBoardMenuPayload(new BlockPos(5, 319, -7))),
                () -> assertRoundTrip(QueueStatusPayload.STREAM_CODEC, new QueueStatusPayload(true, 1000)),
                () -> assertRoundTrip(GameStatePayload.STREAM_CODEC, state),
                () -> assertRoundTrip(GameClosedPayload.STREAM_CODEC, new GameClosedPayload(Integer.MAX_VALUE)));

        // Identical to a valid state except for a 65-character name in the seventh argument, which
        // encoding must refuse.
        GameStatePayload longName = new GameStatePayload(1, state.fen(), 0, 0, -1, -1, "x".repeat(65), "", 0, -1,
                false, List.of());
        assertThrows(EncoderException.class,
                () -> GameStatePayload.STREAM_CODEC.encode(new FriendlyByteBuf(Unpooled.buffer()), longName));
    }
}
