package net.valreren.chesscraft.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.valreren.chesscraft.block.ChessBoardBlock;

public final class ModBlocks {

    private ModBlocks() {}

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "chesscraft");

    /** noOcclusion because the board is thinner than a block, so its neighbours' faces must still be drawn. */
    public static final DeferredHolder<Block, ChessBoardBlock> CHESS_BOARD =
            BLOCKS.register("chess_board",
                    () -> new ChessBoardBlock(BlockBehaviour.Properties.of().strength(1.0f).noOcclusion()));
}
