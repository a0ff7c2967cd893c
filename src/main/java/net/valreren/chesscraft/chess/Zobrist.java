package net.valreren.chesscraft.chess;

/**
 * Zobrist hashing keys. They come from a fixed seed so a position hashes the same in every run
 * and on client and server alike.
 */
public final class Zobrist {
    /** Indexed by piece code and 0x88 square; unused codes and off-board squares are never read. */
    public static final long[][] PIECE = new long[16][128];
    /** Indexed by the whole 4-bit castling-rights value. */
    public static final long[] CASTLING = new long[16];
    public static final long[] EN_PASSANT_FILE = new long[8];
    /** XORed in when black is to move. */
    public static final long SIDE;

    private static final long SEED = 0x43686573734372L;

    static {
        // splitmix64: fully specified here, so the keys never depend on a library's RNG.
        long state = SEED;
        for (long[] row : PIECE) {
            for (int sq = 0; sq < row.length; sq++) {
                state += 0x9E3779B97F4A7C15L;
                row[sq] = mix(state);
            }
        }
        for (int i = 0; i < CASTLING.length; i++) {
            state += 0x9E3779B97F4A7C15L;
            CASTLING[i] = mix(state);
        }
        for (int i = 0; i < EN_PASSANT_FILE.length; i++) {
            state += 0x9E3779B97F4A7C15L;
            EN_PASSANT_FILE[i] = mix(state);
        }
        state += 0x9E3779B97F4A7C15L;
        SIDE = mix(state);
    }

    private Zobrist() {
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
