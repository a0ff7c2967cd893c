package net.valreren.chesscraft.game;

import java.util.random.RandomGenerator;

/**
 * The three bot difficulties offered when starting a game against the computer.
 * Each maps to a rating range; the actual ELO of a given game is rolled within the range.
 */
public enum Difficulty {
    EASY("easy", 500, 1000),
    MEDIUM("medium", 1000, 1500),
    HARD("hard", 1500, 2000);

    /**
     * Cached because values() returns a new copy on each call.
     */
    private static final Difficulty[] VALUES = values();

    private final String key;
    private final int minElo;
    private final int maxElo;

    Difficulty(String key, int minElo, int maxElo) {
        this.key = key;
        this.minElo = minElo;
        this.maxElo = maxElo;
    }

    public int minElo() {
        return minElo;
    }

    public int maxElo() {
        return maxElo;
    }

    /** Picks the ELO the bot will play at for one game, uniformly inside the difficulty range. */
    public int rollElo(RandomGenerator random) {
        // Both ends are inclusive: EASY gives nextInt(501), so 500 to 1000.
        return minElo + random.nextInt(maxElo - minElo + 1);
    }

    public String translationKey() {
        return "gui.chesscraft.difficulty." + key;
    }

    /** The difficulty with the given id, defaulting to {@link #MEDIUM} for unknown values. */
    public static Difficulty byId(int id) {
        // Ids are declaration positions (0 EASY, 1 MEDIUM, 2 HARD), so reordering the constants
        // changes what a client's id selects.
        return id >= 0 && id < VALUES.length ? VALUES[id] : MEDIUM;
    }
}
