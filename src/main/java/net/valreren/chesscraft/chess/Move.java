package net.valreren.chesscraft.chess;

/**
 * A move is packed into a single {@code int}.
 *
 * Layout (low --> high):
 * <pre>
 *  bits  0..7   from square
 *  bits  8..15  to square
 *  bits 16..18  promotion piece (0 = none)
 *  bits 19..22  move flags ({@link #FLAG_CAPTURE} etc.)
 *  bits 23..27  captured piece
 * </pre>
 */
public final class Move {

	/**
	 * Packs as from 0 to 0 with no flags; toUci prints it as 0000.
	 */
	public static final int NONE = 0;

    /** Captures a piece. */
    public static final int FLAG_CAPTURE    = 1 << 0;
    /** En-passant capture. */
    public static final int FLAG_EN_PASSANT = 1 << 1;
    /** Castling move. */
    public static final int FLAG_CASTLE     = 1 << 2;
    /** Pawn double push. */
    public static final int FLAG_DOUBLE_PUSH = 1 << 3;

    private Move() {}

    public static int make(int from, int to, int promotion, int flags, int captured) {
        // Each field is masked, so an out-of-range value is silently cut, e.g. captured 33 is
        // stored as 1. Bits 28 to 31 stay zero, so packed moves are never negative.
        return (from & 0xFF)
                | ((to & 0xFF) << 8)
                | ((promotion & 0x7) << 16)
                | ((flags & 0xF) << 19)
                | ((captured & 0x1F) << 23);
    }

    public static int from(int move) {
        return move & 0xFF;
    }

    public static int to(int move) {
        return (move >>> 8) & 0xFF;
    }

    public static int promotion(int move) {
        // Three bits limit promotion codes to 0 to 7, with 0 meaning no promotion.
        return (move >>> 16) & 0x7;
    }

    public static int flags(int move) {
        return (move >>> 19) & 0xF;
    }

    public static int captured(int move) {
        return (move >>> 23) & 0x1F;
    }

    public static boolean isCapture(int move) {
        return (flags(move) & FLAG_CAPTURE) != 0;
    }

    public static boolean isEnPassant(int move) {
        return (flags(move) & FLAG_EN_PASSANT) != 0;
    }

    public static boolean isCastle(int move) {
        return (flags(move) & FLAG_CASTLE) != 0;
    }

    public static boolean isDoublePush(int move) {
        return (flags(move) & FLAG_DOUBLE_PUSH) != 0;
    }

    public static boolean isPromotion(int move) {
        return promotion(move) != 0;
    }

    /** UCI string, e.g. {@code e2e4}, {@code e7e8q}. */
    public static String toUci(int move) {
        if (move == NONE) {
            return "0000";
        }
        StringBuilder sb = new StringBuilder(5);
        sb.append(Chess.squareName(from(move))).append(Chess.squareName(to(move)));
        int promo = promotion(move);
        if (promo != 0) {
            // UCI uses lower-case letters for the promotion piece, e.g. e7e8q.
            sb.append(Character.toLowerCase(Chess.pieceChar(promo)));
        }
        return sb.toString();
    }
}
