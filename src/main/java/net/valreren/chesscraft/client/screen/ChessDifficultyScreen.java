/*
 * Offers one button per Difficulty constant for the board at boardPos. Each button sends a
 * play-bot action carrying that level's ordinal, and Back returns to a new board menu for the same
 * position. render writes each level's Elo range under its button. init and render use the same
 * index-based row step, so the buttons and labels stay paired only while both keep it.
 */
package net.valreren.chesscraft.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.valreren.chesscraft.client.ChessColors;
import net.valreren.chesscraft.game.Difficulty;
import net.valreren.chesscraft.network.BoardActionPayload;

/** Picks a bot strength for a game against the bot. */
public class ChessDifficultyScreen extends ChessPanelScreen {

    private static final int WIDTH = 230;
    private static final int HEIGHT = 176;

    private final BlockPos boardPos;

    public ChessDifficultyScreen(BlockPos boardPos) {
        super(Component.translatable("gui.chesscraft.difficulty.title"));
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
        int buttonWidth = WIDTH - 40;
        int x = panelLeft + 20;

        // Levels are stacked in enum order, 38 pixels apart from panelTop + 30; for example i = 2
        // sits at +106. A row at i = 3 would start at +144 and run into the Back button at +148 in
        // this fixed 176-pixel panel.
        Difficulty[] levels = Difficulty.values();
        for (int i = 0; i < levels.length; i++) {
            Difficulty difficulty = levels[i];
            // The payload carries difficulty.ordinal(), so the number sent depends on the order in
            // which the constants are declared.
            addRenderableWidget(Button.builder(Component.translatable(difficulty.translationKey()),
                            button -> PacketDistributor.sendToServer(
                                    new BoardActionPayload(boardPos, BoardActionPayload.ACTION_PLAY_BOT,
                                            difficulty.ordinal())))
                    .bounds(x, panelTop + 30 + i * 38, buttonWidth, 20).build());
        }
        // Back builds a fresh menu screen rather than returning to a stored one; only boardPos
        // carries over.
        addRenderableWidget(Button.builder(Component.translatable("gui.chesscraft.back"),
                        button -> minecraft.setScreen(new ChessBoardMenuScreen(boardPos)))
                .bounds(x, panelTop + HEIGHT - 28, buttonWidth, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Each range label sits at +53 + i * 38, which is 23 below its button's top and so 3
        // pixels under the 20-pixel button. It uses the same 38-pixel step as init.
        Difficulty[] levels = Difficulty.values();
        for (int i = 0; i < levels.length; i++) {
            graphics.drawCenteredString(font,
                    Component.translatable("gui.chesscraft.difficulty.range",
                            levels[i].minElo(), levels[i].maxElo()),
                    width / 2, panelTop + 53 + i * 38, ChessColors.TEXT_DIM);
        }
    }
}
