/*
 * A small panel for a board at boardPos that offers a game against the bot or against another
 * player. The one-player button sends nothing itself and only opens the difficulty screen for the
 * same board. The two-player button sends a join-queue action straight to the server, and Cancel
 * closes the screen. render draws one short description over each of the two choices.
 */
package net.valreren.chesscraft.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.valreren.chesscraft.client.ChessColors;
import net.valreren.chesscraft.network.BoardActionPayload;

/** First interaction with a board: choose a bot or a friend. */
public class ChessBoardMenuScreen extends ChessPanelScreen {

    private static final int WIDTH = 210;
    private static final int HEIGHT = 140;

    /**
     * The board block this menu acts on. It goes into the join-queue payload and is handed on to
     * the difficulty screen, so both paths address the same board.
     */
    private final BlockPos boardPos;

    public ChessBoardMenuScreen(BlockPos boardPos) {
        super(Component.translatable("gui.chesscraft.menu.title"));
        this.boardPos = boardPos;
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
        // Buttons leave a 20-pixel margin on each side of the panel, so with WIDTH 210 each is 170
        // wide and starts at panelLeft + 20. super.init() runs first, before panelLeft and
        // panelTop are read.
        int buttonWidth = WIDTH - 40;
        int x = panelLeft + 20;

        // The rows pair up with the text in render: a description at +26 above this button at +38,
        // and a description at +68 above the two-player button at +80.
        addRenderableWidget(Button.builder(Component.translatable("gui.chesscraft.menu.one_player"),
                        button -> minecraft.setScreen(new ChessDifficultyScreen(boardPos)))
                .bounds(x, panelTop + 38, buttonWidth, 20).build());
        // The difficulty argument is 0 here; the action code, not the argument, tells this
        // request apart from the difficulty screen's.
        addRenderableWidget(Button.builder(Component.translatable("gui.chesscraft.menu.two_players"),
                        button -> PacketDistributor.sendToServer(
                                new BoardActionPayload(boardPos, BoardActionPayload.ACTION_JOIN_QUEUE, 0)))
                .bounds(x, panelTop + 80, buttonWidth, 20).build());
        // Cancel sits 28 pixels above the panel bottom (140 - 28 = 112), so the 20-pixel button
        // ends 8 pixels inside the edge.
        addRenderableWidget(Button.builder(Component.translatable("gui.chesscraft.cancel"),
                        button -> onClose())
                .bounds(x, panelTop + HEIGHT - 28, buttonWidth, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The descriptions are drawn after super.render, so they land on top of whatever it
        // paints. They are centred on the screen's middle, width / 2, which lines up with the
        // centred buttons only if the panel is centred too.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, Component.translatable("gui.chesscraft.menu.one_player.desc"),
                width / 2, panelTop + 26, ChessColors.TEXT_DIM);
        graphics.drawCenteredString(font, Component.translatable("gui.chesscraft.menu.two_players.desc"),
                width / 2, panelTop + 68, ChessColors.TEXT_DIM);
    }
}
