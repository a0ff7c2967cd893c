/*
 * Shows a game from the server's GameStatePayload and turns clicks into move requests. applyState
 * keeps the payload, rebuilds the Position from its FEN and fills legalMoves, so those three
 * always describe the same position. accept does the same for later updates and also drops any
 * selection or pending promotion. Clicks map pixels to square indices 0..63, mirrored when the
 * viewer plays black. A click first selects one of the viewer's own pieces, and a second click on
 * a legal target sends a PlayMovePayload. A promotion waits in a chooser strip until a piece type
 * is picked. renderBackground paints the board, coordinates and side panel, render overlays the
 * chooser, and closing a finished game sends a dismiss command.
 */
package net.valreren.chesscraft.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import net.valreren.chesscraft.chess.Chess;
import net.valreren.chesscraft.chess.Move;
import net.valreren.chesscraft.chess.MoveList;
import net.valreren.chesscraft.chess.Position;
import net.valreren.chesscraft.client.ChessColors;
import net.valreren.chesscraft.client.ChessTextures;
import net.valreren.chesscraft.game.ChessGame;
import net.valreren.chesscraft.game.Difficulty;
import net.valreren.chesscraft.game.GameStatus;
import net.valreren.chesscraft.network.GameCommandPayload;
import net.valreren.chesscraft.network.GameStatePayload;
import net.valreren.chesscraft.network.PlayMovePayload;

/**
 * The board itself. It rebuilds the position from the server's FEN on every update and generates the legal moves
 * locally, so selection, move hints and check display need no round-trip.
 */
public class ChessGameScreen extends ChessPanelScreen {

    /**
     * The board is 8 * 26 = 208 pixels. The layout adds 20 margin + 208 board + 12 gap + 142 side
     * column = 382, which leaves 10 pixels spare inside WIDTH 392.
     */
    private static final int CELL = 26;
    private static final int BOARD = CELL * 8;
    private static final int SIDE_WIDTH = 142;
    private static final int WIDTH = 392;
    private static final int HEIGHT = 288;

    /**
     * 2 + 22 + 2 = 26, so a piece is centred in its cell.
     */
    private static final int PIECE_INSET = 2;
    private static final int PIECE_SIZE = 22;

    /** Piece types offered on promotion, in display order. */
    private static final int[] PROMOTION_CHOICES = {5, 4, 3, 2};

    private GameStatePayload state;
    private Position position;
    private final MoveList legalMoves = new MoveList();

    /**
     * These are set in init(); until then they are 0.
     */
    private int boardLeft;
    private int boardTop;
    private int sideLeft;

    /** Square index (0..63) of the selected piece, or -1. */
    private int selected = -1;
    /** A pending promotion move, held until the player picks a piece. */
    private int promotionFrom = -1;
    /**
     * promotionFrom >= 0 is what marks the chooser as open. The two fields are always set and
     * cleared together.
     */
    private int promotionTo = -1;

    /**
     * These stay null until init(), which is why updateButtons checks resignButton first.
     */
    private Button resignButton;
    private Button closeButton;

    public ChessGameScreen(GameStatePayload state) {
        super(Component.translatable("gui.chesscraft.game.title"));
        // The constructor calls applyState rather than accept, because the widgets do not exist
        // yet; init() later calls updateButtons itself.
        applyState(state);
    }

    /** The game this screen is showing. */
    public int gameId() {
        return state.gameId();
    }

    /** Applies a state update from the server and clears any pending selection or promotion. */
    public void accept(GameStatePayload payload) {
        applyState(payload);
        // The old selection and promotion may name squares that mean something else in the new
        // position, so they are dropped.
        selected = -1;
        promotionFrom = -1;
        promotionTo = -1;
        updateButtons();
    }

    private void applyState(GameStatePayload payload) {
        this.state = payload;
        // Rebuild from the FEN rather than from SAN: the FEN is the server's truth, so the two can never drift.
        this.position = new Position(payload.fen());
        // Selection targets, hints and the check on each click all come from this list; the server
        // is sent only from, to and promotion.
        position.generateLegalMoves(legalMoves);
    }

    @Override
    protected int panelWidth() {
        return WIDTH;
    }

    @Override
    protected int panelHeight() {
        return HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        // The board starts 20 pixels in and 34 down from the panel corner. The side column starts
        // 12 pixels past the board, at panelLeft + 240.
        boardLeft = panelLeft + 20;
        boardTop = panelTop + 34;
        sideLeft = boardLeft + BOARD + 12;

        // Resign sits at panelTop + 234 and Close at + 258, both filling the 142-pixel side
        // column.
        resignButton = addRenderableWidget(Button.builder(Component.translatable("gui.chesscraft.game.resign"),
                        button -> PacketDistributor.sendToServer(
                                new GameCommandPayload(gameId(), GameCommandPayload.COMMAND_RESIGN)))
                .bounds(sideLeft, panelTop + HEIGHT - 54, SIDE_WIDTH, 20).build());
        closeButton = addRenderableWidget(Button.builder(Component.translatable("gui.chesscraft.game.close"),
                        button -> onClose())
                .bounds(sideLeft, panelTop + HEIGHT - 30, SIDE_WIDTH, 20).build());

        updateButtons();
    }

    private void updateButtons() {
        if (resignButton == null) {
            return; // init() has not created the widgets yet
        }
        // viewerColour 0 is white and 1 is black. A SPECTATOR has no seat and never gets a Resign
        // button.
        boolean playing = state.viewerColour() != ChessGame.SPECTATOR
                && GameStatus.byId(state.status()) == GameStatus.IN_PROGRESS;
        // Resign is both hidden and disabled, so an invisible button cannot be clicked.
        resignButton.visible = playing;
        resignButton.active = playing;
    }

    @Override
    public void onClose() {
        // Tell the server the viewer is done with a finished game.
        if (GameStatus.byId(state.status()).isFinished()) {
            PacketDistributor.sendToServer(new GameCommandPayload(gameId(), GameCommandPayload.COMMAND_DISMISS));
        }
        super.onClose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. While the chooser is open, every left click goes
        // to it and is consumed. A click on the board is also consumed, and anything else falls
        // through to the widgets.
        if (button == 0) {
            if (promotionFrom >= 0) {
                return handlePromotionClick(mouseX, mouseY);
            }
            int square = squareAt(mouseX, mouseY);
            if (square >= 0) {
                handleSquareClick(square);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    // --- input ------------------------------------------------------------------------------------------------

    private boolean isMyTurn() {
        // All four must hold, so a pending bot reply blocks input even when the side to move is
        // the viewer's.
        return GameStatus.byId(state.status()) == GameStatus.IN_PROGRESS
                && state.viewerColour() != ChessGame.SPECTATOR
                && position.side == state.viewerColour()
                && !state.botThinking();
    }

    private boolean isFlipped() {
        // Black looks down the board from the far edge, exactly like a real table.
        return state.viewerColour() == 1;
    }

    /** The square (0..63) under a screen position, or -1 if the cursor is off the board. */
    private int squareAt(double mouseX, double mouseY) {
        // Math.floor keeps positions left of or above the board negative. For mouseX = boardLeft -
        // 5, the value is -0.19, which floors to -1 and is rejected, whereas a plain cast would
        // give 0.
        int col = (int) Math.floor((mouseX - boardLeft) / CELL);
        int row = (int) Math.floor((mouseY - boardTop) / CELL);
        if (col < 0 || col > 7 || row < 0 || row > 7) {
            return -1;
        }
        // Unflipped, screen row 0 is rank 7, so col 4, row 7 gives file 4, rank 0, index 4.
        // Flipped, col 0 is file 7 and row 0 is rank 0.
        int file = isFlipped() ? 7 - col : col;
        int rank = isFlipped() ? row : 7 - row;
        return rank * 8 + file;
    }

    private void handleSquareClick(int square) {
        // When it is not the viewer's turn, clicks change nothing, not even the selection.
        if (!isMyTurn()) {
            return;
        }
        // Clicking the selected square again skips this branch and re-selects it below, so the
        // piece stays selected.
        if (selected >= 0 && selected != square) {
            // findMove with promotion 0 matches any promotion piece, so a promotion is diverted to
            // the chooser here and is sent only with the type the player picks.
            if (hasPromotion(selected, square)) {
                promotionFrom = selected;
                promotionTo = square;
                selected = -1;
                return;
            }
            int move = findMove(selected, square, 0);
            if (move != Move.NONE) {
                sendMove(selected, square, 0);
                return;
            }
        }
        // Reached when nothing is selected or the click is not a legal move. An own piece becomes
        // the new selection, and an empty or enemy square clears it.
        int piece = position.board[Chess.fromIndex(square)];
        selected = (piece != 0 && Chess.color(piece) == state.viewerColour()) ? square : -1;
    }

    private void sendMove(int from, int to, int promotion) {
        // This sends 0..63 indices with promotion 0 for ordinary moves. The board here does not
        // change until the server's next state arrives through accept.
        PacketDistributor.sendToServer(new PlayMovePayload(gameId(), from, to, promotion));
        selected = -1;
        promotionFrom = -1;
        promotionTo = -1;
    }

    /** The legal move between two indexed squares, or 0 if there is none. */
    private int findMove(int fromIdx, int toIdx, int promotion) {
        int from = Chess.fromIndex(fromIdx);
        int to = Chess.fromIndex(toIdx);
        for (int i = 0; i < legalMoves.size; i++) {
            int move = legalMoves.moves[i];
            // A promotion of 0 acts as a wildcard and returns the first matching move in list
            // order.
            if (Move.from(move) == from && Move.to(move) == to
                    && (promotion == 0 || Move.promotion(move) == promotion)) {
                return move;
            }
        }
        return Move.NONE;
    }

    private boolean hasPromotion(int fromIdx, int toIdx) {
        int move = findMove(fromIdx, toIdx, 0);
        // Every promotion variant shares the same from and to squares, so checking the first match
        // is enough.
        return move != Move.NONE && Move.isPromotion(move);
    }

    private boolean isTargetOf(int square) {
        // drawBoard calls this for all 64 squares each frame, and each call scans legalMoves
        // whenever a piece is selected.
        return selected >= 0 && findMove(selected, square, 0) != Move.NONE;
    }

    private boolean handlePromotionClick(double mouseX, double mouseY) {
        // This geometry must match drawPromotionChooser: 4 * 26 = 104 wide, starting at boardLeft
        // + 52 and boardTop + 91. The strict < bound keeps index within 0..3.
        int stripWidth = PROMOTION_CHOICES.length * CELL;
        int x = boardLeft + (BOARD - stripWidth) / 2;
        int y = boardTop + (BOARD - CELL) / 2;
        if (mouseY >= y && mouseY < y + CELL && mouseX >= x && mouseX < x + stripWidth) {
            int index = (int) ((mouseX - x) / CELL);
            sendMove(promotionFrom, promotionTo, PROMOTION_CHOICES[index]);
        } else {
            // A click outside the strip cancels the promotion. The selection was already cleared
            // when the chooser opened, so the player starts over. Both branches return true, so
            // the click never reaches the widgets.
            promotionFrom = -1;
            promotionTo = -1;
        }
        return true;
    }

    // --- rendering --------------------------------------------------------------------------------------------

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Board, labels and side panel are drawn in the background pass, so the buttons render
        // above them.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        drawBoard(graphics);
        drawCoordinates(graphics);
        drawSidePanel(graphics);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The chooser is drawn after super.render, so it covers both the board and the widgets.
        if (promotionFrom >= 0) {
            drawPromotionChooser(graphics);
        }
    }

    private void drawBoard(GuiGraphics graphics) {
        graphics.fill(boardLeft - 2, boardTop - 2, boardLeft + BOARD + 2, boardTop + BOARD + 2,
                ChessColors.PANEL_BORDER);
        // Computed once per frame, outside the 64-square loop.
        int checkedKing = kingInCheckSquare();

        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                int file = isFlipped() ? 7 - col : col;
                int rank = isFlipped() ? row : 7 - row;
                int index = rank * 8 + file;
                int x = boardLeft + col * CELL;
                int y = boardTop + row * CELL;

                // For a1 (file 0, rank 0) the sum is even, so it is dark; h1 (7, 0) is odd, so it
                // is light.
                boolean light = ((file + rank) % 2) != 0;
                graphics.fill(x, y, x + CELL, y + CELL, light ? ChessColors.LIGHT_SQUARE : ChessColors.DARK_SQUARE);

                // The overlays stack in this order: last move, then check, then selection, each
                // fill painted over the previous one.
                if (index == state.lastFrom() || index == state.lastTo()) {
                    graphics.fill(x, y, x + CELL, y + CELL, ChessColors.LAST_MOVE);
                }
                if (index == checkedKing) {
                    graphics.fill(x, y, x + CELL, y + CELL, ChessColors.CHECK);
                }
                if (index == selected) {
                    graphics.fill(x, y, x + CELL, y + CELL, ChessColors.SELECTED);
                }

                // position.board is indexed by Chess.fromIndex(index), not by the 0..63 index
                // itself.
                int piece = position.board[Chess.fromIndex(index)];
                if (piece != 0) {
                    ResourceLocation texture = ChessTextures.of(piece);
                    // The 16x16 texture is scaled to 22 pixels.
                    graphics.blit(texture, x + PIECE_INSET, y + PIECE_INSET, PIECE_SIZE, PIECE_SIZE,
                            0, 0, 16, 16, 16, 16);
                }

                // An empty target gets a dot and an occupied one gets a two-pixel ring, so the
                // piece stays visible.
                if (isTargetOf(index)) {
                    if (piece == 0) {
                        drawDot(graphics, x + CELL / 2, y + CELL / 2);
                    } else {
                        // Capturable piece: ring the square instead of covering the piece.
                        graphics.renderOutline(x + 1, y + 1, CELL - 2, CELL - 2, 0xC0202020);
                        graphics.renderOutline(x + 2, y + 2, CELL - 4, CELL - 4, 0xC0202020);
                    }
                }
            }
        }
    }

    private void drawDot(GuiGraphics graphics, int cx, int cy) {
        // Two 8x4 bars and a 6x6 square overlap to make a rough 8-pixel disc.
        graphics.fill(cx - 4, cy - 2, cx + 4, cy + 2, ChessColors.TARGET);
        graphics.fill(cx - 2, cy - 4, cx + 2, cy + 4, ChessColors.TARGET);
        graphics.fill(cx - 3, cy - 3, cx + 3, cy + 3, ChessColors.TARGET);
    }

    /** The square of the side to move's king, when it is in check; otherwise -1. */
    private int kingInCheckSquare() {
        if (!position.isSideToMoveInCheck()) {
            return -1;
        }
        // A negative king square is reported as no check rather than passed to toIndex.
        int king = position.kingSquare[position.side];
        // Converted back to the 0..63 index that drawBoard compares against.
        return king < 0 ? -1 : Chess.toIndex(king);
    }

    private void drawCoordinates(GuiGraphics graphics) {
        for (int i = 0; i < 8; i++) {
            // This is the same mapping as squareAt: files run along the bottom, ranks down the
            // left. Flipped, the first column reads 'h' and the top row reads '1'.
            int file = isFlipped() ? 7 - i : i;
            int rank = isFlipped() ? i : 7 - i;
            String fileLabel = String.valueOf((char) ('a' + file));
            String rankLabel = String.valueOf((char) ('1' + rank));
            graphics.drawCenteredString(font, fileLabel, boardLeft + i * CELL + CELL / 2,
                    boardTop + BOARD + 4, ChessColors.TEXT_DIM);
            graphics.drawString(font, rankLabel, boardLeft - 12, boardTop + i * CELL + CELL / 2 - 4,
                    ChessColors.TEXT_DIM, false);
        }
    }

    private void drawSidePanel(GuiGraphics graphics) {
        int x = sideLeft;
        int y = panelTop + 26;

        // Black's seat is listed above white's.
        graphics.drawString(font, seatLabel(1), x, y, ChessColors.TEXT, false);
        y += 11;
        graphics.drawString(font, seatLabel(0), x, y, ChessColors.TEXT, false);
        y += 16;

        graphics.drawString(font, statusLine(), x, y, ChessColors.TEXT_ACCENT, false);
        y += 14;

        // A negative difficulty means there is no bot, so the level line is left out and the
        // separator moves up 14 pixels.
        if (state.difficulty() >= 0) {
            Difficulty difficulty = Difficulty.byId(state.difficulty());
            graphics.drawString(font,
                    Component.translatable("gui.chesscraft.game.level",
                            Component.translatable(difficulty.translationKey()), state.botElo()),
                    x, y, ChessColors.TEXT_DIM, false);
            y += 14;
        }

        // The move list runs from 6 pixels under this rule down to panelTop + 228, 6 pixels above
        // Resign.
        graphics.fill(x, y, x + SIDE_WIDTH, y + 1, ChessColors.PANEL_BORDER);
        y += 6;

        drawMoveList(graphics, x, y, panelTop + HEIGHT - 60);
    }

    /** The label for one seat: the player's name, or the bot with its rating when the name is empty. */
    private Component seatLabel(int colour) {
        String name = colour == 0 ? state.whiteName() : state.blackName();
        // An empty name stands for the bot, and either seat shows the same botElo.
        Component who = name.isEmpty()
                ? Component.translatable("gui.chesscraft.bot", state.botElo())
                : Component.literal(name);
        String key = colour == 0 ? "gui.chesscraft.game.white" : "gui.chesscraft.game.black";
        return Component.translatable(key, who);
    }

    private Component statusLine() {
        GameStatus status = GameStatus.byId(state.status());
        // Checked in order: finished, bot thinking, spectator, viewer's own turn, and otherwise
        // the opponent's turn.
        if (status.isFinished()) {
            return Component.translatable(status.translationKey());
        }
        if (state.botThinking()) {
            return Component.translatable("gui.chesscraft.game.thinking");
        }
        if (state.viewerColour() == ChessGame.SPECTATOR) {
            return Component.translatable(position.side == 0
                    ? "gui.chesscraft.game.white_to_move"
                    : "gui.chesscraft.game.black_to_move");
        }
        if (position.side == state.viewerColour()) {
            return Component.translatable(position.isSideToMoveInCheck()
                    ? "gui.chesscraft.game.your_turn_check"
                    : "gui.chesscraft.game.your_turn");
        }
        return Component.translatable("gui.chesscraft.game.their_turn");
    }

    /** The SAN move list, most recent at the bottom, scrolled to keep the latest move visible. */
    private void drawMoveList(GuiGraphics graphics, int x, int top, int bottom) {
        List<String> history = state.history();
        List<String> lines = new ArrayList<>();
        // History is paired into numbered lines, so ["e4", "e5", "Nf3"] becomes "1. e4  e5" and
        // "2. Nf3".
        for (int i = 0; i < history.size(); i += 2) {
            StringBuilder line = new StringBuilder();
            line.append(i / 2 + 1).append(". ").append(history.get(i));
            if (i + 1 < history.size()) {
                line.append("  ").append(history.get(i + 1));
            }
            lines.add(line.toString());
        }
        int rows = Math.max(0, (bottom - top) / 10);
        int first = Math.max(0, lines.size() - rows);
        int y = top;
        for (int i = first; i < lines.size(); i++) {
            graphics.drawString(font, lines.get(i), x, y, ChessColors.TEXT_DIM, false);
            y += 10;
        }
    }

    private void drawPromotionChooser(GuiGraphics graphics) {
        int stripWidth = PROMOTION_CHOICES.length * CELL;
        int x = boardLeft + (BOARD - stripWidth) / 2;
        int y = boardTop + (BOARD - CELL) / 2;

        // The whole board is dimmed before the strip is drawn, so the strip stands out.
        graphics.fill(boardLeft, boardTop, boardLeft + BOARD, boardTop + BOARD, 0xA0000000);
        // The panel reaches 15 pixels above the strip to hold the title drawn at y - 12.
        graphics.fill(x - 3, y - 15, x + stripWidth + 3, y + CELL + 3, ChessColors.PANEL);
        graphics.renderOutline(x - 3, y - 15, stripWidth + 6, CELL + 18, ChessColors.PANEL_BORDER);
        graphics.drawCenteredString(font, Component.translatable("gui.chesscraft.game.promote"),
                x + stripWidth / 2, y - 12, ChessColors.TEXT);

        for (int i = 0; i < PROMOTION_CHOICES.length; i++) {
            // The choices are shown in the viewer's colour, in the PROMOTION_CHOICES order that
            // handlePromotionClick indexes.
            int piece = Chess.piece(state.viewerColour(), PROMOTION_CHOICES[i]);
            graphics.blit(ChessTextures.of(piece), x + i * CELL + PIECE_INSET, y + PIECE_INSET,
                    PIECE_SIZE, PIECE_SIZE, 0, 0, 16, 16, 16, 16);
        }
    }
}
