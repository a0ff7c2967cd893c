// Stand-in for Minecraft's ClientGamePacketListener: the client side of the packets the stand-in sends.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
}
