/*
 * Turns chess packets into changes to the current Minecraft screen. Queue status either updates an
 * open waiting screen in place or opens a new one, and leaving the queue closes only a waiting
 * screen. Game state goes to an open game screen with the same game id, and otherwise a new game
 * screen replaces whatever is open.
 */
package net.valreren.chesscraft.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.valreren.chesscraft.client.screen.ChessBoardMenuScreen;
import net.valreren.chesscraft.client.screen.ChessGameScreen;
import net.valreren.chesscraft.client.screen.ChessWaitingScreen;
import net.valreren.chesscraft.network.GameStatePayload;
import net.valreren.chesscraft.network.QueueStatusPayload;

/** Client-side packet handling. */
public final class ClientChessHooks {

    private ClientChessHooks() {}

    public static void openBoardMenu(BlockPos boardPos) {
        Minecraft.getInstance().setScreen(new ChessBoardMenuScreen(boardPos));
    }

    public static void updateQueue(QueueStatusPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (payload.queued()) {
            if (mc.screen instanceof ChessWaitingScreen waiting) {
                waiting.setWaitingCount(payload.waiting());
            } else {
                mc.setScreen(new ChessWaitingScreen(payload.waiting()));
            }
        } else if (mc.screen instanceof ChessWaitingScreen) {
            mc.setScreen(null);
        }
    }

    public static void acceptGameState(GameStatePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // A state with a different game id replaces the open game screen rather than updating it.
        if (mc.screen instanceof ChessGameScreen screen && screen.gameId() == payload.gameId()) {
            screen.accept(payload);
        } else {
            mc.setScreen(new ChessGameScreen(payload));
        }
    }

    public static void closeGame(int gameId) {
        Minecraft mc = Minecraft.getInstance();
        // Closing checks the game id, so a close message for an older game leaves a newer game's
        // screen open.
        if (mc.screen instanceof ChessGameScreen screen && screen.gameId() == gameId) {
            mc.setScreen(null);
        }
    }
}
