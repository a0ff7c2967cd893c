package net.valreren.chesscraft.chess;

/**
 * Small pre-allocated, reusable move buffer with a score per move.
 * Moves beyond {@link #CAPACITY} are dropped.
 */
public final class MoveList {

    public static final int CAPACITY = 256;

    public final int[] moves = new int[CAPACITY];
    public final int[] scores = new int[CAPACITY];
    /**
     * Only entries below size are valid; clear leaves old moves and scores in place.
     */
    public int size;

    public void clear() {
        size = 0; 
    }

    public void add(int move) {
        // A full list drops the move without any signal, so size stops at 256.
        if (size < CAPACITY) {
            moves[size++] = move;
        }
    }

    /**
     * Not checked against size, so an index at or past size returns a stale entry.
     */
    public int get(int index) {
        return moves[index];
    }

    /**
     * Swaps the highest-scored move from index {@code start} onward into
     * {@code start} (one selection-sort step) and returns it.
     */
    public int pickBest(int start) {
        int best = start;
        for (int i = start + 1; i < size; i++) {
            // Strict comparison keeps the earlier move on equal scores.
            if (scores[i] > scores[best]) {
                best = i;
            }
        }
        if (best != start) {
            int m = moves[start];
            moves[start] = moves[best];
            moves[best] = m;
            int s = scores[start];
            scores[start] = scores[best];
            scores[best] = s;
        }
        return moves[start];
    }

    /** True if {@code move} is present. */
    public boolean contains(int move) {
        for (int i = 0; i < size; i++) {
            if (moves[i] == move) {
                return true;
            }
        }
        return false;
    }
}
