package net.valreren.chesscraft.game;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.valreren.chesscraft.chess.Chess;
import net.valreren.chesscraft.chess.ChessBot;
import net.valreren.chesscraft.chess.Move;
import net.valreren.chesscraft.chess.Position;
import net.valreren.chesscraft.chess.San;

/**
 * Authoritative state of one chess game. Owns the {@link Position}, the players of each colour,
 * the attached boards and the GUI-only viewers. Not thread-safe; only ever touched from the server
 * thread (the bot runs off-thread but just sends a move back).
 */
public class ChessGame {

    /** Sentinel colour meaning "not a player" (spectator or anonymous viewer). */
    public static final int SPECTATOR = 2;

    private final int id;
    private final Position position = new Position();
    /** Player sitting at each colour; a colour held by the bot has a null entry. */
    private final UUID[] players = new UUID[2];
    private final String[] names = new String[2];
    private final Difficulty difficulty;
    private final ChessBot bot;
    private final List<String> history = new ArrayList<>();
    /** The physical boards bound to this game, keyed by location so duplicates are impossible. */
    private final Set<BoardLocation> boards = new LinkedHashSet<>();
    /** Players with a GUI open — they get state pushed to them every move. */
    private final Set<UUID> viewers = new LinkedHashSet<>();

    private GameStatus status = GameStatus.IN_PROGRESS;
    /** Last move squares as cell indices, or -1 when there is none (highlighting). */
    private int lastFrom = -1;
    private int lastTo = -1;
    private boolean botThinking;
    private boolean resultAnnounced;

    /**
     * Games are only created by the manager. Difficulty and bot are both null for player-vs-player
     * games; isVersusBot tests only the bot.
     */
    ChessGame(int id, Difficulty difficulty, ChessBot bot) {
        this.id = id;
        this.difficulty = difficulty;
        this.bot = bot;
    }

    public int id() {
        return id;
    }

    public Position position() {
        return position;
    }

    public GameStatus status() {
        return status;
    }

    public Difficulty difficulty() {
        return difficulty;
    }

    /** 0 for player-vs-player games, where there is no rated opponent. */
    public int botElo() {
        return bot == null ? 0 : bot.elo();
    }

    public ChessBot bot() {
        return bot;
    }

    public boolean isVersusBot() {
        return bot != null;
    }

    /** Moves in SAN, oldest first. */
    public List<String> history() {
        // Returns the live list, not a copy, so callers see moves added later.
        return history;
    }

    /**
     * Live set; the manager adds and removes boards through it directly.
     */
    public Set<BoardLocation> boards() {
        return boards;
    }

    public Set<UUID> viewers() {
        return viewers;
    }

    public boolean resultAnnounced() {
        return resultAnnounced;
    }

    public void markResultAnnounced() {
        this.resultAnnounced = true;
    }

    public int lastFrom() {
        return lastFrom;
    }

    public int lastTo() {
        return lastTo;
    }

    public boolean isBotThinking() {
        return botThinking;
    }

    public void setBotThinking(boolean thinking) {
        this.botThinking = thinking;
    }

    // --- players ---

    void seat(int colour, UUID player, String name) {
        // A null player marks the bot's seat; isBotToMove relies on that.
        players[colour] = player;
        names[colour] = name;
    }

    public UUID playerAt(int colour) {
        return players[colour];
    }

    public String nameAt(int colour) {
        // Never returns null; the bot seat and an unseated colour both give "".
        return names[colour] == null ? "" : names[colour];
    }

    public void addBoard(BoardLocation board) {
        boards.add(board);
    }

    /** True for the two seated players, as opposed to an anonymous spectator. */
    public boolean isParticipant(UUID player) {
        // The player must be non-null. A null seat never matches, because equals(null) is false.
        return player.equals(players[0]) || player.equals(players[1]);
    }

    /** 0 (white) or 1 (black) for a participant, {@link #SPECTATOR} otherwise. */
    public int colourOf(UUID player) {
        if (player.equals(players[0])) {
            return 0;
        }
        if (player.equals(players[1])) {
            return 1;
        }
        return SPECTATOR;
    }

    /** The opponent's name from the player's point of view, for the GUI's top bar. */
    public String opponentNameFor(UUID player) {
        int colour = colourOf(player);
        if (colour == SPECTATOR) {
            return nameAt(0) + " / " + nameAt(1);
        }
        // colour ^ 1 flips 0 to 1 and 1 to 0.
        return nameAt(colour ^ 1);
    }

    /** True when it is the bot's seat and the bot should produce a move. */
    public boolean isBotToMove() {
        // position.side is 0 or 1 and indexes players directly; the bot's seat is the null entry.
        return bot != null && status == GameStatus.IN_PROGRESS && players[position.side] == null;
    }

    // --- moves ---

    /** Plays an already-validated move, records SAN + last-move markers and refreshes the status. */
    public void applyMove(int move) {
        // SAN must be built before playMove, because it describes the move from the position it is
        // played in.
        history.add(San.toSan(position, move));
        lastFrom = Chess.toIndex(Move.from(move));
        lastTo = Chess.toIndex(Move.to(move));
        position.playMove(move);
        refreshStatus();
    }

    private void refreshStatus() {
        // Mate and stalemate are checked before the draw rules, so a mating move that also meets a
        // draw rule counts as mate. After the move, side is the side that was mated: side 0
        // (white) means black wins.
        if (!position.hasLegalMove()) {
            if (position.isSideToMoveInCheck()) {
                status = position.side == 0
                        ? GameStatus.BLACK_WINS_CHECKMATE : GameStatus.WHITE_WINS_CHECKMATE;
            } else {
                status = GameStatus.DRAW_STALEMATE;
            }
            return;
        }
        // If no rule applies, the status is left unchanged.
        if (position.isFiftyMoveDraw()) {
            status = GameStatus.DRAW_FIFTY_MOVE;
        } else if (position.isThreefold()) {
            status = GameStatus.DRAW_REPETITION;
        } else if (position.isInsufficientMaterial()) {
            status = GameStatus.DRAW_INSUFFICIENT_MATERIAL;
        }
    }

    // --- resolution ---

    /** Resolves the game for a resignation by the given colour. */
    public void resign(int colour) {
        // Overwrites any status; callers check isFinished() first.
        status = colour == 0
                ? GameStatus.BLACK_WINS_RESIGNATION : GameStatus.WHITE_WINS_RESIGNATION;
    }

    public void abort() {
        status = GameStatus.ABORTED;
    }
}
