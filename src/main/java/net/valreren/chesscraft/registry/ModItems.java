/*
 * Queues the chess board's block item as chesscraft:chess_board; registerSimpleBlockItem builds a
 * BlockItem with default properties from the ModBlocks holder, under the block's id.
 */
package net.valreren.chesscraft.registry;

import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    private ModItems() {}

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("chesscraft");

    public static final DeferredItem<BlockItem> CHESS_BOARD =
            ITEMS.registerSimpleBlockItem("chess_board", ModBlocks.CHESS_BOARD);
}
