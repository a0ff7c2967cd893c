package net.valreren.chesscraft.game;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Identifies a physical board block: which dimension it lives in and its block position.
 */
public record BoardLocation(ResourceKey<Level> dimension, BlockPos pos) {
}
