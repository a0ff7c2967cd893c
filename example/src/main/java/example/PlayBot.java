// Example: plays the computer through the stand-in host, as a player would.
//   mvn -B -q compile exec:java -Dexec.args="medium e2e4 g1f3"
// Loads the mod, places a board, logs a player in, uses the board, clicks One player and the
// difficulty, then plays each move by clicking its squares on the game screen and waits for the
// bot's reply. Prints the screen's text and saves it as target/chess-screen.png.

package example;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.valreren.chesscraft.game.ChessGame;
import net.valreren.chesscraft.game.ChessGameManager;
import net.valreren.chesscraft.game.Difficulty;
import net.valreren.chesscraft.registry.ModItems;

public final class PlayBot {
    private PlayBot() {}

    /** Where ChessGameScreen lays out its board in the host's 480 x 320 window: panel corner + (20, 34), 26 px squares. */
    private static final int BOARD_LEFT = (Minecraft.WIDTH - 392) / 2 + 20;
    private static final int BOARD_TOP = (Minecraft.HEIGHT - 288) / 2 + 34;
    private static final int CELL = 26;
    /** The promotion chooser's order: queen, rook, bishop, knight. */
    private static final String PROMOTIONS = "qrbn";

    public static void main(String[] args) throws Exception {
        Difficulty difficulty = Difficulty.valueOf(args.length > 0 ? args[0].toUpperCase(Locale.ROOT) : "MEDIUM");
        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer();
        BlockPos board = new BlockPos(0, 64, 0);
        // South of the board, looking north: the board's white edge faces this player.
        ServerPlayer player = server.login("Alex", new BlockPos(0, 64, 2));
        player.setYRot(180f);
        player.placeBlock(ModItems.CHESS_BOARD.get(), board);
        Minecraft client = player.client();

        ChessGame game = startGame(server, player, board, difficulty);
        System.out.println("Playing " + (game.colourOf(player.getUUID()) == 0 ? "white" : "black")
                + " against the computer at " + game.botElo());
        for (int i = 1; i < args.length && !game.status().isFinished(); i++) {
            playMove(client, game.colourOf(player.getUUID()) == 1, args[i]);
            awaitTurn(server, game, player);
        }

        GuiGraphics screen = client.renderScreen();
        for (String text : screen.texts()) {
            // Single letters and digits are the board's coordinates.
            if (text.length() > 1) {
                System.out.println(text);
            }
        }
        Path picture = Path.of("target", "chess-screen.png");
        picture.getParent().toFile().mkdirs();
        screen.save(picture);
        System.out.println("Saved " + picture.toAbsolutePath());
        server.stop();
    }

    /** Uses the board and picks One player and the difficulty; the side is drawn at random, so the moves given are played as white. */
    private static ChessGame startGame(MinecraftServer server, ServerPlayer player, BlockPos board, Difficulty difficulty) {
        Minecraft client = player.client();
        while (true) {
            player.useBlock(board);
            server.runTasks();
            clickButton(client, Component.translatable("gui.chesscraft.menu.one_player"));
            clickButton(client, Component.translatable(difficulty.translationKey()));
            server.runTasks();
            ChessGame game = ChessGameManager.get().gameOf(player.getUUID());
            if (game.colourOf(player.getUUID()) == 0) {
                return game;
            }
            // Dealt black: resign and close, as a player wanting white would, and ask again.
            awaitTurn(server, game, player);
            clickButton(client, Component.translatable("gui.chesscraft.game.resign"));
            server.runTasks();
            clickButton(client, Component.translatable("gui.chesscraft.game.close"));
            server.runTasks();
        }
    }

    /** Clicks the visible button labelled with the given text. */
    public static void clickButton(Minecraft client, Component label) {
        for (AbstractWidget widget : client.screen.children()) {
            if (widget.visible && widget.getMessage().getString().equals(label.getString())) {
                client.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
                return;
            }
        }
        throw new IllegalStateException("No button " + label.getString() + " on " + client.screen);
    }

    /** Clicks the two squares of a move such as e2e4, and the chooser's piece for a promotion such as e7e8q. */
    public static void playMove(Minecraft client, boolean flipped, String uci) {
        clickSquare(client, flipped, uci.substring(0, 2));
        clickSquare(client, flipped, uci.substring(2, 4));
        if (uci.length() > 4) {
            clickPromotion(client, uci.charAt(4));
        }
    }

    /** Clicks a piece (q, r, b or n) on the promotion chooser, a strip of four squares centred on the board. */
    public static void clickPromotion(Minecraft client, char piece) {
        client.click(BOARD_LEFT + (8 * CELL - 4 * CELL) / 2 + PROMOTIONS.indexOf(piece) * CELL + CELL / 2.0,
                BOARD_TOP + (8 * CELL - CELL) / 2 + CELL / 2.0);
    }

    public static void clickSquare(Minecraft client, boolean flipped, String square) {
        int[] centre = squareCentre(flipped, square);
        client.click(centre[0], centre[1]);
    }

    /** The GUI position of a square's centre, such as e4, as the player sees the board. */
    public static int[] squareCentre(boolean flipped, String square) {
        int file = square.charAt(0) - 'a';
        int rank = square.charAt(1) - '1';
        int col = flipped ? 7 - file : file;
        int row = flipped ? rank : 7 - rank;
        return new int[] {BOARD_LEFT + col * CELL + CELL / 2, BOARD_TOP + row * CELL + CELL / 2};
    }

    /** Runs the server and clients until the player may move again, or the game is over. */
    public static void awaitTurn(MinecraftServer server, ChessGame game, ServerPlayer player) {
        int colour = game.colourOf(player.getUUID());
        if (!server.runUntil(() -> game.status().isFinished()
                || (!game.isBotThinking() && game.position().side == colour), 60_000)) {
            throw new IllegalStateException("The computer did not reply in time");
        }
    }
}
