package net.valreren.chesscraft.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.valreren.chesscraft.ChessCraft;
import net.valreren.chesscraft.block.ChessBoardBlockEntity;
import net.valreren.chesscraft.chess.ChessBot;
import net.valreren.chesscraft.chess.Move;
import net.valreren.chesscraft.chess.MoveList;
import net.valreren.chesscraft.chess.Position;
import net.valreren.chesscraft.network.BoardActionPayload;
import net.valreren.chesscraft.network.GameClosedPayload;
import net.valreren.chesscraft.network.GameCommandPayload;
import net.valreren.chesscraft.network.GameStatePayload;
import net.valreren.chesscraft.network.OpenBoardMenuPayload;
import net.valreren.chesscraft.network.PlayMovePayload;
import net.valreren.chesscraft.network.QueueStatusPayload;

/**
 * Server-side brain of the mod: owns every running game, the PvP matchmaking queue and the bot
 * executor.
 *
 * <h3>Threading</h3>
 * Everything except the bot search runs on the server thread. The bot is searched on a single
 * daemon executor and the finished move is scheduled back through {@code MinecraftServer#execute}.
 * Because of that, {@link ChessGame} itself needs no locking: nothing else ever touches its
 * {@link net.valreren.chesscraft.chess.Position}.
 */
public final class ChessGameManager {

    /**
     * Creating a game from a board needs the player within this distance of the board block.
     */
    private static final double MAX_REACH = 8.0;
    /**
     * The bot always "thinks" for at least this long before it answers, so moves do not arrive
     * instantly.
     */
    private static final long MINIMUM_THINK_MS = 700;

    private static final ChessGameManager INSTANCE = new ChessGameManager();

    /**
     * Insertion order keeps gameAtBoard returning the oldest running game bound to a board, else
     * the oldest finished one.
     */
    private final Map<Integer, ChessGame> games = new LinkedHashMap<>();
    /**
     * At most one game per player. Bot seats have no entry.
     */
    private final Map<UUID, Integer> gameByPlayer = new HashMap<>();
    private final List<QueueEntry> queue = new ArrayList<>();
    private final Random random = new Random();

    private ExecutorService botExecutor;

    /**
     * Ids start at 1 so that 0 can mean "no game" on a board, as resetBoards uses it.
     */
    private int nextGameId = 1;

    private ChessGameManager() {
    }

    public static ChessGameManager get() {
        return INSTANCE;
    }

    /** A waiting player: who they are and the board they joined the queue from. */
    private record QueueEntry(UUID player, BoardLocation board) {
    }

    // --- board interaction ---

    public void handleBoardUse(ServerPlayer player, ServerLevel level, BlockPos pos) {
        BoardLocation location = new BoardLocation(level.dimension(), pos);
        UUID id = player.getUUID();

        // A player's own game takes precedence over whatever the board is showing.
        ChessGame own = gameOf(id);
        if (own != null) {
            // Bind this board to the player's running game as well, unless another running game
            // shows on it.
            ChessGame shown = gameAtBoard(location);
            if (shown == null || shown == own || shown.status().isFinished()) {
                own.addBoard(location);
                pushToBoards(player.server, own);
            }
            sendState(player, own);
            return;
        }

        ChessGame here = gameAtBoard(location);
        // A board holding a finished game falls through to the menu.
        if (here != null && !here.status().isFinished()) {
            // The board is busy: open the foreign game as an anonymous spectator.
            sendState(player, here);
            return;
        }

        if (isQueued(id)) {
            sendQueueStatus(player, true);
            return;
        }

        PacketDistributor.sendToPlayer(player, new OpenBoardMenuPayload(pos));
    }

    public void handleBoardAction(ServerPlayer player, BoardActionPayload payload) {
        UUID id = player.getUUID();

        if (payload.action() == BoardActionPayload.ACTION_LEAVE_QUEUE) {
            removeFromQueue(id);
            sendQueueStatus(player, false);
            return;
        }

        ServerLevel level = player.serverLevel();
        BlockPos pos = payload.pos();
        // The position comes from the client, so game creation is limited to a real board block
        // within reach.
        if (!player.blockPosition().closerThan(pos, MAX_REACH)) {
            return;
        }
        if (!(level.getBlockEntity(pos) instanceof ChessBoardBlockEntity)) {
            return;
        }

        ChessGame own = gameOf(id);
        if (own != null) {
            // The GUI that asked may be stale; correct it with the authoritative state.
            sendState(player, own);
            return;
        }

        BoardLocation location = new BoardLocation(level.dimension(), pos);
        if (payload.action() == BoardActionPayload.ACTION_PLAY_BOT) {
            // Unknown difficulty ids fall back to MEDIUM.
            startBotGame(player, location, Difficulty.byId(payload.difficulty()));
        } else if (payload.action() == BoardActionPayload.ACTION_JOIN_QUEUE) {
            joinQueue(player, location);
        }
    }

    // --- game creation ---

    private void startBotGame(ServerPlayer player, BoardLocation board, Difficulty difficulty) {
        ChessGame game = new ChessGame(nextGameId++, difficulty,
                new ChessBot(difficulty.rollElo(random)));
        int colour = random.nextBoolean() ? 0 : 1;
        game.seat(colour, player.getUUID(), player.getGameProfile().getName());
        // A null UUID marks the bot's seat; registerGame skips it.
        game.seat(colour ^ 1, null, "");
        game.addBoard(board);
        registerGame(game);

        sendState(player, game);
        pushToBoards(player.server, game);
        startBotTurnIfNeeded(player.server, game);
    }

    private void joinQueue(ServerPlayer player, BoardLocation board) {
        UUID id = player.getUUID();
        // Dropping the player's own entry first means a re-queue never matches them against
        // themselves.
        removeFromQueue(id);

        // Find the first compatible waiter; drop the ones that logged out or got busy meanwhile.
        ServerPlayer opponent = null;
        BoardLocation opponentBoard = null;
        for (Iterator<QueueEntry> it = queue.iterator(); it.hasNext(); ) {
            QueueEntry entry = it.next();
            // Every entry visited is removed, including the chosen one; entries after the match
            // stay queued.
            it.remove();
            if (entry.player().equals(id) || gameByPlayer.containsKey(entry.player())) {
                continue;
            }
            ServerPlayer candidate = player.server.getPlayerList().getPlayer(entry.player());
            if (candidate != null) {
                opponent = candidate;
                opponentBoard = entry.board();
                break;
            }
        }

        if (opponent == null) {
            // New waiters go to the end, so the longest-waiting compatible player is matched
            // first.
            queue.add(new QueueEntry(id, board));
            sendQueueStatus(player, true);
            return;
        }

        // A null difficulty and bot mark the game as player-vs-player.
        ChessGame game = new ChessGame(nextGameId++, null, null);
        int colour = random.nextBoolean() ? 0 : 1;
        game.seat(colour, id, player.getGameProfile().getName());
        game.seat(colour ^ 1, opponent.getUUID(),
                opponent.getGameProfile().getName());
        // Both physical boards show the game.
        game.addBoard(board);
        // The set removes a duplicate when both players queued from the same board.
        game.addBoard(opponentBoard);
        registerGame(game);

        // Close the waiting opponent's GUI on their side.
        sendQueueStatus(opponent, false);
        sendState(player, game);
        sendState(opponent, game);
        pushToBoards(player.server, game);
    }

    private void registerGame(ChessGame game) {
        games.put(game.id(), game);
        for (int colour = 0; colour < 2; colour++) {
            UUID player = game.playerAt(colour);
            if (player != null) {
                gameByPlayer.put(player, game.id());
            }
        }
    }

    // --- in-game commands ---

    public void handleMove(ServerPlayer player, PlayMovePayload payload) {
        ChessGame game = games.get(payload.gameId());
        // Moves are refused while the bot searches, so the live position cannot change under a
        // pending bot reply.
        if (game == null || game.status().isFinished() || game.isBotThinking()) {
            return;
        }
        int colour = game.colourOf(player.getUUID());
        if (colour == ChessGame.SPECTATOR || game.position().side != colour) {
            return;
        }

        int move = game.position().findLegalMove(payload.from(), payload.to(), payload.promotion());
        // NONE means nothing legal matched from, to and promotion.
        if (move == Move.NONE) {
            // Not a legal move: resynchronise the client with the authoritative state.
            sendState(player, game);
            return;
        }
        game.applyMove(move);
        broadcast(player.server, game);
        startBotTurnIfNeeded(player.server, game);
    }

    public void handleCommand(ServerPlayer player, GameCommandPayload payload) {
        ChessGame game = games.get(payload.gameId());
        if (game == null) {
            return;
        }
        if (payload.command() == GameCommandPayload.COMMAND_RESIGN) {
            int colour = game.colourOf(player.getUUID());
            if (colour == ChessGame.SPECTATOR || game.status().isFinished()) {
                return;
            }
            game.resign(colour);
            broadcast(player.server, game);
            return;
        }

        if (payload.command() == GameCommandPayload.COMMAND_DISMISS) {
            game.viewers().remove(player.getUUID());
            // A player who finished the game walks away from it: that ends the match.
            if (game.status().isFinished() && game.isParticipant(player.getUUID())) {
                endGame(player.server, game);
            }
        }
    }

    // --- bot turns ---

    private void startBotTurnIfNeeded(MinecraftServer server, ChessGame game) {
        // Prevents a second search from starting for the same turn.
        if (!game.isBotToMove() || game.isBotThinking()) {
            return;
        }
        game.setBotThinking(true);
        // Sends the thinking flag to the GUIs before the search starts.
        broadcast(server, game);

        // The bot only ever gets its own copy: it must never see (or mutate) the live position.
        Position snapshot = game.position().copy();
        ChessBot bot = game.bot();
        // The id is captured instead of the game, so finishBotTurn can detect a game that was
        // removed meanwhile.
        int gameId = game.id();
        executor().execute(() -> {
            // Pads fast answers: a search of 200 ms sleeps another 500 ms.
            long startedAt = System.currentTimeMillis();
            int move;
            try {
                move = bot.chooseMove(snapshot);
            } catch (RuntimeException e) {
                ChessCraft.LOGGER.error("The chess bot failed to choose a move", e);
                // NONE is handled by the fallback in finishBotTurn.
                move = Move.NONE;
            }
            long elapsed = System.currentTimeMillis() - startedAt;
            if (elapsed < MINIMUM_THINK_MS) {
                try {
                    Thread.sleep(MINIMUM_THINK_MS - elapsed);
                } catch (InterruptedException e) {
                    // When shutdownNow interrupts the sleep, it ends early and the reply is still
                    // scheduled.
                    Thread.currentThread().interrupt();
                }
            }
            int chosen = move;
            // Results go back to the server thread; the game is only touched there.
            server.execute(() -> finishBotTurn(server, gameId, chosen));
        });
    }

    private void finishBotTurn(MinecraftServer server, int gameId, int move) {
        ChessGame game = games.get(gameId);
        // The game may have ended, or been cleared by server stop, during the search.
        if (game == null) {
            return;
        }
        game.setBotThinking(false);
        if (game.status().isFinished()) {
            // Finished while the bot was thinking: just refresh the GUIs, nothing to play.
            broadcast(server, game);
            return;
        }

        MoveList legal = new MoveList();
        game.position().generateLegalMoves(legal);
        // The move is checked against the live position, not the bot's snapshot.
        if (move == Move.NONE || !legal.contains(move)) {
            // Never play anything the real position cannot make.
            if (legal.size == 0) {
                broadcast(server, game);
                return;
            }
            ChessCraft.LOGGER.warn("Chess bot produced no usable move, falling back to the first legal one");
            move = legal.moves[0];
        }
        game.applyMove(move);
        broadcast(server, game);
    }

    private ExecutorService executor() {
        if (botExecutor == null || botExecutor.isShutdown()) {
            // The executor is recreated lazily after handleServerStopping has shut it down.
            botExecutor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "ChessCraft Bot");
                // Daemon, so a running search never keeps the JVM alive.
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            });
        }
        return botExecutor;
    }

    // --- lifecycle hooks ---

    /** Called when a player disconnects. A PvP game is aborted and ended; a bot game stays open. */
    public void handlePlayerLogout(ServerPlayer player) {
        UUID id = player.getUUID();
        removeFromQueue(id);
        ChessGame game = gameOf(id);
        if (game == null) {
            return;
        }
        game.viewers().remove(id);
        if (game.isVersusBot()) {
            // The bot game stays open: they may come back and walk up to their board again.
            return;
        }
        // Only a running game is aborted; a finished result is kept.
        if (!game.status().isFinished()) {
            game.abort();
            broadcast(player.server, game);
        }
        endGame(player.server, game);
    }

    /**
     * Called when a board block breaks. If that was the last board of a game, the game is
     * aborted (if still running) and ended.
     */
    public void handleBoardRemoved(ServerLevel level, BlockPos pos) {
        BoardLocation location = new BoardLocation(level.dimension(), pos);
        // The copy is needed because endGame removes from games during the loop.
        for (ChessGame game : new ArrayList<>(games.values())) {
            // Returns false for games not bound to this board.
            if (!game.boards().remove(location)) {
                continue;
            }
            if (game.boards().isEmpty()) {
                if (!game.status().isFinished()) {
                    game.abort();
                }
                broadcast(level.getServer(), game);
                endGame(level.getServer(), game);
            }
        }
    }

    public void handleServerStopping() {
        if (botExecutor != null) {
            // Interrupts a running search or its sleep, then waits up to 2 s for it to stop.
            botExecutor.shutdownNow();
            try {
                botExecutor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            botExecutor = null;
        }
        // Any bot reply still queued on the server will find no game and do nothing.
        games.clear();
        gameByPlayer.clear();
        queue.clear();
        nextGameId = 1;
    }

    // --- internals ---

    private void endGame(MinecraftServer server, ChessGame game) {
        games.remove(game.id());
        for (int colour = 0; colour < 2; colour++) {
            UUID player = game.playerAt(colour);
            if (player != null) {
                // Removes the entry only if it still points to this game.
                gameByPlayer.remove(player, game.id());
            }
        }
        // Anonymous spectators have no other way of learning that their watched game vanished.
        for (UUID viewer : game.viewers()) {
            ServerPlayer player = server.getPlayerList().getPlayer(viewer);
            if (player != null) {
                PacketDistributor.sendToPlayer(player, new GameClosedPayload(game.id()));
            }
        }
        // Boards still showing it go back to a fresh starting position with game id 0.
        resetBoards(server, game);
    }

    /** The game {@code player} takes part in, or {@code null}. */
    public ChessGame gameOf(UUID player) {
        Integer id = gameByPlayer.get(player);
        // Also returns null if the mapped game has already been removed.
        return id == null ? null : games.get(id);
    }

    private ChessGame gameAtBoard(BoardLocation board) {
        ChessGame found = null;
        for (ChessGame game : games.values()) {
            // A running game that took the board over comes before the finished one still bound.
            if (game.boards().contains(board)
                    && (found == null || found.status().isFinished() && !game.status().isFinished())) {
                found = game;
            }
        }
        return found;
    }

    private boolean isQueued(UUID player) {
        for (QueueEntry entry : queue) {
            if (entry.player().equals(player)) {
                return true;
            }
        }
        return false;
    }

    private void removeFromQueue(UUID player) {
        queue.removeIf(entry -> entry.player().equals(player));
    }

    private void sendState(ServerPlayer player, ChessGame game) {
        // Every state send subscribes the player as a viewer for later broadcasts.
        game.viewers().add(player.getUUID());
        PacketDistributor.sendToPlayer(player, GameStatePayload.of(game, player.getUUID()));
    }

    private void sendQueueStatus(ServerPlayer player, boolean waiting) {
        // The count is the queue size at this moment, including the player when they are waiting.
        PacketDistributor.sendToPlayer(player, new QueueStatusPayload(waiting, queue.size()));
    }

    /**
     * Pushes the state to every GUI viewer and refreshes every physical board — this is what makes
     * a move or a bot answer visible on the board block itself, even for a player with no GUI open.
     */
    private void broadcast(MinecraftServer server, ChessGame game) {
        // The copy lets the viewers set change during the loop without breaking it.
        for (UUID viewer : new ArrayList<>(game.viewers())) {
            ServerPlayer online = server.getPlayerList().getPlayer(viewer);
            if (online != null) {
                PacketDistributor.sendToPlayer(online, GameStatePayload.of(game, viewer));
            }
        }
        pushToBoards(server, game);
        // Runs after the push; resultAnnounced keeps the chat message to once per game.
        announceResult(server, game);
    }

    private void announceResult(MinecraftServer server, ChessGame game) {
        if (!game.status().isFinished() || game.resultAnnounced()) {
            return;
        }
        game.markResultAnnounced();
        Component message = Component.translatable("chat.chesscraft.result",
                Component.translatable(game.status().translationKey()));
        for (int colour = 0; colour < 2; colour++) {
            UUID id = game.playerAt(colour);
            if (id == null) {
                continue;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) {
                player.sendSystemMessage(message);
            }
        }
    }

    private void pushToBoards(MinecraftServer server, ChessGame game) {
        // Serialised once and shared by every board of the game.
        byte[] pieces = game.position().toByteArray();
        forEachBoard(server, game, board -> board.setPieces(pieces, game.id()));
    }

    private void resetBoards(MinecraftServer server, ChessGame game) {
        byte[] pieces = new Position().toByteArray();
        // A board that a newer game has taken over keeps showing that game.
        forEachBoard(server, game, board -> {
            if (board.gameId() == game.id()) {
                board.setPieces(pieces, 0);
            }
        });
    }

    private void forEachBoard(MinecraftServer server, ChessGame game,
                              Consumer<ChessBoardBlockEntity> action) {
        for (BoardLocation location : game.boards()) {
            ServerLevel level = server.getLevel(location.dimension());
            // Unloaded boards are skipped rather than loaded, and keep whatever they last showed.
            if (level == null || !level.isLoaded(location.pos())) {
                continue;
            }
            if (level.getBlockEntity(location.pos()) instanceof ChessBoardBlockEntity board) {
                action.accept(board);
            }
        }
    }
}
