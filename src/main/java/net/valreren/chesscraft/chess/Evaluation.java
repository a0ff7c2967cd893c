package net.valreren.chesscraft.chess;

/**
 * Static evaluation: material plus piece-square terms, with the king's table blended between
 * middlegame and endgame by the remaining non-pawn material.
 */
public final class Evaluation {
    /**
     * Centipawns by piece type. The king's value never counts as material (each side has one, so
     * it cancels); it only ranks the king as the last attacker in MVV-LVA ordering, and stays
     * small enough that king captures remain in the capture band.
     */
    public static final int[] PIECE_VALUE = {0, 100, 320, 330, 500, 900, 1000};

    /** Game-phase weight per type; the full opening set of minors, rooks and queens sums to 24. */
    private static final int[] PHASE_WEIGHT = {0, 0, 1, 1, 2, 4, 0};
    private static final int MAX_PHASE = 24;

    /** Piece-square bonus by type and packed index 0..63, from white's side of the board. */
    private static final int[][] PST = new int[7][64];
    /** King table for the endgame; PST[6] holds the middlegame one. */
    private static final int[] KING_END = new int[64];

    static {
        // Castled squares (b1, g1) score best, the centre files worst.
        int[] kingHomeFile = {10, 20, 5, 0, 0, 5, 20, 10};
        // Early steps earn little, so flank pawns sheltering the king are not pushed for nothing.
        int[] pawnRank = {0, 0, 0, 5, 15, 30, 55, 0};
        for (int index = 0; index < 64; index++) {
            int file = index & 7;
            int rank = index >> 3;
            // centre runs 0 in a corner to 6 on d4-e5; core also separates c3 (2) from d2 (1).
            int centre = centrality(file) + centrality(rank);
            int core = Math.min(centrality(file), centrality(rank));
            boolean centreFile = file == 3 || file == 4;

            // Pawns gain as they advance, central ones more, and an unmoved d or e pawn blocks
            // the bishops.
            PST[1][index] = pawnRank[rank] + (centreFile ? (rank == 1 ? -10 : 10) : 0);
            // Knights lose most on the rim; bishops and queens prefer the centre more mildly.
            PST[2][index] = 6 * centre + 4 * core - 30;
            PST[3][index] = 3 * centre + 2 * core - 10;
            // Rooks like the seventh rank and the central files they usually open.
            PST[4][index] = (rank == 6 ? 20 : 0) + (centreFile ? 5 : 0);
            PST[5][index] = 2 * centre - 5;
            // The middlegame king stays home: every rank forward costs, and castled files gain.
            PST[6][index] = rank == 0 ? kingHomeFile[file] : -20 * rank;
            // With little material left the king becomes a fighting piece and heads for the centre.
            KING_END[index] = 10 * centre - 30;
        }
    }

    private Evaluation() {
    }

    /** Score in centipawns from the point of view of the side to move. */
    public static int evaluate(Position position) {
        int[] board = position.board;
        int score = 0;
        int phase = 0;
        int kingMiddle = 0;
        int kingEnd = 0;
        // Walks the packed indices the tables use, so no off-board 0x88 squares need skipping.
        for (int square = 0; square < 64; square++) {
            int piece = board[Chess.fromIndex(square)];
            if (piece == 0) {
                continue;
            }
            int type = Chess.type(piece);
            // Black reads the tables with the rank mirrored (index ^ 56 flips rank r to 7 - r).
            int index = square;
            int sign = 1;
            if (Chess.color(piece) == 1) {
                index ^= 56;
                sign = -1;
            }
            phase += PHASE_WEIGHT[type];
            if (type == 6) {
                kingMiddle += sign * PST[6][index];
                kingEnd += sign * KING_END[index];
            } else {
                score += sign * (PIECE_VALUE[type] + PST[type][index]);
            }
        }
        // Promotions can push the phase past 24, which still counts as a full middlegame.
        phase = Math.min(phase, MAX_PHASE);
        score += (kingMiddle * phase + kingEnd * (MAX_PHASE - phase)) / MAX_PHASE;
        // Negamax wants the mover's view.
        return position.side == 0 ? score : -score;
    }

    /** Distance-from-edge of a file or rank: 0, 1, 2, 3, 3, 2, 1, 0. */
    private static int centrality(int line) {
        return line < 4 ? line : 7 - line;
    }
}
