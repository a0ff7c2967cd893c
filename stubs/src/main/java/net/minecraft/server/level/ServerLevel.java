// Stand-in for Minecraft's ServerLevel: the server's level, which sends block changes to its players' clients.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block changes go straight to every player in this level, with no view distance and no batching
 * until the tick as in Minecraft.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == this) {
                sendBlockTo(player, pos);
            }
        }
    }

    /** Sends the state at pos, and its block entity's update packet, to the player's client. */
    public void sendBlockTo(ServerPlayer player, BlockPos pos) {
        Minecraft client = player.client();
        if (client == null) {
            return;
        }
        BlockState state = getBlockState(pos);
        BlockEntity blockEntity = getBlockEntity(pos);
        Packet<ClientGamePacketListener> packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
        client.execute(() -> {
            client.level.setBlock(pos, state, 0);
            if (packet != null) {
                packet.handle(client.level);
            }
        });
    }
}
