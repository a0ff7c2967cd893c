/*
 * Drives whole games through a simulated server and its clients: placing and using boards,
 * clicking screen buttons and squares, sending payloads, logging out and breaking blocks. Each
 * test starts from the menu or from `Host.match`, which pairs two players through the queue. It
 * then checks `ChessGameManager` state, board block entities, rendered screen text and pixels, and
 * chat. Server tasks must be run after each client action before the results are read; the `Host`
 * helpers do this.
 */
package net.valreren.chesscraft.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import example.PlayBot;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.valreren.chesscraft.block.ChessBoardBlockEntity;
import net.valreren.chesscraft.chess.Position;
import net.valreren.chesscraft.client.screen.ChessBoardMenuScreen;
import net.valreren.chesscraft.client.screen.ChessDifficultyScreen;
import net.valreren.chesscraft.client.screen.ChessGameScreen;
import net.valreren.chesscraft.client.screen.ChessWaitingScreen;
import net.valreren.chesscraft.network.BoardActionPayload;
import net.valreren.chesscraft.network.PlayMovePayload;
import net.valreren.chesscraft.registry.ModItems;

/** Jobs 3 to 15, driven as players drive them: using boards, clicking screens, logging out. */
class GameplayTest {
    /**
     * Boards are 10 blocks apart along x, so each test can use up to three separate boards plus
     * one more at x 30.
     */
    private static final BlockPos BOARD = new BlockPos(0, 64, 0);
    private static final BlockPos OTHER = new BlockPos(10, 64, 0);
    private static final BlockPos THIRD = new BlockPos(20, 64, 0);
    /**
     * ARGB colour of an unmarked light square on the rendered screen; any other value at a light
     * square means something is drawn over it.
     */
    private static final int LIGHT_SQUARE = 0xFFEBD5B0;

    /**
     * JUnit makes a new instance per test method, so each test gets a fresh server, which is
     * stopped after it.
     */
    private final Host host = new Host();

    @AfterEach
    void stopServer() {
        // Also stops a server a test has already stopped, as the server-stop test does.
        host.server.stop();
    }

    /**
     * Resolves a translation key the way the screens and chat render it, so expectations match
     * drawn strings.
     */
    private static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    private static String result(GameStatus status) {
        // The single chat line a game's end sends, wrapping the status's own translated text.
        return text("chat.chesscraft.result", Component.translatable(status.translationKey()));
    }

    /** Starts a bot game from the board's menu, as a player clicks it. */
    private ChessGame playBot(ServerPlayer player, BlockPos board) {
        // Each step runs server tasks, so the returned game already exists when the difficulty
        // click returns.
        host.use(player, board);
        host.click(player, "gui.chesscraft.menu.one_player");
        host.click(player, Difficulty.EASY.translationKey());
        return host.game(player);
    }

    /** The colour on white's screen at an offset from a square's centre; 12 reaches past a piece into the corner. */
    private static int pixel(ServerPlayer player, String square, int offset) {
        // The rendered image may be larger than the GUI size; the scale maps GUI coordinates to
        // pixels, for example 960 / 480 = 2.
        BufferedImage image = player.client().renderScreen().image();
        int scale = image.getWidth() / Minecraft.WIDTH;
        // `false` selects white's view of the board, matching how `Host.move` passes `colourOf ==
        // 1`.
        int[] centre = PlayBot.squareCentre(false, square);
        return image.getRGB((centre[0] + offset) * scale, (centre[1] + offset) * scale);
    }

    @Test
    void usingAFreeBoardOpensTheMenu() {
        ServerPlayer alex = host.join("Alex", BOARD);
        host.use(alex, BOARD);
        assertInstanceOf(ChessBoardMenuScreen.class, alex.client().screen);
    }

    @Test
    void playingTheBotOpensTheGameAndTheBotMovesOnItsTurnAfterThinking() {
        ServerPlayer alex = host.join("Alex", BOARD);
        host.use(alex, BOARD);
        host.click(alex, "gui.chesscraft.menu.one_player");
        assertInstanceOf(ChessDifficultyScreen.class, alex.client().screen);
        long start = System.nanoTime();
        host.click(alex, Difficulty.EASY.translationKey());
        ChessGame game = host.game(alex);
        assertInstanceOf(ChessGameScreen.class, alex.client().screen);
        // Easy games must pick a bot rating between 500 and 1000 inclusive, shown on the screen
        // with the difficulty name.
        assertTrue(game.botElo() >= 500 && game.botElo() <= 1000, "rating " + game.botElo());
        assertTrue(host.text(alex).contains(text("gui.chesscraft.game.level",
                Component.translatable(Difficulty.EASY.translationKey()), game.botElo())));

        // Colour 0 is white; a white player must move first before the bot has anything to answer.
        boolean white = game.colourOf(alex.getUUID()) == 0;
        if (white) {
            // Restarts the clock so the bot's thinking delay is timed from white's move.
            start = System.nanoTime();
            host.move(alex, "e2e4");
        }
        PlayBot.awaitTurn(host.server, game, alex);
        // The reply must take at least 700 ms.
        assertTrue(System.nanoTime() - start >= 700_000_000L, "the bot answered too soon");
        // As white, the history holds Alex's move and the bot's reply; as black, only the bot's
        // opening move.
        assertEquals(white ? 2 : 1, game.history().size());
        String botMove = game.history().get(game.history().size() - 1);
        // Some screen line must end with the bot's move in the history's notation.
        assertTrue(host.text(alex).stream().anyMatch(line -> line.endsWith(botMove)), host.text(alex).toString());
    }

    @Test
    void selectingAPieceMarksItsTargetsAndClickingOnePlaysIt() {
        ServerPlayer[] players = host.match(BOARD, OTHER);
        ServerPlayer white = players[0];
        PlayBot.clickSquare(white.client(), false, "e2");
        // e4 and d5 are both light squares. e4 is a target of e2 and must be marked; d5 is not a
        // target and must stay plain.
        assertNotEquals(LIGHT_SQUARE, pixel(white, "e4", 0));
        assertEquals(LIGHT_SQUARE, pixel(white, "d5", 0));

        PlayBot.clickSquare(white.client(), false, "e4");
        // Delivers the move payload so both players' screens and both boards are updated.
        host.server.runTasks();
        for (ServerPlayer player : players) {
            assertTrue(host.text(player).contains("1. e4"), host.text(player).toString());
        }
        // The bytes of the position after 1. e4 with black to move; both bound boards must hold
        // them.
        byte[] expected = new Position("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq - 0 1").toByteArray();
        assertArrayEquals(expected, host.board(BOARD).pieces());
        assertArrayEquals(expected, host.board(OTHER).pieces());
    }

    @Test
    void aPawnOnTheLastRankOpensThePromotionChooser() {
        ServerPlayer[] players = host.match(BOARD, OTHER);
        // Ends with a white pawn on b7 that can capture the rook on a8.
        host.play(players, "e2e4 d7d5 e4d5 c7c6 d5c6 g8f6 c6b7 b8d7");
        PlayBot.clickSquare(players[0].client(), false, "b7");
        PlayBot.clickSquare(players[0].client(), false, "a8");
        assertTrue(host.text(players[0]).contains(text("gui.chesscraft.game.promote")));
        PlayBot.clickPromotion(players[0].client(), 'n');
        host.server.runTasks();
        // Index 8 is the ninth ply, the promoting capture, recorded with the chosen knight.
        assertEquals("bxa8=N", host.game(players[0]).history().get(8));
    }

    @Test
    void movesThatMayNotBePlayedAreIgnoredAndAnIllegalOneResyncsTheSender() {
        ServerPlayer[] players = host.match(BOARD, OTHER);
        ServerPlayer watcher = host.join("Carol", BOARD);
        host.use(watcher, BOARD);
        ChessGame game = host.game(players[0]);
        // e2e4 sent by black (not to move) and by the watcher: e2 is index 12, e4 index 28.
        for (ServerPlayer sender : List.of(players[1], watcher)) {
            // A click off the screen makes this the client being acted for, the one that sends.
            sender.client().click(-1, -1);
            PacketDistributor.sendToServer(new PlayMovePayload(game.id(), 12, 28, 0));
            host.server.runTasks();
        }
        // Neither the out-of-turn move nor the watcher's move was applied.
        assertEquals(List.of(), game.history());

        // White asks for e2e5: the server answers with its state, which clears the selection.
        PlayBot.clickSquare(players[0].client(), false, "e2");
        // A selected e2 changes the colour of the square's corner, which is read 12 GUI units from
        // the centre, past the piece.
        assertNotEquals(LIGHT_SQUARE, pixel(players[0], "e2", -12));
        // 12 to 36 is e2 to e5, which is not a legal pawn move.
        PacketDistributor.sendToServer(new PlayMovePayload(game.id(), 12, 36, 0));
        host.server.runTasks();
        // The corner is plain again because the server's reply to the illegal move cleared the
        // selection.
        assertEquals(LIGHT_SQUARE, pixel(players[0], "e2", -12));
        assertEquals(List.of(), game.history());
    }

    @Test
    void aMoveWhileTheBotThinksIsIgnoredAndAResignationThenStopsItsMove() {
        ServerPlayer alex = host.join("Alex", BOARD);
        ChessGame game = playBot(alex, BOARD);
        boolean white = game.colourOf(alex.getUUID()) == 0;
        if (white) {
            host.move(alex, "e2e4");
        }
        // Right after white's move, or after the game starts with Alex as black, the bot is
        // thinking.
        assertTrue(game.isBotThinking());
        // Alex's reply to the bot's expected e5 arrives before the bot has moved.
        alex.client().click(-1, -1);
        // As white this is g1 to f3 (squares 6 and 21), sent while it is still the bot's turn.
        PacketDistributor.sendToServer(new PlayMovePayload(game.id(), white ? 6 : 52, white ? 21 : 45, 0));
        host.click(alex, "gui.chesscraft.game.resign");
        int plies = game.history().size();
        // Waits, with a limit of 10_000, until the bot stops thinking.
        assertTrue(host.server.runUntil(() -> !game.isBotThinking(), 10_000));
        // No ply was added, so neither Alex's early move nor the bot's pending move was applied
        // after the resignation.
        assertEquals(plies, game.history().size());
        // The side that resigned loses.
        assertEquals(white ? GameStatus.BLACK_WINS_RESIGNATION : GameStatus.WHITE_WINS_RESIGNATION, game.status());
    }

    @Test
    void checkmateEndsTheGameOnBothScreensWithOneChatLineEach() {
        ServerPlayer[] players = host.match(BOARD, OTHER);
        host.play(players, "f2f3 e7e5 g2g4 d8h4");
        for (ServerPlayer player : players) {
            assertTrue(host.text(player).contains(text(GameStatus.BLACK_WINS_CHECKMATE.translationKey())));
            // Exactly one chat line per player, even though both players see the end.
            assertEquals(List.of(result(GameStatus.BLACK_WINS_CHECKMATE)), host.chat(player));
        }
    }

    @Test
    void resigningEndsTheGameForTheOpponent() {
        ServerPlayer[] players = host.match(BOARD, OTHER);
        host.click(players[0], "gui.chesscraft.game.resign");
        for (ServerPlayer player : players) {
            List<String> screen = host.text(player);
            assertTrue(screen.contains(text(GameStatus.BLACK_WINS_RESIGNATION.translationKey())));
            // Once the game is over, the resign button is no longer drawn.
            assertFalse(screen.contains(text("gui.chesscraft.game.resign")));
            assertEquals(List.of(result(GameStatus.BLACK_WINS_RESIGNATION)), host.chat(player));
        }
    }

    @Test
    void closingAFinishedGameEndsItResetsItsBoardsAndClosesWatchers() {
        ServerPlayer[] players = host.match(BOARD, OTHER);
        ServerPlayer watcher = host.join("Carol", BOARD);
        host.use(watcher, BOARD);
        host.move(players[0], "e2e4");
        host.click(players[0], "gui.chesscraft.game.resign");
        // A board of the finished game is free for a new one before the game is closed.
        ChessGame next = playBot(host.join("Dave", OTHER), OTHER);
        ServerPlayer erin = host.join("Erin", OTHER);
        host.use(erin, OTHER);
        // Erin sees the new bot game on OTHER, not the finished one.
        assertInstanceOf(ChessGameScreen.class, erin.client().screen);
        host.click(players[0], "gui.chesscraft.game.close");

        assertNull(host.game(players[0]));
        assertNull(host.game(players[1]));
        assertNull(watcher.client().screen);
        assertNull(players[1].client().screen);
        // Closing restores the start position on BOARD and clears its game id, using 0 for no
        // game.
        assertArrayEquals(new Position().toByteArray(), host.board(BOARD).pieces());
        assertEquals(0, host.board(BOARD).gameId());
        // OTHER had already passed to the new game, so closing the old one leaves it alone.
        assertEquals(next.id(), host.board(OTHER).gameId());
    }

    @Test
    void twoPlayersSearchingAreMatchedAndCancelLeavesTheQueue() {
        ServerPlayer alice = host.join("Alice", BOARD);
        ServerPlayer bob = host.join("Bob", OTHER);
        host.use(alice, BOARD);
        host.click(alice, "gui.chesscraft.menu.two_players");
        assertInstanceOf(ChessWaitingScreen.class, alice.client().screen);
        // The count includes the searching player.
        assertTrue(host.text(alice).contains(text("gui.chesscraft.waiting.count", 1)));
        host.use(alice, OTHER);
        // Using another board while queued still shows the waiting screen rather than a menu.
        assertInstanceOf(ChessWaitingScreen.class, alice.client().screen);
        host.click(alice, "gui.chesscraft.waiting.cancel");
        // Cancelling closes the screen and removes Alice from the queue, so Bob is queued alone
        // next.
        assertNull(alice.client().screen);

        host.use(bob, OTHER);
        host.click(bob, "gui.chesscraft.menu.two_players");
        assertTrue(host.text(bob).contains(text("gui.chesscraft.waiting.count", 1)));
        host.use(alice, BOARD);
        host.click(alice, "gui.chesscraft.menu.two_players");

        // Alice's search finds Bob's entry, and both are put into one game bound to both their
        // boards.
        ChessGame game = host.game(alice);
        assertEquals(game, host.game(bob));
        assertInstanceOf(ChessGameScreen.class, alice.client().screen);
        assertInstanceOf(ChessGameScreen.class, bob.client().screen);
        assertEquals(game.id(), host.board(BOARD).gameId());
        assertEquals(game.id(), host.board(OTHER).gameId());
    }

    @Test
    void queueEntriesOfPlayersGoneOfflineOrBusyAreSkipped() {
        ServerPlayer gone = host.join("Gone", BOARD);
        host.use(gone, BOARD);
        host.click(gone, "gui.chesscraft.menu.two_players");
        // Leaves a queue entry for a player who is no longer online.
        host.server.logout(gone);
        // Busy queues, then starts a bot game from a menu opened before: still queued, but playing.
        ServerPlayer busy = host.join("Busy", OTHER);
        host.use(busy, OTHER);
        host.click(busy, "gui.chesscraft.menu.two_players");
        // Sent from Busy's client, the last one clicked for; the menu payload starts a bot game
        // although Busy is still queued.
        PacketDistributor.sendToServer(new BoardActionPayload(OTHER, BoardActionPayload.ACTION_PLAY_BOT, 0));
        host.server.runTasks();
        assertNotNull(host.game(busy));

        ServerPlayer carol = host.join("Carol", THIRD);
        host.use(carol, THIRD);
        host.click(carol, "gui.chesscraft.menu.two_players");
        // Both earlier entries are skipped, so Carol is not matched and she waits alone.
        assertNull(host.game(carol));
        assertTrue(host.text(carol).contains(text("gui.chesscraft.waiting.count", 1)));
    }

    @Test
    void aWatcherSeesTheGameWithoutResign() {
        ServerPlayer[] players = host.match(BOARD, OTHER);
        ServerPlayer watcher = host.join("Carol", BOARD);
        host.use(watcher, BOARD);
        List<String> screen = host.text(watcher);
        // A watcher sees whose turn it is, updated after each move.
        assertTrue(screen.contains(text("gui.chesscraft.game.white_to_move")));
        assertFalse(screen.contains(text("gui.chesscraft.game.resign")));
        host.move(players[0], "d2d4");
        assertTrue(host.text(watcher).contains(text("gui.chesscraft.game.black_to_move")));
    }

    @Test
    void usingAnotherBoardWhilePlayingShowsTheGameThereToo() {
        ServerPlayer alex = host.join("Alex", BOARD);
        // A second board for Alex that no game uses yet.
        alex.placeBlock(ModItems.CHESS_BOARD.get(), OTHER);
        ChessGame game = playBot(alex, BOARD);
        host.use(alex, OTHER);
        // Using OTHER during the game binds it too, and it receives the game's id and current
        // pieces.
        assertEquals(Set.of(BOARD, OTHER), Set.copyOf(game.boards().stream().map(BoardLocation::pos).toList()));
        assertEquals(game.id(), host.board(OTHER).gameId());
        assertArrayEquals(game.position().toByteArray(), host.board(OTHER).pieces());

        // A board showing another running game is left to that game.
        ServerPlayer[] players = host.match(THIRD, new BlockPos(30, 64, 0));
        host.use(alex, THIRD);
        // THIRD keeps its own game, Alex's game stays at two boards, and Alex still sees a game
        // screen.
        assertEquals(host.game(players[0]).id(), host.board(THIRD).gameId());
        assertEquals(2, game.boards().size());
        assertInstanceOf(ChessGameScreen.class, alex.client().screen);
    }

    @Test
    void loggingOutAbortsAGameAgainstAPlayerButKeepsABotGame() {
        ServerPlayer[] players = host.match(BOARD, OTHER);
        ServerPlayer solo = host.join("Solo", THIRD);
        ChessGame botGame = playBot(solo, THIRD);

        host.server.logout(players[0]);
        host.server.logout(solo);
        host.server.runTasks();
        // Logging out aborts the game against a player: the opponent gets one aborted line, the
        // screen closes and the board is freed.
        assertNull(host.game(players[1]));
        assertEquals(List.of(result(GameStatus.ABORTED)), host.chat(players[1]));
        assertNull(players[1].client().screen);
        assertEquals(0, host.board(OTHER).gameId());
        // The bot game survives its only player logging out.
        assertEquals(botGame, host.game(solo));
    }

    @Test
    void breakingTheLastBoardOfAGameAbortsIt() {
        ServerPlayer[] players = host.match(BOARD, OTHER);
        host.server.overworld().destroyBlock(BOARD, false);
        // The game survives while one of its boards remains.
        assertNotNull(host.game(players[0]));
        host.server.overworld().destroyBlock(OTHER, false);
        host.server.runTasks();
        assertNull(host.game(players[0]));
        assertEquals(List.of(result(GameStatus.ABORTED)), host.chat(players[0]));
    }

    @Test
    void stoppingTheServerClearsGamesAndStopsTheBot() {
        ServerPlayer alex = host.join("Alex", BOARD);
        ChessGame game = playBot(alex, BOARD);
        // If the bot is not thinking yet, Alex is white and must move to start it.
        if (!game.isBotThinking()) {
            host.move(alex, "e2e4");
        }
        host.server.stop();
        assertNull(host.game(alex));
        // No live thread with the bot's name may remain after the server stops.
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("ChessCraft Bot") && thread.isAlive()));
    }

    @Test
    void aBoardIsSavedLoadedAndSyncedWithItsPiecesAndGame() {
        ServerPlayer[] players = host.match(BOARD, OTHER);
        host.move(players[0], "e2e4");
        ChessBoardBlockEntity board = host.board(BOARD);
        // Saves with full metadata and loads a new block entity from that data.
        ChessBoardBlockEntity loaded = (ChessBoardBlockEntity) BlockEntity.loadStatic(BOARD, board.getBlockState(),
                board.saveWithFullMetadata(host.server.overworld().registryAccess()),
                host.server.overworld().registryAccess());
        // The copy on the other player's client, kept up to date by syncing.
        ChessBoardBlockEntity synced = (ChessBoardBlockEntity) players[1].client().level.getBlockEntity(BOARD);
        for (ChessBoardBlockEntity copy : List.of(loaded, synced)) {
            assertArrayEquals(board.pieces(), copy.pieces());
            assertEquals(board.gameId(), copy.gameId());
        }
        // A non-zero id shows that the comparisons above covered a bound game.
        assertNotEquals(0, board.gameId());
    }
}
