/*
 * Shows the matchmaking wait panel with an animated searching line, the current queue size and a
 * cancel button. The queue size comes from the constructor and can be replaced through
 * setWaitingCount while the screen stays open. Each client tick advances a counter that drives the
 * dot animation. Cancelling tells the server to drop the player from the queue and closes the
 * screen.
 */
package net.valreren.chesscraft.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.valreren.chesscraft.client.ChessColors;
import net.valreren.chesscraft.network.BoardActionPayload;

/**
 * Shown while the player waits in the matchmaking queue for a PvP opponent.
 */
public class ChessWaitingScreen extends ChessPanelScreen {

    private static final int WIDTH = 230;
    private static final int HEIGHT = 116;

    private int waitingCount;
    private int ticks;

    public ChessWaitingScreen(int waitingCount) {
        super(Component.translatable("gui.chesscraft.waiting.title"));
        this.waitingCount = waitingCount;
    }

    public void setWaitingCount(int waitingCount) {
        this.waitingCount = waitingCount;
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
        // With a 160-wide button in the 230-wide panel, the 35 offset leaves 35 on each side, so
        // it is centred, 30 above the panel bottom.
        addRenderableWidget(Button.builder(Component.translatable("gui.chesscraft.waiting.cancel"), b -> {
                    // BlockPos.ZERO is enough here because the server handles the leave-queue
                    // action before it reads or reach-checks the position.
                    PacketDistributor.sendToServer(
                            new BoardActionPayload(BlockPos.ZERO, BoardActionPayload.ACTION_LEAVE_QUEUE, 0));
                    onClose();
                })
                .bounds(panelLeft + 35, panelTop + HEIGHT - 30, 160, 20)
                .build());
    }

    @Override
    public void tick() {
        ticks++;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing the panel, title and button first puts the text lines that follow on top of
        // them.
        super.render(graphics, mouseX, mouseY, partialTick);
        // (ticks / 10) % 3 cycles 0, 1, 2 every ten ticks, giving one to three dots; for example
        // 25 ticks gives 2 % 3 = 2, so three dots.
        String dots = ".".repeat(1 + (ticks / 10) % 3);
        graphics.drawCenteredString(font, Component.translatable("gui.chesscraft.waiting.searching").getString() + dots,
                width / 2, panelTop + 34, ChessColors.TEXT);
        graphics.drawCenteredString(font, Component.translatable("gui.chesscraft.waiting.count", waitingCount),
                width / 2, panelTop + 50, ChessColors.TEXT_DIM);
        graphics.drawCenteredString(font, Component.translatable("gui.chesscraft.waiting.hint"),
                width / 2, panelTop + 66, ChessColors.TEXT_DIM);
    }
}
