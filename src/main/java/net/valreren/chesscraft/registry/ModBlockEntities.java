/*
 * Queues one block-entity type, chesscraft:chess_board, in a deferred register; its instances come
 * from ChessBoardBlockEntity::new, and it is tied to the ModBlocks chess board block.
 */
package net.valreren.chesscraft.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.valreren.chesscraft.block.ChessBoardBlockEntity;

public final class ModBlockEntities {

    private ModBlockEntities() {}

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "chesscraft");

    public static final Supplier<BlockEntityType<ChessBoardBlockEntity>> CHESS_BOARD =
            BLOCK_ENTITIES.register("chess_board",
                    () -> BlockEntityType.Builder.of(
                            ChessBoardBlockEntity::new,
                            ModBlocks.CHESS_BOARD.get()
                    ).build(null));
}
