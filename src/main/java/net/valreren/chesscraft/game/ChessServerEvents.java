/*
 * Passes two server events to the ChessGameManager singleton: a player logging out, which drops
 * them from the queue and may end their game, and the server stopping, which shuts the bot
 * executor and clears all games and the queue.
 */
package net.valreren.chesscraft.game;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Forwards game-relevant server/connection events to {@link ChessGameManager}.
 */
@EventBusSubscriber(modid = "chesscraft")
public final class ChessServerEvents {

    private ChessServerEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The manager works with ServerPlayer, so other entity types are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            ChessGameManager.get().handlePlayerLogout(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ChessGameManager.get().handleServerStopping();
    }
}
