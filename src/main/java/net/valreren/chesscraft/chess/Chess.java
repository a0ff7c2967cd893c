package net.valreren.chesscraft.chess;

/**
 * Piece codes and 0x88 square helpers shared by the engine.
 *
 * <p>A piece code is {@code type | colour << 3}: types 1 pawn, 2 knight, 3 bishop, 4 rook,
 * 5 queen, 6 king; colour 0 white, 1 black; 0 is an empty square. A 0x88 square is
 * {@code rank * 16 + file}, so any step that leaves the board sets a bit of 0x88.
 */
public final class Chess {
    public static final int[] KNIGHT_DELTAS = {33, 31, 18, 14, -14, -18, -31, -33};
    public static final int[] KING_DELTAS = {1, -1, 16, -16, 17, 15, -15, -17};
    public static final int[] BISHOP_DELTAS = {17, 15, -15, -17};
    public static final int[] ROOK_DELTAS = {1, -1, 16, -16};

    /** FEN letters indexed by type; index 0 and 7 are not pieces. */
    private static final String PIECE_LETTERS = "?PNBRQK?";

    private Chess() {
    }

    public static int type(int piece) {
        return piece & 7;
    }

    public static int color(int piece) {
        return (piece >> 3) & 1;
    }

    public static int piece(int colour, int type) {
        return type | colour << 3;
    }

    public static int opposite(int colour) {
        return colour ^ 1;
    }

    public static int square(int file, int rank) {
        return rank * 16 + file;
    }

    public static int file(int sq) {
        return sq & 7;
    }

    public static int rank(int sq) {
        return sq >> 4;
    }

    /**
     * Masking with ~0x77 rather than 0x88 also rejects negative squares and squares past 127,
     * which ray and step loops produce near the edges.
     */
    public static boolean onBoard(int sq) {
        return (sq & ~0x77) == 0;
    }

    /** 0x88 square to packed index 0..63 (rank * 8 + file). */
    public static int toIndex(int sq) {
        return rank(sq) * 8 + file(sq);
    }

    /** Packed index 0..63 to 0x88 square. */
    public static int fromIndex(int index) {
        return square(index & 7, index >> 3);
    }

    public static boolean validIndex(int index) {
        return index >= 0 && index < 64;
    }

    public static String squareName(int sq) {
        return new String(new char[] {(char) ('a' + file(sq)), (char) ('1' + rank(sq))});
    }

    /** FEN letter: upper case for white, lower case for black. A bare type 1..6 reads as white. */
    public static char pieceChar(int piece) {
        char c = PIECE_LETTERS.charAt(type(piece));
        return color(piece) == 0 ? c : Character.toLowerCase(c);
    }

    /** Inverse of {@link #pieceChar}; 0 for any character that is not a FEN piece letter. */
    public static int pieceFromChar(char c) {
        int type = "PNBRQK".indexOf(Character.toUpperCase(c)) + 1;
        if (type == 0) {
            return 0;
        }
        return piece(Character.isLowerCase(c) ? 1 : 0, type);
    }
}
