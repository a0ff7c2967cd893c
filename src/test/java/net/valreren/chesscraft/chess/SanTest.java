/*
 * Converts UCI moves to algebraic notation for hand-built positions and checks castling, capture
 * promotion, file and rank disambiguation, and check and mate suffixes. The helper finds the
 * matching legal move first, so a mistyped case fails as an illegal move rather than as wrong
 * notation.
 */
package net.valreren.chesscraft.chess;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import org.junit.jupiter.api.Test;

class SanTest {

    @Test
    void writesCastlesPromotionsDisambiguationAndCheckSuffixes() {
        assertAll(
                () -> assertEquals("O-O", san("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1", "e1g1")),
                () -> assertEquals("exd8=N", san("3r4/4P3/8/8/8/8/k7/4K3 w - - 0 1", "e7d8n")),
                // Knights share the rank, so the file tells them apart; rooks share the file.
                () -> assertEquals("Nbd2", san("4k3/8/8/8/8/8/8/1N2KN2 w - - 0 1", "b1d2")),
                () -> assertEquals("R1a3", san("4k3/8/8/R7/8/8/8/R3K3 w - - 0 1", "a1a3")),
                () -> assertEquals("Ra8+", san("4k3/8/8/8/8/8/8/R3K3 w - - 0 1", "a1a8")),
                () -> assertEquals("Ra8#", san("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", "a1a8")));
    }

    private static String san(String fen, String uci) {
        Position position = new Position(fen);
        MoveList moves = new MoveList();
        position.generateLegalMoves(moves);
        for (int i = 0; i < moves.size; i++) {
            // San.toSan gets the generator's own move value, with its flags, rather than one
            // parsed from text.
            if (Move.toUci(moves.get(i)).equals(uci)) {
                return San.toSan(position, moves.get(i));
            }
        }
        // fail throws, and its generic return type lets this line satisfy the String return.
        return fail(uci + " is not legal in " + fen);
    }
}
