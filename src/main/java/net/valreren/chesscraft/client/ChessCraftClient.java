/*
 * Registers ChessBoardRenderer for the chess board block entity type, on the client only. The
 * annotation subscribes the static method to events for the chesscraft mod id, so no code calls it
 * directly.
 */
package net.valreren.chesscraft.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.valreren.chesscraft.client.render.ChessBoardRenderer;
import net.valreren.chesscraft.registry.ModBlockEntities;

/** Client-only setup: registers block entity renderers. */
@EventBusSubscriber(modid = "chesscraft", value = Dist.CLIENT)
public final class ChessCraftClient {

    private ChessCraftClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference lets NeoForge build the renderer from the context it passes
        // in.
        event.registerBlockEntityRenderer(ModBlockEntities.CHESS_BOARD.get(), ChessBoardRenderer::new);
    }
}
