/*
 * Lists the game's states, one running and the rest final, each tied to a GUI translation key;
 * ordinals act as wire ids, so byId only decodes correctly while senders and receivers share the
 * same constant order.
 */
package net.valreren.chesscraft.game;

/** Every state a game can be in: still running, or one of the ways it ended. */
public enum GameStatus {
    IN_PROGRESS("in_progress"),
    WHITE_WINS_CHECKMATE("white_checkmate"),
    BLACK_WINS_CHECKMATE("black_checkmate"),
    WHITE_WINS_RESIGNATION("white_resign"),
    BLACK_WINS_RESIGNATION("black_resign"),
    DRAW_STALEMATE("stalemate"),
    DRAW_FIFTY_MOVE("fifty_move"),
    DRAW_REPETITION("repetition"),
    DRAW_INSUFFICIENT_MATERIAL("insufficient_material"),
    ABORTED("aborted");

    /**
     * Cached because values() builds a new array on every call; byId indexes into it by ordinal
     * and falls back to IN_PROGRESS for any id outside it.
     */
    private static final GameStatus[] VALUES = values();

    private final String key;

    GameStatus(String key) {
        this.key = key;
    }

    public boolean isFinished() {
        return this != IN_PROGRESS;
    }

    public String translationKey() {
        return "gui.chesscraft.status." + key;
    }

    public static GameStatus byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : IN_PROGRESS;
    }
}
