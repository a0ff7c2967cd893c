/*
 * Registers three server-bound and four client-bound payload types under one protocol version and
 * routes each to its handler. Every handler defers its work with enqueueWork, so the work runs on
 * the main thread rather than the network thread. Server-side handlers pass the payload, together
 * with the sending player, to the shared game manager. Client-side handlers pass the payload, or a
 * single field of it, to the client hooks.
 */
package net.valreren.chesscraft.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.valreren.chesscraft.client.ClientChessHooks;
import net.valreren.chesscraft.game.ChessGameManager;

/**
 * All ChessCraft packets are registered here.
 *
 * Server-bound packets are handed to the game manager on the main thread; client-bound packets
 * are handed to the client hooks.
 */
@EventBusSubscriber(modid = "chesscraft")
public final class ChessNetwork {

    private ChessNetwork() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Version string for this whole channel set; both sides must register the same value to
        // connect, so it needs to change together with any codec's byte layout.
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToServer(BoardActionPayload.TYPE, BoardActionPayload.STREAM_CODEC, ChessNetwork::onBoardAction);
        registrar.playToServer(PlayMovePayload.TYPE, PlayMovePayload.STREAM_CODEC, ChessNetwork::onPlayMove);
        registrar.playToServer(GameCommandPayload.TYPE, GameCommandPayload.STREAM_CODEC, ChessNetwork::onGameCommand);

        registrar.playToClient(OpenBoardMenuPayload.TYPE, OpenBoardMenuPayload.STREAM_CODEC, ChessNetwork::onOpenBoardMenu);
        registrar.playToClient(QueueStatusPayload.TYPE, QueueStatusPayload.STREAM_CODEC, ChessNetwork::onQueueStatus);
        registrar.playToClient(GameStatePayload.TYPE, GameStatePayload.STREAM_CODEC, ChessNetwork::onGameState);
        registrar.playToClient(GameClosedPayload.TYPE, GameClosedPayload.STREAM_CODEC, ChessNetwork::onGameClosed);
    }

    private static void onBoardAction(BoardActionPayload payload, IPayloadContext context) {
        // Payloads arrive off the main thread; enqueueWork moves the manager call onto the main
        // thread, where game state can be changed.
        context.enqueueWork(() -> {
            // The pattern match drops the packet when the context holds no ServerPlayer, so the
            // manager only ever receives a non-null server-side player.
            if (context.player() instanceof ServerPlayer serverPlayer) {
                ChessGameManager.get().handleBoardAction(serverPlayer, payload);
            }
        });
    }

    private static void onPlayMove(PlayMovePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                ChessGameManager.get().handleMove(serverPlayer, payload);
            }
        });
    }

    private static void onGameCommand(GameCommandPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer serverPlayer) {
                ChessGameManager.get().handleCommand(serverPlayer, payload);
            }
        });
    }

    private static void onOpenBoardMenu(OpenBoardMenuPayload payload, IPayloadContext context) {
        // Only the position is handed on; the hook runs on the client's main thread, like the
        // other client-bound handlers below.
        context.enqueueWork(() -> ClientChessHooks.openBoardMenu(payload.pos()));
    }

    private static void onQueueStatus(QueueStatusPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientChessHooks.updateQueue(payload));
    }

    private static void onGameState(GameStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientChessHooks.acceptGameState(payload));
    }

    private static void onGameClosed(GameClosedPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientChessHooks.closeGame(payload.gameId()));
    }
}
