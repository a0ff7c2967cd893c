// Stand-in for Minecraft's ClientLevel: a client's copy of the level, kept by the server's updates.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Here the level itself handles block entity packets, which Minecraft's ClientPacketListener does
 * instead.
 */
public class ClientLevel extends Level implements ClientGamePacketListener {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = getBlockEntity(packet.getPos());
        if (blockEntity != null && blockEntity.getType() == packet.getType() && !packet.getTag().isEmpty()) {
            blockEntity.loadWithComponents(packet.getTag(), registryAccess());
        }
    }
}
