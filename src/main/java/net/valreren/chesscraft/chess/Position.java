/*
 * Holds a chess position on a 128-entry 0x88 board and updates it incrementally. makeMove changes
 * the board, castling rights, en-passant square, clocks and zobrist key together, first pushing
 * the prior rights, en-passant square, halfmove clock and key onto parallel history arrays that
 * unmakeMove pops. Move generation yields pseudo-legal moves, and legality is settled by making
 * each move, testing whether the mover's king is attacked, then unmaking it. The same history
 * arrays drive repetition detection, so playMove empties them after irreversible moves. Search, by
 * contrast, nests makeMove/unmakeMove pairs that must be undone in exact reverse order.
 */
package net.valreren.chesscraft.chess;

import java.util.Arrays;

/**
 * Mutable chess position: 0x88 board, zobrist key, make/unmake with full history, and the legal-move
 * generator.
 */
public final class Position {
    public static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    /**
     * Capacity of the history stack: each make writes at index histSize, so moves and null moves
     * still on the stack since the last reset must stay below this count.
     */
    private static final int MAX_HISTORY = 1024;

    /** Castling-rights bits kept when a move touches a square (king and rook home squares clear theirs). */
    private static final int[] CASTLE_MASK = new int[128];
    static {
        // Every square keeps all four rights by default; the bits are 1 for white kingside, 2 for
        // white queenside, 4 for black kingside and 8 for black queenside, as setFen and toFen use
        // them.
        Arrays.fill(CASTLE_MASK, 0x0F);
        // The white king's home keeps only the black bits (0x0C), while each white rook corner
        // drops just its own bit, e.g. h1 with 0x0E clears bit 1 and a1 with 0x0D clears bit 2.
        CASTLE_MASK[Chess.square(4, 0)] = 0x0C;
        CASTLE_MASK[Chess.square(7, 0)] = 0x0E;
        CASTLE_MASK[Chess.square(0, 0)] = 0x0D;
        // Same pattern for black: e8 keeps only the white bits (0x03), h8 clears bit 4 and a8
        // clears bit 8.
        CASTLE_MASK[Chess.square(4, 7)] = 0x03;
        CASTLE_MASK[Chess.square(7, 7)] = 0x0B;
        CASTLE_MASK[Chess.square(0, 7)] = 0x07;
    }

    /**
     * Indexed by rank * 16 + file, as the literal squares in generateCastling show (e1 is 4, e8 is
     * 116); indices with a 0x88 bit set lie off the board and every scan skips them.
     */
    public final int[] board = new int[128];
    /**
     * Square of each colour's king, or -1 when the FEN had none; makeMove and unmakeMove keep it
     * in step with king moves so attack tests need no board search.
     */
    public final int[] kingSquare = new int[2];
    /**
     * 0 when white is to move, 1 when black is.
     */
    public int side;
    public int castling;
    /**
     * Square a pawn may capture onto en passant, or -1; only its file enters the key.
     */
    public int epSquare = -1;
    public int halfmoveClock;
    public int fullmoveNumber = 1;
    /**
     * Zobrist key that make, unmake and null moves keep equal to what computeKey would return.
     */
    public long key;

    /**
     * Entry i holds the state from before the (i+1)-th move still on the stack: the values that
     * cannot be rebuilt from the move encoding alone.
     */
    private final int[] histCastling = new int[MAX_HISTORY];
    private final int[] histEp = new int[MAX_HISTORY];
    private final int[] histHalfmove = new int[MAX_HISTORY];
    private final long[] histKey = new long[MAX_HISTORY];
    private int histSize;

    public Position() {
        setFen(START_FEN);
    }

    public Position(String fen) {
        setFen(fen);
    }

    /**
     * Allocates a start position and overwrites every field, copying only the live part of the
     * history so the copy can detect repetitions and unmake the same moves on its own.
     */
    public Position copy() {
        Position p = new Position();
        System.arraycopy(board, 0, p.board, 0, board.length);
        p.kingSquare[0] = kingSquare[0];
        p.kingSquare[1] = kingSquare[1];
        p.side = side;
        p.castling = castling;
        p.epSquare = epSquare;
        p.halfmoveClock = halfmoveClock;
        p.fullmoveNumber = fullmoveNumber;
        p.key = key;
        System.arraycopy(histCastling, 0, p.histCastling, 0, histSize);
        System.arraycopy(histEp, 0, p.histEp, 0, histSize);
        System.arraycopy(histHalfmove, 0, p.histHalfmove, 0, histSize);
        System.arraycopy(histKey, 0, p.histKey, 0, histSize);
        p.histSize = histSize;
        return p;
    }

    /** Sets the position from FEN. Move history is cleared. */
    public void setFen(String fen) {
        // Everything is reset first so fields missing from the FEN keep defaults: white to move,
        // no castling, no en passant, clocks 0 and 1.
        Arrays.fill(board, 0);
        kingSquare[0] = -1;
        kingSquare[1] = -1;
        side = 0;
        castling = 0;
        epSquare = -1;
        halfmoveClock = 0;
        fullmoveNumber = 1;
        histSize = 0;

        // Fields are split on runs of whitespace; only the placement field is required.
        String[] parts = fen.trim().split("\\s+");
        int rank = 7;
        int file = 0;
        // Placement runs from rank 8 down to rank 1 and from file a to h; a digit skips that many
        // empty squares.
        for (int i = 0; i < parts[0].length(); i++) {
            char c = parts[0].charAt(i);
            if (c == '/') {
                rank--;
                file = 0;
            } else if (c >= '1' && c <= '8') {
                file += c - '0';
            } else {
                // A character that pieceFromChar maps to 0 still advances the file, and pieces
                // beyond the board edges are dropped rather than raising an error.
                int piece = Chess.pieceFromChar(c);
                if (piece != 0 && rank >= 0 && file < 8) {
                    int sq = Chess.square(file, rank);
                    board[sq] = piece;
                    if (Chess.type(piece) == 6) {
                        kingSquare[Chess.color(piece)] = sq;
                    }
                }
                file++;
            }
        }
        if (parts.length > 1) {
            // Any side field starting with 'b' means black; anything else means white.
            side = parts[1].startsWith("b") ? 1 : 0;
        }
        // Letters other than K, Q, k and q are ignored.
        if (parts.length > 2 && !parts[2].equals("-")) {
            for (int i = 0; i < parts[2].length(); i++) {
                char c = parts[2].charAt(i);
                if (c == 'K') {
                    castling |= 1;
                } else if (c == 'Q') {
                    castling |= 2;
                } else if (c == 'k') {
                    castling |= 4;
                } else if (c == 'q') {
                    castling |= 8;
                }
            }
        }
        // Only the first two characters are read, e.g. "e3" gives file 4 and rank 2; anything
        // outside a1 to h8 leaves no en-passant square.
        if (parts.length > 3 && parts[3].length() >= 2) {
            int f = parts[3].charAt(0) - 'a';
            int r = parts[3].charAt(1) - '1';
            if (f >= 0 && f < 8 && r >= 0 && r < 8) {
                epSquare = Chess.square(f, r);
            }
        }
        if (parts.length > 4) {
            // An unparsable number falls back to 0 for the halfmove clock and to 1 for the
            // fullmove number, which is also held at 1 or more.
            halfmoveClock = parseIntSafe(parts[4], 0);
        }
        if (parts.length > 5) {
            fullmoveNumber = Math.max(1, parseIntSafe(parts[5], 1));
        }
        // The key is built last, once side, castling and en passant are all known.
        key = computeKey();
    }

    private static int parseIntSafe(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Builds the six FEN fields in the same layout setFen reads, so positions round-trip; runs of
     * empty squares are counted and flushed before the next piece and at the end of each rank.
     */
    public String toFen() {
        StringBuilder sb = new StringBuilder(80);
        for (int rank = 7; rank >= 0; rank--) {
            int empty = 0;
            for (int file = 0; file < 8; file++) {
                int piece = board[Chess.square(file, rank)];
                if (piece == 0) {
                    empty++;
                } else {
                    if (empty > 0) {
                        sb.append(empty);
                        empty = 0;
                    }
                    sb.append(Chess.pieceChar(piece));
                }
            }
            if (empty > 0) {
                sb.append(empty);
            }
            if (rank > 0) {
                sb.append('/');
            }
        }
        sb.append(side == 0 ? " w " : " b ");
        if (castling == 0) {
            sb.append('-');
        } else {
            if ((castling & 1) != 0) {
                sb.append('K');
            }
            if ((castling & 2) != 0) {
                sb.append('Q');
            }
            if ((castling & 4) != 0) {
                sb.append('k');
            }
            if ((castling & 8) != 0) {
                sb.append('q');
            }
        }
        sb.append(' ').append(epSquare >= 0 ? Chess.squareName(epSquare) : "-");
        sb.append(' ').append(halfmoveClock).append(' ').append(fullmoveNumber);
        return sb.toString();
    }

    /** Full zobrist key computation from scratch. */
    public long computeKey() {
        // XORs one value per occupied square, the castling-rights combination, the en-passant file
        // and the side to move; makeMove updates these same terms incrementally, so the two must
        // agree.
        long k = 0;
        for (int sq = 0; sq < 128; sq++) {
            // At an off-board index such as 8, adding 7 plus the loop increment lands on 16, the
            // a-file of the next rank.
            if ((sq & 0x88) != 0) {
                sq += 7;
            } else if (board[sq] != 0) {
                k ^= Zobrist.PIECE[board[sq]][sq];
            }
        }
        k ^= Zobrist.CASTLING[castling];
        if (epSquare >= 0) {
            k ^= Zobrist.EN_PASSANT_FILE[Chess.file(epSquare)];
        }
        if (side == 1) {
            k ^= Zobrist.SIDE;
        }
        return k;
    }

    /** Raw 64 bytes of the board in packed-index order. */
    public byte[] toByteArray() {
        // Index i follows Chess.fromIndex, the same packed order that findLegalMove accepts; piece
        // codes are narrowed to bytes.
        byte[] out = new byte[64];
        for (int i = 0; i < 64; i++) {
            out[i] = (byte) board[Chess.fromIndex(i)];
        }
        return out;
    }

    // ---- Attack detection -------------------------------------------------

    public boolean isAttacked(int sq, int by) {
        // Looks outward from the target square for each attacker kind. A pawn of colour by attacks
        // from one rank behind along its own direction, e.g. white pawns attack e4 (52) from d3
        // (35) and f3 (37).
        int pawn = Chess.piece(by, 1);
        if (by == 0) {
            if (Chess.onBoard(sq - 17) && board[sq - 17] == pawn) return true;
            if (Chess.onBoard(sq - 15) && board[sq - 15] == pawn) return true;
        } else {
            if (Chess.onBoard(sq + 17) && board[sq + 17] == pawn) return true;
            if (Chess.onBoard(sq + 15) && board[sq + 15] == pawn) return true;
        }
        int knight = Chess.piece(by, 2);
        for (int d : Chess.KNIGHT_DELTAS) {
            int to = sq + d;
            if (Chess.onBoard(to) && board[to] == knight) return true;
        }
        int king = Chess.piece(by, 6);
        for (int d : Chess.KING_DELTAS) {
            int to = sq + d;
            if (Chess.onBoard(to) && board[to] == king) return true;
        }
        int bishop = Chess.piece(by, 3);
        int rook = Chess.piece(by, 4);
        int queen = Chess.piece(by, 5);
        // Each ray stops at the first occupied square, which attacks only if it is a matching
        // slider of colour by; the queen counts on both ray sets.
        for (int d : Chess.BISHOP_DELTAS) {
            int to = sq + d;
            while (Chess.onBoard(to)) {
                int p = board[to];
                if (p != 0) {
                    if (p == bishop || p == queen) return true;
                    break;
                }
                to += d;
            }
        }
        for (int d : Chess.ROOK_DELTAS) {
            int to = sq + d;
            while (Chess.onBoard(to)) {
                int p = board[to];
                if (p != 0) {
                    if (p == rook || p == queen) return true;
                    break;
                }
                to += d;
            }
        }
        return false;
    }

    public boolean isInCheck(int color) {
        int king = kingSquare[color];
        // A missing king (-1) is never in check.
        return king >= 0 && isAttacked(king, Chess.opposite(color));
    }

    public boolean isSideToMoveInCheck() {
        return isInCheck(side);
    }

    // ---- Make / unmake ----------------------------------------------------

    public void makeMove(int move) {
        // Expects a move generated for the current side; the move's own fields, not the board,
        // decide captures, promotions and castling.
        int from = Move.from(move);
        int to = Move.to(move);
        int moving = board[from];
        int me = side;

        // The values unmakeMove cannot derive from the move are saved before anything changes.
        histCastling[histSize] = castling;
        histEp[histSize] = epSquare;
        histHalfmove[histSize] = halfmoveClock;
        histKey[histSize] = key;
        histSize++;

        // The old en-passant file leaves the key here; a new one is added only after the
        // double-push test below.
        if (epSquare >= 0) {
            key ^= Zobrist.EN_PASSANT_FILE[Chess.file(epSquare)];
        }

        int captured = Move.captured(move);
        if (Move.isEnPassant(move)) {
            // The captured pawn sits one rank behind the target: white taking on d6 (83) removes
            // the pawn on d5 (67).
            int capSq = me == 0 ? to - 16 : to + 16;
            key ^= Zobrist.PIECE[board[capSq]][capSq];
            board[capSq] = 0;
        } else if (captured != 0) {
            // Ordinary captures only need the key updated, because placing the mover overwrites
            // the square.
            key ^= Zobrist.PIECE[captured][to];
        }

        board[from] = 0;
        key ^= Zobrist.PIECE[moving][from];
        // A promotion places a piece of the promoted type in the mover's colour.
        int placed = Move.isPromotion(move) ? Chess.piece(me, Move.promotion(move)) : moving;
        board[to] = placed;
        key ^= Zobrist.PIECE[placed][to];

        if (Chess.type(moving) == 6) {
            kingSquare[me] = to;
            if (Move.isCastle(move)) {
                // Kingside e1 to g1 moves the rook from 7 to 5, queenside e1 to c1 moves it from 0
                // to 3, and the same offsets hold on rank 8.
                int rookFrom = to > from ? from + 3 : from - 4;
                int rookTo = to > from ? from + 1 : from - 1;
                int rook = board[rookFrom];
                board[rookFrom] = 0;
                board[rookTo] = rook;
                key ^= Zobrist.PIECE[rook][rookFrom] ^ Zobrist.PIECE[rook][rookTo];
            }
        }

        // The old rights term is swapped for the new one; rights drop when a move leaves or lands
        // on a king or rook home square, so capturing a rook in its corner also clears that right.
        key ^= Zobrist.CASTLING[castling];
        castling &= CASTLE_MASK[from] & CASTLE_MASK[to];
        key ^= Zobrist.CASTLING[castling];

        epSquare = -1;
        if (Move.isDoublePush(move)) {
            // The en-passant square is the one the pawn passed over, e.g. e2 (20) to e4 gives e3
            // (36).
            epSquare = me == 0 ? from + 16 : from - 16;
            key ^= Zobrist.EN_PASSANT_FILE[Chess.file(epSquare)];
        }

        // En passant resets the clock too, because the generator stores the taken pawn in the
        // move's captured field.
        if (Chess.type(moving) == 1 || captured != 0) {
            halfmoveClock = 0;
        } else {
            halfmoveClock++;
        }
        // The fullmove number advances only after black moves.
        if (me == 1) {
            fullmoveNumber++;
        }
        side ^= 1;
        key ^= Zobrist.SIDE;
    }

    public void unmakeMove(int move) {
        // Must receive exactly the move most recently made; side is flipped back first so that me
        // is the mover.
        histSize--;
        side ^= 1;
        int me = side;
        if (me == 1) {
            fullmoveNumber--;
        }
        int from = Move.from(move);
        int to = Move.to(move);

        int moving;
        // A promoted piece turns back into a pawn of the mover's colour.
        if (Move.isPromotion(move)) {
            moving = Chess.piece(me, 1);
        } else {
            moving = board[to];
        }
        // Clearing the target before restoring any capture handles both ordinary captures and en
        // passant, whose target square was empty.
        board[from] = moving;
        board[to] = 0;

        if (Chess.type(moving) == 6) {
            kingSquare[me] = from;
            if (Move.isCastle(move)) {
                int rookFrom = to > from ? from + 3 : from - 4;
                int rookTo = to > from ? from + 1 : from - 1;
                // The rook returns to its corner using the same offsets as makeMove.
                board[rookFrom] = board[rookTo];
                board[rookTo] = 0;
            }
        }

        int captured = Move.captured(move);
        if (Move.isEnPassant(move)) {
            board[me == 0 ? to - 16 : to + 16] = captured;
        } else if (captured != 0) {
            board[to] = captured;
        }

        // Rights, en passant, clock and key come from the snapshot rather than being recomputed.
        castling = histCastling[histSize];
        epSquare = histEp[histSize];
        halfmoveClock = histHalfmove[histSize];
        key = histKey[histSize];
    }

    /**
     * Passes the turn without moving a piece: en passant is cleared and the clock advances, but
     * castling rights and the fullmove number stay. It uses the same stack, so unmakeNullMove must
     * come before any earlier unmake.
     */
    public void makeNullMove() {
        histCastling[histSize] = castling;
        histEp[histSize] = epSquare;
        histHalfmove[histSize] = halfmoveClock;
        histKey[histSize] = key;
        histSize++;

        if (epSquare >= 0) {
            key ^= Zobrist.EN_PASSANT_FILE[Chess.file(epSquare)];
        }
        epSquare = -1;
        halfmoveClock++;
        side ^= 1;
        key ^= Zobrist.SIDE;
    }

    public void unmakeNullMove() {
        histSize--;
        side ^= 1;
        castling = histCastling[histSize];
        epSquare = histEp[histSize];
        halfmoveClock = histHalfmove[histSize];
        key = histKey[histSize];
    }

    /**
     * make + repetition-history reset on irreversible moves (capture or pawn move). makeMove/unmakeMove
     * pairs can be nested by search without repetition history mattering.
     */
    public void playMove(int move) {
        // After a pawn move or capture the clock is 0 and no earlier position can recur, so the
        // history is emptied; the move then has no snapshot left and cannot be unmade.
        makeMove(move);
        if (halfmoveClock == 0) {
            histSize = 0;
        }
    }

    // ---- Draw detection ---------------------------------------------------

    /** Earlier occurrences of the current key within the reversible window. */
    public int repetitionCount() {
        int count = 0;
        // Only positions since the last irreversible move can repeat, and only every second ply
        // has the same side to move. For example, a clock of 4 with 10 entries checks entries 8
        // and 6, two and four plies back.
        int limit = Math.min(halfmoveClock, histSize);
        for (int i = 2; i <= limit; i += 2) {
            if (histKey[histSize - i] == key) {
                count++;
            }
        }
        return count;
    }

    public boolean isRepetition() {
        // A single earlier occurrence means the position is appearing for the second time.
        return repetitionCount() >= 1;
    }

    public boolean isThreefold() {
        // Two earlier occurrences make the current one the third.
        return repetitionCount() >= 2;
    }

    public boolean isFiftyMoveDraw() {
        // 100 half-moves are fifty moves by each side.
        return halfmoveClock >= 100;
    }

    /** Kings with at most one minor piece, or exactly two bishops on the same square colour. */
    public boolean isInsufficientMaterial() {
        // Any pawn, rook or queen ends the scan at once; kings are skipped and each knight or
        // bishop counts as a minor.
        int minors = 0;
        int bishopSquareColour = -1;
        boolean bishopsOnSameColour = true;
        for (int sq = 0; sq < 128; sq++) {
            if ((sq & 0x88) != 0) {
                sq += 7;
                continue;
            }
            int piece = board[sq];
            if (piece == 0) {
                continue;
            }
            int t = Chess.type(piece);
            if (t == 6) {
                continue;
            }
            if (t == 1 || t == 4 || t == 5) {
                return false;
            }
            minors++;
            if (t == 3) {
                // Square colour is the parity of file plus rank, so a1 and h8 share a colour.
                int colour = (Chess.file(sq) + Chess.rank(sq)) & 1;
                if (bishopSquareColour == -1) {
                    bishopSquareColour = colour;
                } else if (bishopSquareColour != colour) {
                    bishopsOnSameColour = false;
                }
            } else {
                // A knight rules out the two-bishop case.
                bishopsOnSameColour = false;
            }
        }
        if (minors <= 1) {
            return true;
        }
        // Two bishops on one colour count as insufficient whichever sides own them; three or more
        // minors, two knights, or a bishop and a knight do not.
        return minors == 2 && bishopsOnSameColour;
    }

    // ---- Move generation --------------------------------------------------

    public void generateMoves(MoveList list) {
        generate(list, false);
    }

    public void generateCaptures(MoveList list) {
        generate(list, true);
    }

    /** Strictly legal moves for the side to move. */
    public void generateLegalMoves(MoveList out) {
        // Pseudo-legal moves are filtered by making each one and checking the mover's king.
        MoveList pseudo = new MoveList();
        generate(pseudo, false);
        out.clear();
        for (int i = 0; i < pseudo.size; i++) {
            int move = pseudo.moves[i];
            if (isLegal(move)) {
                out.add(move);
            }
        }
    }

    public boolean isLegal(int move) {
        int me = side;
        makeMove(move);
        // kingSquare[me] already reflects a king move, so a king stepping into attack is rejected
        // too.
        boolean ok = !isAttacked(kingSquare[me], me ^ 1);
        unmakeMove(move);
        return ok;
    }

    public boolean hasLegalMove() {
        // Stops at the first legal move instead of filtering the whole list.
        MoveList pseudo = new MoveList();
        generate(pseudo, false);
        for (int i = 0; i < pseudo.size; i++) {
            if (isLegal(pseudo.moves[i])) {
                return true;
            }
        }
        return false;
    }

    private void generate(MoveList list, boolean capturesOnly) {
        // Moves are pseudo-legal: a move may leave its own king in check.
        list.clear();
        int me = side;
        for (int sq = 0; sq < 128; sq++) {
            if ((sq & 0x88) != 0) {
                sq += 7;
                continue;
            }
            int piece = board[sq];
            if (piece == 0 || Chess.color(piece) != me) {
                continue;
            }
            int t = Chess.type(piece);
            // Type codes are 1 pawn, 2 knight, 3 bishop, 4 rook, 5 queen and 6 king, matching the
            // checks throughout this class.
            if (t == 1) {
                generatePawn(list, sq, me, capturesOnly);
            } else if (t == 2) {
                generateStep(list, sq, me, Chess.KNIGHT_DELTAS, capturesOnly);
            } else if (t == 3) {
                generateSlide(list, sq, me, Chess.BISHOP_DELTAS, capturesOnly);
            } else if (t == 4) {
                generateSlide(list, sq, me, Chess.ROOK_DELTAS, capturesOnly);
            } else if (t == 5) {
                // A queen uses both the bishop and the rook rays.
                generateSlide(list, sq, me, Chess.BISHOP_DELTAS, capturesOnly);
                generateSlide(list, sq, me, Chess.ROOK_DELTAS, capturesOnly);
            } else if (t == 6) {
                generateStep(list, sq, me, Chess.KING_DELTAS, capturesOnly);
                // Castling is never a capture, so capture-only generation skips it.
                if (!capturesOnly) {
                    generateCastling(list, me);
                }
            }
        }
    }

    /**
     * Knight and king moves take one step per delta; own pieces block the square, and quiet moves
     * are added only outside capture-only mode.
     */
    private void generateStep(MoveList list, int from, int me, int[] deltas, boolean capturesOnly) {
        for (int d : deltas) {
            int to = from + d;
            if (!Chess.onBoard(to)) {
                continue;
            }
            int target = board[to];
            if (target == 0) {
                if (!capturesOnly) {
                    list.add(Move.make(from, to, 0, 0, 0));
                }
            } else if (Chess.color(target) != me) {
                list.add(Move.make(from, to, 0, Move.FLAG_CAPTURE, target));
            }
        }
    }

    /**
     * Each ray adds empty squares and stops at the first piece, which is included only when it is
     * an enemy.
     */
    private void generateSlide(MoveList list, int from, int me, int[] deltas, boolean capturesOnly) {
        for (int d : deltas) {
            int to = from + d;
            while (Chess.onBoard(to)) {
                int target = board[to];
                if (target == 0) {
                    if (!capturesOnly) {
                        list.add(Move.make(from, to, 0, 0, 0));
                    }
                } else {
                    if (Chess.color(target) != me) {
                        list.add(Move.make(from, to, 0, Move.FLAG_CAPTURE, target));
                    }
                    break;
                }
                to += d;
            }
        }
    }

    private void generatePawn(MoveList list, int from, int me, boolean capturesOnly) {
        int forward = (me == 0) ? 16 : -16;
        int startRank = (me == 0) ? 1 : 6;
        int promoRank = (me == 0) ? 7 : 0;
        int one = from + forward;
        // Pushes onto the last rank still produce promotions in capture-only mode.
        if (Chess.onBoard(one) && board[one] == 0) {
            if (Chess.rank(one) == promoRank) {
                addPromotions(list, from, one, 0, 0);
            } else if (!capturesOnly) {
                list.add(Move.make(from, one, 0, 0, 0));
                // The double push needs both squares empty and the pawn on its start rank.
                if (Chess.rank(from) == startRank) {
                    int two = one + forward;
                    if (Chess.onBoard(two) && board[two] == 0) {
                        // makeMove turns a double push into an en-passant square.
                        list.add(Move.make(from, two, 0, Move.FLAG_DOUBLE_PUSH, 0));
                    }
                }
            }
        }
        // Diagonals off the a- or h-file fall outside the 0x88 board, e.g. the left capture square
        // from a2 (16) is 31, which has bit 0x08 set.
        generatePawnCapture(list, from, me, from + forward - 1, promoRank);
        generatePawnCapture(list, from, me, from + forward + 1, promoRank);
    }

    private void generatePawnCapture(MoveList list, int from, int me, int to, int promoRank) {
        if (!Chess.onBoard(to)) {
            return;
        }
        int target = board[to];
        // An empty target counts only when it is the en-passant square.
        if (target != 0) {
            if (Chess.color(target) == me) {
                return;
            }
            if (Chess.rank(to) == promoRank) {
                addPromotions(list, from, to, Move.FLAG_CAPTURE, target);
            } else {
                list.add(Move.make(from, to, 0, Move.FLAG_CAPTURE, target));
            }
        } else if (to == epSquare) {
            // The enemy pawn is stored as captured so makeMove resets the clock and unmakeMove can
            // restore it.
            list.add(Move.make(from, to, 0, Move.FLAG_CAPTURE | Move.FLAG_EN_PASSANT, Chess.piece(me ^ 1, 1)));
        }
    }

    private void addPromotions(MoveList list, int from, int to, int flags, int captured) {
        // Promotion pieces come in the order queen, rook, bishop, knight, each with the same flags
        // and captured piece.
        list.add(Move.make(from, to, 5, flags, captured));
        list.add(Move.make(from, to, 4, flags, captured));
        list.add(Move.make(from, to, 3, flags, captured));
        list.add(Move.make(from, to, 2, flags, captured));
    }

    /** Castles require rights, king and rook at home, empty squares between, and no attacked king path. */
    private void generateCastling(MoveList list, int me) {
        // Piece codes are literal here: 6 and 4 are the white king and rook, 14 and 12 the black
        // ones. The king's start, crossing and landing squares must be unattacked, while on the
        // queenside the b-file square only has to be empty.
        int them = me ^ 1;
        if (me == 0) {
            if ((castling & 1) != 0
                    && board[4] == 6 && board[7] == 4
                    && board[5] == 0 && board[6] == 0
                    && !isAttacked(4, them) && !isAttacked(5, them) && !isAttacked(6, them)) {
                list.add(Move.make(4, 6, 0, Move.FLAG_CASTLE, 0));
            }
            if ((castling & 2) != 0
                    && board[4] == 6 && board[0] == 4
                    && board[1] == 0 && board[2] == 0 && board[3] == 0
                    && !isAttacked(4, them) && !isAttacked(3, them) && !isAttacked(2, them)) {
                list.add(Move.make(4, 2, 0, Move.FLAG_CASTLE, 0));
            }
        } else {
            if ((castling & 4) != 0
                    && board[116] == 14 && board[119] == 12
                    && board[117] == 0 && board[118] == 0
                    && !isAttacked(116, them) && !isAttacked(117, them) && !isAttacked(118, them)) {
                list.add(Move.make(116, 118, 0, Move.FLAG_CASTLE, 0));
            }
            if ((castling & 8) != 0
                    && board[116] == 14 && board[112] == 12
                    && board[113] == 0 && board[114] == 0 && board[115] == 0
                    && !isAttacked(116, them) && !isAttacked(115, them) && !isAttacked(114, them)) {
                list.add(Move.make(116, 114, 0, Move.FLAG_CASTLE, 0));
            }
        }
    }

    /**
     * Finds the legal move for a from/to pair given as packed board indices.
     *
     * @param promotionType desired promotion piece when the move promotes, otherwise ignored
     * @return a fully-specified legal move (the queen promotion if the requested piece does not match),
     *         or 0 if the pair is not a legal move
     */
    public int findLegalMove(int fromIdx, int toIdx, int promotionType) {
        // Indices are packed 0 to 63 positions and are converted to board squares before matching.
        if (!Chess.validIndex(fromIdx) || !Chess.validIndex(toIdx)) {
            return Move.NONE;
        }
        int from = Chess.fromIndex(fromIdx);
        int to = Chess.fromIndex(toIdx);
        MoveList legal = new MoveList();
        generateLegalMoves(legal);
        int fallback = Move.NONE;
        for (int i = 0; i < legal.size; i++) {
            int move = legal.moves[i];
            if (Move.from(move) == from && Move.to(move) == to) {
                // A non-promoting move, or the requested promotion, is returned at once; otherwise
                // the queen promotion for this pair is remembered as the fallback.
                if (Move.promotion(move) == 0 || Move.promotion(move) == promotionType) {
                    return move;
                }
                if (Move.promotion(move) == 5) {
                    fallback = move;
                }
            }
        }
        // Move.NONE when no legal move joins the two squares.
        return fallback;
    }
}
