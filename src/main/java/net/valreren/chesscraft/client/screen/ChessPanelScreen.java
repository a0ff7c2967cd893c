package net.valreren.chesscraft.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.valreren.chesscraft.client.ChessColors;

/**
 * Barebones themed panel for ChessCraft screens: a framed panel with a centred title over the
 * translucent game background.
 */
public abstract class ChessPanelScreen extends Screen {

    /**
     * Set by init() and read by renderBackground() and by subclasses to position their widgets and
     * text; invalid before the first init().
     */
    protected int panelLeft;
    protected int panelTop;

    protected ChessPanelScreen(Component title) {
        super(title);
    }

    protected abstract int panelWidth();

    protected abstract int panelHeight();

    @Override
    protected void init() {
        // Re-centred on every init(), so a window resize keeps the panel centred. For example, a
        // width of 480 with a 230-wide panel gives panelLeft 125.
        panelLeft = (width - panelWidth()) / 2;
        panelTop = (height - panelHeight()) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the screen, so matchmaking and moves are not held up.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
        drawPanel(graphics, panelLeft, panelTop, panelWidth(), panelHeight());
        graphics.drawCenteredString(font, title, width / 2, panelTop + 8, ChessColors.TEXT_ACCENT);
    }

    /**
     * Draws the shared dark frame, border and inner highlight used by every ChessCraft panel.
     */
    protected void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        // The border fill is one pixel larger on each side than the body fill drawn over it, which
        // leaves a one-pixel frame.
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, ChessColors.PANEL_BORDER);
        graphics.fill(x, y, x + w, y + h, ChessColors.PANEL);
        graphics.renderOutline(x + 2, y + 2, w - 4, h - 4, ChessColors.PANEL_INNER);
    }
}
