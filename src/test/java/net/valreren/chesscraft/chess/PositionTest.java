/*
 * Checks move generation and make/unmake against published perft counts, and that FEN text and the
 * incrementally kept Zobrist key both survive every legal move and its undo. perft reuses one
 * Position through the whole tree, so any state that unmakeMove fails to restore changes the
 * counts.
 */
package net.valreren.chesscraft.chess;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class PositionTest {

    /** Well-known perft totals: FEN, depth, expected leaf count. */
    private static final Object[][] PERFT = {
        {Position.START_FEN, 1, 20L},
        {Position.START_FEN, 2, 400L},
        {Position.START_FEN, 3, 8_902L},
        // "Kiwipete": castling, pins, en passant and discovered checks.
        {"r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1", 1, 48L},
        {"r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1", 2, 2_039L},
        // Promotions, including capturing ones.
        {"rnbq1k1r/pp1Pbppp/2p5/8/2B5/8/PPP1NnPP/RNBQK2R w KQ - 1 8", 1, 44L},
        {"rnbq1k1r/pp1Pbppp/2p5/8/2B5/8/PPP1NnPP/RNBQK2R w KQ - 1 8", 2, 1_486L},
    };

    @Test
    void perftMatchesKnownCounts() {
        List<Executable> checks = new ArrayList<>();
        for (Object[] row : PERFT) {
            String fen = (String) row[0];
            int depth = (Integer) row[1];
            long expected = (Long) row[2];
            // Each lambda captures its own row's copies, so every check runs with its own FEN and
            // depth.
            checks.add(() -> assertEquals(expected, perft(new Position(fen), depth), fen + " depth " + depth));
        }
        // assertAll runs every row and reports all failing ones together instead of stopping at
        // the first.
        assertAll(checks);
    }

    @Test
    void fenRoundTripsAndKeyIsRestoredAfterEveryMove() {
        // Offers castling both ways, en passant, a capturing promotion that takes a castling rook,
        // and a rook capture that clears rights for both sides.
        String fen = "r3k2r/1P6/8/3pP3/8/8/8/R3K2R w KQkq d6 0 1";
        Position position = new Position(fen);
        assertEquals(fen, position.toFen());

        long key = position.key;
        // The incremental key must equal one rebuilt from scratch both before and after each move.
        assertEquals(position.computeKey(), key);
        MoveList moves = new MoveList();
        position.generateLegalMoves(moves);
        for (int i = 0; i < moves.size; i++) {
            int move = moves.get(i);
            position.makeMove(move);
            assertEquals(position.computeKey(), position.key, "after " + Move.toUci(move));
            position.unmakeMove(move);
            assertEquals(key, position.key, "undoing " + Move.toUci(move));
            // Comparing FEN after undo also covers castling rights, the en passant square and the
            // move counters.
            assertEquals(fen, position.toFen(), "undoing " + Move.toUci(move));
        }
    }

    private static long perft(Position position, int depth) {
        MoveList moves = new MoveList();
        position.generateLegalMoves(moves);
        // At depth 1 the legal moves are only counted, not made, which saves a whole ply of makes;
        // callers pass a depth of at least 1.
        if (depth == 1) {
            return moves.size;
        }
        long total = 0;
        for (int i = 0; i < moves.size; i++) {
            position.makeMove(moves.get(i));
            total += perft(position, depth - 1);
            // Undoing with the same move value restores the position before the next sibling is
            // tried.
            position.unmakeMove(moves.get(i));
        }
        return total;
    }
}
