// Stand-in for Minecraft's BlockPlaceContext: who places a block, and where.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Takes the target position directly; Minecraft derives it from the hit face.
 */
public class BlockPlaceContext {
    private final Player player;
    private final BlockPos clickedPos;

    public BlockPlaceContext(Player player, BlockPos clickedPos) {
        this.player = player;
        this.clickedPos = clickedPos;
    }

    public Player getPlayer() {
        return player;
    }

    public Level getLevel() {
        return player.level();
    }

    public BlockPos getClickedPos() {
        return clickedPos;
    }

    public Direction getHorizontalDirection() {
        return player.getDirection();
    }
}
