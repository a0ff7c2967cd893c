package net.valreren.chesscraft.chess;

import java.util.Random;

/**
 * Plays a move at a target strength given as an elo value. It is a strength
 * profile over the real {@link Search}: lower values search shallower, for less
 * time, add random noise to the root scores and sometimes play a random move.
 * From 1750 upwards the profile is a deeper search with no blunders or noise.
 *
 * A random move is only picked among moves scoring within {@link #BLUNDER_FLOOR}
 * of the best one.
 */
public final class ChessBot {
    /**
     * Example: with a best score of 300, only moves scoring above -900 can be picked at random.
     */
    private static final int BLUNDER_FLOOR = 1200;

    private final Search search = new Search();
    private final Random random;

    /** Target strength. */
    private final int elo;

    public ChessBot(int elo) {
        // Each unseeded bot plays differently; the seeded constructor repeats the same choices for
        // the same positions.
        this(elo, new Random().nextLong());
    }

    public ChessBot(int elo, long seed) {
        this.elo = elo;
        this.random = new Random(seed);
    }

    public int elo() {
        return this.elo;
    }

    /** Search effort, blunder behaviour and root-score noise for one strength. */
    private record Params(int depth, long timeMs, boolean exactScores, int noise, double blunderChance) {
    }

    /**
     * Upper bounds are exclusive: 1000 gets depth 3 and 800 ms, and 1750 or more gets depth 8 with
     * no noise or blunders.
     */
    private static Params paramsFor(int elo) {
        if (elo < 750) {
            return new Params(1, 300, true, 180, 0.30);
        }
        if (elo < 1000) {
            return new Params(2, 500, true, 130, 0.20);
        }
        if (elo < 1250) {
            return new Params(3, 800, true, 80, 0.10);
        }
        if (elo < 1500) {
            return new Params(4, 1200, true, 50, 0.05);
        }
        if (elo < 1750) {
            return new Params(5, 1800, true, 25, 0.02);
        }
        return new Params(8, 2500, false, 0, 0.0);
    }

    /**
     * Chooses the next move for the side to move, or {@link Move#NONE} if the
     * search finds no move.
     */
    public int chooseMove(Position position) {
        // Search mutates the position; work on a copy so the caller's board is untouched.
        Position work = position.copy();
        Params params = paramsFor(elo);
        Search.RootMoves root = search.analyse(work, params.depth(), params.timeMs(), params.exactScores());
        if (root.size == 0) {
            return Move.NONE;
        }
        // A single move is returned without drawing random numbers, so the random sequence is left
        // untouched.
        if (root.size == 1) {
            return root.moves[0];
        }
        int bestScore = root.scores[0]; // analyse returns the moves best-first

        // Weaker profiles sometimes just play a random playable move.
        if (params.blunderChance() > 0 && random.nextDouble() < params.blunderChance()) {
            int pick = pickPlayableAtRandom(root, bestScore);
            // If no candidate is found, the noisy pick below is used instead.
            if (pick != Move.NONE) {
                return pick;
            }
        }

        // Otherwise add a small per-move noise
        int chosen = root.moves[0];
        // Starting at MIN_VALUE means the first move's noisy score is always taken.
        int chosenScore = Integer.MIN_VALUE;
        for (int i = 0; i < root.size; i++) {
            // The noise value is the standard deviation in score points, so noise 50 shifts most
            // scores by up to about 100.
            int noisy = root.scores[i] + (int) Math.round(random.nextGaussian() * params.noise());
            // Strict comparison keeps the earlier move on ties, so with noise 0 the best-first
            // move wins.
            if (noisy > chosenScore) {
                chosenScore = noisy;
                chosen = root.moves[i];
            }
        }
        return chosen;
    }

    /** Uniformly random among moves scoring less than {@link #BLUNDER_FLOOR} below the best. */
    private int pickPlayableAtRandom(Search.RootMoves root, int bestScore) {
        int[] candidates = new int[root.size];
        int count = 0;
        for (int i = 0; i < root.size; i++) {
            if (root.scores[i] > bestScore - BLUNDER_FLOOR) {
                candidates[count++] = root.moves[i];
            }
        }
        if (count == 0) {
            return Move.NONE;
        }
        return candidates[random.nextInt(count)];
    }
}
