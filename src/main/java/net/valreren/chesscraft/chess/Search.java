/*
 * Searches a chess position and returns its legal root moves ranked best first. analyse runs
 * iterative deepening and calls negamax on each root move. negamax probes and fills a shared
 * transposition table, tries null-move pruning, ranks moves with scoreMoves and drops into
 * quiescence once depth reaches zero. The fields pos, deadline, stopped and nodes are set by
 * analyse before any recursion. Once the node-count clock check sets stopped, every recursive call
 * returns 0 and the unfinished iteration is discarded. Killers and history are cleared on each
 * analyse call, but the table keeps its entries until reset.
 */
package net.valreren.chesscraft.chess;

import java.util.Arrays;

/**
 * Alpha-beta search: iterative deepening, PVS, quiescence, transposition
 * table, killer/history move ordering, null-move pruning and late-move
 * reductions.
 *
 * <p>Abort is time based: {@link #analyse} is given a budget in milliseconds
 * and returns the ordering of the last <em>fully completed</em> iteration.
 */
public final class Search {

    /**
     * A side mated at ply p scores -MATE_SCORE + p, and any magnitude above MATE_SCORE - MAX_PLY
     * (29,920) is treated as a mate score. INFINITY lies above every mate score, so it can bound
     * any window.
     */
    public static final int MATE_SCORE = 30_000;
    public static final int INFINITY = 32_000;
    /**
     * Nodes at ply 78 or deeper return the static evaluation, which keeps killers and moveStack,
     * both sized by this value, from being overrun.
     */
    public static final int MAX_PLY = 80;

    // transposition table: two parallel long arrays --------------------------
    private static final int TT_BITS = 20;
    /**
     * The table has 2^20 = 1,048,576 slots, and a position's slot is the low 20 bits of its key.
     */
    private static final int TT_SIZE = 1 << TT_BITS;
    private static final int TT_MASK = TT_SIZE - 1;

    /**
     * EXACT means the score fell inside the window, LOWER means the true score is at least the
     * stored one (fail-high), and UPPER means it is at most the stored one (fail-low).
     */
    private static final int FLAG_EXACT = 0;
    private static final int FLAG_LOWER = 1;
    private static final int FLAG_UPPER = 2;

    /**
     * Keys sharing a slot overwrite each other, so the full 64-bit key is kept to confirm a hit,
     * and ttData holds the packed entry for the same index.
     */
    private final long[] ttKeys = new long[TT_SIZE];
    private final long[] ttData = new long[TT_SIZE];

    // heuristics -------------------------------------------------------------
    private final int[][] killers = new int[MAX_PLY][2];
    /**
     * Indexed by the piece code read from pos.board and a 0x88 target square. Each quiet move that
     * causes a cutoff adds depth squared.
     */
    private final int[][] history = new int[16][128]; // [pieceIndex][to]
    /**
     * Each ply has its own list, so a child's generateMoves never overwrites the list its parent
     * is still looping over.
     */
    private final MoveList[] moveStack = new MoveList[MAX_PLY];

    // per-search state -------------------------------------------------------
    private Position pos;
    /**
     * An absolute wall-clock time in milliseconds, compared against System.currentTimeMillis.
     */
    private long deadline;
    private boolean stopped;
    private long nodes;

    public Search() {
        for (int i = 0; i < moveStack.length; i++) moveStack[i] = new MoveList();
    }

    /** Result of {@link #analyse}: root moves ordered best first, with scores. */
    public static final class RootMoves {
        /**
         * moves and scores are parallel arrays of length size.
         */
        public final int[] moves;
        public final int[] scores;
        public final int size;
        /**
         * Stays 0 when there are no legal moves or depth 1 was cut off, and then the moves keep
         * generation order with zero scores.
         */
        public int depthReached;

        RootMoves(int n) {
            moves = new int[n];
            scores = new int[n];
            size = n;
        }

        public int best() {
            return size == 0 ? Move.NONE : moves[0];
        }
    }

    /**
     * Counts every negamax and quiescence entry made by the most recent analyse call.
     */
    public long lastNodeCount() {
        return nodes;
    }

    /**
     * Unlike analyse, this also empties the transposition table.
     */
    public void reset() {
        Arrays.fill(ttKeys, 0L);
        Arrays.fill(ttData, 0L);
        clearHeuristics();
    }

    private void clearHeuristics() {
        for (int[] k : killers) {
            k[0] = 0;
            k[1] = 0;
        }
        for (int[] h : history) Arrays.fill(h, 0);
    }

    /**
     * Iterative-deepening search of {@code position} for at most
     * {@code timeLimitMs} milliseconds or {@code maxDepth} plies.
     *
     * @param exactScores give every root move an exact score (used for
     *                    MultiPV) instead of letting later moves be refuted
     *                    early
     */
    public RootMoves analyse(Position position, int maxDepth, long timeLimitMs, boolean exactScores) {
        this.pos = position;
        this.stopped = false;
        this.nodes = 0;
        // Math.max keeps the deadline at least 1 ms ahead, even for a zero or negative limit.
        this.deadline = System.currentTimeMillis() + Math.max(1, timeLimitMs);

        clearHeuristics();

        MoveList legal = new MoveList();
        position.generateLegalMoves(legal);
        RootMoves root = new RootMoves(legal.size);
        if (legal.size == 0) return root; // mate or stalemate
        System.arraycopy(legal.moves, 0, root.moves, 0, legal.size);
        Arrays.fill(root.scores, 0);

        // Scores go into this scratch array first, so an aborted iteration cannot overwrite the
        // previous iteration's root.scores.
        int[] scores = new int[legal.size];
        // Each depth tries moves in the order sorted by the last completed depth, so the likely
        // best move sets alpha early.
        for (int depth = 1; depth <= maxDepth; depth++) {
            int alpha = -INFINITY;
            int beta = INFINITY;
            boolean completed = true;
            for (int i = 0; i < root.size; i++) {
                int move = root.moves[i];
                pos.makeMove(move);
                int score;
                if (exactScores) {
                    // full window for every root move gives exact scores for
                    // the whole list, which MultiPV needs
                    score = -negamax(depth - 1, 1, -INFINITY, INFINITY, true);
                } else {
                    // In this mode alpha rises with earlier moves, so a later move that cannot
                    // beat it may return a bound rather than its exact score.
                    score = -negamax(depth - 1, 1, -beta, -alpha, true);
                }
                pos.unmakeMove(move);
                // This check comes after unmakeMove, so pos is restored before the loop exits.
                if (stopped) {
                    completed = false;
                    break;
                }
                scores[i] = score;
                if (score > alpha && !exactScores) {
                    alpha = score;
                }
            }
            if (!completed) break; // keep the previous iteration's ordering

            System.arraycopy(scores, 0, root.scores, 0, root.size);
            sortByScore(root);
            root.depthReached = depth;

            // don't waste time deepening once the line is forced mate
            if (System.currentTimeMillis() >= deadline
                    || Math.abs(root.scores[0]) > MATE_SCORE - MAX_PLY) {
                break;
            }
        }
        return root;
    }

    /** Stable insertion sort of root moves by descending score. */
    private static void sortByScore(RootMoves root) {
        // The strict < comparison leaves equal scores in their existing order, so ties keep the
        // order of the previous iteration.
        for (int i = 1; i < root.size; i++) {
            int move = root.moves[i];
            int score = root.scores[i];
            int j = i - 1;
            while (j >= 0 && root.scores[j] < score) {
                root.moves[j + 1] = root.moves[j];
                root.scores[j + 1] = root.scores[j];
                j--;
            }
            root.moves[j + 1] = move;
            root.scores[j + 1] = score;
        }
    }

    private int negamax(int depth, int ply, int alpha, int beta, boolean allowNull) {
        // The clock is read only when nodes reaches a multiple of 2048, such as 2048 or 4096.
        if ((++nodes & 2047) == 0 && System.currentTimeMillis() >= deadline) {
            stopped = true;
        }
        // Once stopped, 0 is a placeholder, and callers test stopped and discard it.
        if (stopped) return 0;

        // Draw checks run before the table probe, so a repeated position is scored 0 even if the
        // table holds another score for it.
        if (pos.isRepetition() || pos.isFiftyMoveDraw() || pos.isInsufficientMaterial()) {
            return 0;
        }
        if (ply >= MAX_PLY - 2) return Evaluation.evaluate(pos);

        boolean inCheck = pos.isSideToMoveInCheck();
        // The extension is applied before the depth test, so a checked side at depth 0 gets a
        // full-width ply instead of quiescence.
        if (inCheck) depth++; // check extension

        if (depth <= 0) return quiescence(alpha, beta, ply);

        int alphaOrig = alpha;

        // transposition table probe
        long key = pos.key;
        int slot = (int) (key & TT_MASK);
        int ttMove = Move.NONE;
        // The stored move is used for ordering even when the entry is too shallow to supply a
        // cutoff.
        if (ttKeys[slot] == key) {
            long data = ttData[slot];
            ttMove = unpackMove(data);
            if (unpackDepth(data) >= depth) {
                // The score is converted from node-relative back to root-relative mate distance
                // before it is compared.
                int score = scoreFromTt(unpackScore(data), ply);
                int flag = unpackFlag(data);
                if (flag == FLAG_EXACT) return score;
                if (flag == FLAG_LOWER && score >= beta) return score;
                if (flag == FLAG_UPPER && score <= alpha) return score;
            }
        }

        // null-move pruning
        if (allowNull && !inCheck && depth >= 3 && beta < MATE_SCORE - MAX_PLY
                && hasNonPawnMaterial(pos.side)) {
            // The side passes its turn and searches at depth - 3 with a null window at beta.
            // Passing false forbids two passes in a row, and the condition skips the pass when
            // beta is already a mate score.
            pos.makeNullMove();
            int score = -negamax(depth - 3, ply + 1, -beta, -beta + 1, false);
            pos.unmakeNullMove();
            if (stopped) return 0;
            // The cutoff returns beta and stores nothing in the table.
            if (score >= beta) return beta;
        }

        MoveList moves = moveStack[Math.min(ply, MAX_PLY - 1)];
        // Moves here are pseudo-legal, so each one is checked for leaving its own king attacked
        // after it is made.
        pos.generateMoves(moves);
        scoreMoves(moves, ttMove, ply);

        int best = -INFINITY;
        int bestMove = Move.NONE;
        int legal = 0;

        for (int idx = 0; idx < moves.size; idx++) {
            int move = moves.pickBest(idx);
            // The mover is saved before makeMove because pos.side changes after the move.
            int me = pos.side;
            pos.makeMove(move);
            if (pos.isAttacked(pos.kingSquare[me], me ^ 1)) {
                pos.unmakeMove(move);
                continue;
            }
            legal++;
            boolean quiet = !Move.isCapture(move) && !Move.isPromotion(move);

            int score;
            // The first legal move gets the full window. Later moves get a null window first and
            // are re-searched only if they beat alpha.
            if (legal == 1) {
                score = -negamax(depth - 1, ply + 1, -beta, -alpha, true);
            } else {
                // late move reductions for quiet moves that fail to raise
                int reduction = 0;
                if (quiet && !inCheck && depth >= 3 && legal > 3) {
                    // For example, at depth 6 the 7th legal quiet move is reduced by 2 and
                    // searched at depth 3 rather than 5.
                    reduction = (depth >= 5 && legal > 6) ? 2 : 1;
                }
                score = -negamax(depth - 1 - reduction, ply + 1, -alpha - 1, -alpha, true);
                // A reduced move that still beats alpha is searched again at full depth before it
                // is trusted.
                if (!stopped && score > alpha && reduction > 0) {
                    score = -negamax(depth - 1, ply + 1, -alpha - 1, -alpha, true);
                }
                // A null-window score strictly between alpha and beta is re-searched with the full
                // window to get its exact value.
                if (!stopped && score > alpha && score < beta) {
                    score = -negamax(depth - 1, ply + 1, -beta, -alpha, true);
                }
            }
            pos.unmakeMove(move);
            if (stopped) return 0;

            if (score > best) {
                best = score;
                bestMove = move;
            }
            if (score > alpha) {
                alpha = score;
                if (alpha >= beta) {
                    if (quiet) {
                        int p = Math.min(ply, MAX_PLY - 1);
                        if (killers[p][0] != move) {
                            killers[p][1] = killers[p][0];
                            killers[p][0] = move;
                        }
                        // This runs after unmakeMove, so the from square again holds the moving
                        // piece.
                        history[pos.board[Move.from(move)]][Move.to(move)] += depth * depth;
                    }
                    break;
                }
            }
        }

        if (legal == 0) {
            // checkmate or stalemate
            return inCheck ? -MATE_SCORE + ply : 0;
        }

        // alphaOrig is compared rather than the raised alpha, so a node that never beat its
        // original alpha is stored as an upper bound.
        int flag = best <= alphaOrig ? FLAG_UPPER : best >= beta ? FLAG_LOWER : FLAG_EXACT;
        store(slot, key, depth, flag, scoreToTt(best, ply), bestMove);
        return best;
    }

    /** Capture-only search so the evaluation is not taken in a tactical mid-flight. */
    private int quiescence(int alpha, int beta, int ply) {
        if ((++nodes & 2047) == 0 && System.currentTimeMillis() >= deadline) {
            stopped = true;
        }
        if (stopped) return 0;

        // Standing pat lets the side to move decline every capture, so its static evaluation is a
        // lower bound.
        int standPat = Evaluation.evaluate(pos);
        if (standPat >= beta) return standPat;
        if (standPat > alpha) alpha = standPat;
        if (ply >= MAX_PLY - 2) return standPat;

        MoveList moves = moveStack[Math.min(ply, MAX_PLY - 1)];
        pos.generateCaptures(moves); // captures + promotions
        scoreMoves(moves, Move.NONE, ply);

        int best = standPat;
        for (int idx = 0; idx < moves.size; idx++) {
            int move = moves.pickBest(idx);
            if (Move.isCapture(move) && !Move.isPromotion(move)) {
                // delta pruning: even winning the victim can't reach alpha
                int gain = Evaluation.PIECE_VALUE[Chess.type(Move.captured(move))];
                // Captures that cannot reach alpha even with the victim's value plus a 200 margin
                // are skipped. Promotions are never pruned.
                if (standPat + gain + 200 < alpha) continue;
            }
            int me = pos.side;
            pos.makeMove(move);
            if (pos.isAttacked(pos.kingSquare[me], me ^ 1)) {
                pos.unmakeMove(move);
                continue;
            }
            int score = -quiescence(-beta, -alpha, ply + 1);
            pos.unmakeMove(move);
            if (stopped) return 0;
            if (score > best) best = score;
            if (score > alpha) {
                alpha = score;
                if (alpha >= beta) break;
            }
        }
        // Returns the best score found, which may fall outside the window.
        return best;
    }

    /**
     * Orders hash move, then MVV-LVA captures, then promotions, then killers,
     * then history.
     */
    private void scoreMoves(MoveList list, int ttMove, int ply) {
        int p = Math.min(ply, MAX_PLY - 1);
        for (int i = 0; i < list.size; i++) {
            int move = list.moves[i];
            int score;
            // Ranks fall in bands: the table move at 2,000,000, captures from 1,000,000,
            // promotions from 900,000, killers at 800,000 and 790,000, then raw history.
            if (move == ttMove) {
                score = 2_000_000;
            } else if (Move.isCapture(move)) {
                int victim = Chess.type(Move.captured(move));
                int attacker = Chess.type(pos.board[Move.from(move)]);
                // The victim is weighted 16 times, so pawn takes queen outranks queen takes pawn.
                score = 1_000_000 + Evaluation.PIECE_VALUE[victim] * 16
                        - Evaluation.PIECE_VALUE[attacker];
            } else if (Move.isPromotion(move)) {
                score = 900_000 + Evaluation.PIECE_VALUE[Move.promotion(move)];
            } else if (move == killers[p][0]) {
                score = 800_000;
            } else if (move == killers[p][1]) {
                score = 790_000;
            } else {
                score = history[pos.board[Move.from(move)]][Move.to(move)];
            }
            list.scores[i] = score;
        }
    }

    /** Null-move pruning is unsound in king+pawn endings (zugzwang); require a minor/major. */
    private boolean hasNonPawnMaterial(int side) {
        for (int sq = 0; sq < 128; sq++) {
            // On a 0x88 board an index with a bit of 0x88 set is off the board. Adding 7 plus the
            // loop's increment jumps, for example, from 8 to 16, the next rank's first square.
            if ((sq & 0x88) != 0) {
                sq += 7;
                continue;
            }
            int piece = pos.board[sq];
            if (piece != 0 && Chess.color(piece) == side) {
                int type = Chess.type(piece);
                // 1 = pawn, 6 = king
                if (type != 1 && type != 6) return true;
            }
        }
        return false;
    }

    // transposition-table packing: score(17) | depth(7) | flag(2) | move(28) --

    private void store(int slot, long key, int depth, int flag, int score, int move) {
        // keep a deeper exact entry for the same position
        long existing = ttData[slot];
        // The existing entry is kept only for the same key when it is strictly deeper and exact.
        // Any other entry is replaced.
        if (ttKeys[slot] == key && unpackDepth(existing) > depth
                && unpackFlag(existing) == FLAG_EXACT) {
            return;
        }
        ttKeys[slot] = key;
        // Score + 32768 fills bits 0–16, depth bits 17–23, flag bits 24–25 and move bits 26–53. A
        // score of -30,000, for example, is stored as 2,768, and depth wraps above 127.
        ttData[slot] = (score + 32768) & 0x1FFFFL
                | ((long) (depth & 0x7F) << 17)
                | ((long) (flag & 0x3) << 24)
                | ((long) (move & 0xFFFFFFF) << 26);
    }

    private static int unpackScore(long data) {
        return (int) (data & 0x1FFFF) - 32768;
    }

    private static int unpackDepth(long data) {
        return (int) ((data >>> 17) & 0x7F);
    }

    private static int unpackFlag(long data) {
        return (int) ((data >>> 24) & 0x3);
    }

    private static int unpackMove(long data) {
        return (int) ((data >>> 26) & 0xFFFFFFF);
    }

    private static int scoreToTt(int score, int ply) {
        // Mate scores are stored relative to the node. A score of -29,990 at ply 4 is stored as
        // -29,994, and read back at ply 2 by scoreFromTt as -29,992.
        if (score > MATE_SCORE - MAX_PLY) return score + ply;
        if (score < -(MATE_SCORE - MAX_PLY)) return score - ply;
        return score;
    }

    private static int scoreFromTt(int score, int ply) {
        if (score > MATE_SCORE - MAX_PLY) return score - ply;
        if (score < -(MATE_SCORE - MAX_PLY)) return score + ply;
        return score;
    }
}
