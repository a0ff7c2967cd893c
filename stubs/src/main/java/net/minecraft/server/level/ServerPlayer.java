// Stand-in for Minecraft's ServerPlayer: a logged-in player on the server, with the client it plays from.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final List<Component> chat = new ArrayList<>();
    private Minecraft client;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message) {
        chat.add(message);
    }

    /** The chat lines this player has been sent, oldest first. */
    public List<Component> chatLines() {
        return chat;
    }

    public Minecraft client() {
        return client;
    }

    public void setClient(Minecraft client) {
        this.client = client;
    }

    /** Places the item's block at pos, as a right click on the face below it does. */
    public InteractionResult placeBlock(BlockItem item, BlockPos pos) {
        return item.place(new BlockPlaceContext(this, pos));
    }

    /** Uses the block at pos with an empty hand. */
    public InteractionResult useBlock(BlockPos pos) {
        return serverLevel().getBlockState(pos).useWithoutItem(serverLevel(), this, new BlockHitResult(pos));
    }
}
