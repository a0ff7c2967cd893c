/*
 * Queues one creative tab, chesscraft:main, whose title is a translation key and whose icon and
 * single listed entry are the chess board item.
 */
package net.valreren.chesscraft.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    private ModCreativeTabs() {}

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "chesscraft");

    public static final Supplier<CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.chesscraft.main"))
                    .icon(() -> new ItemStack(ModItems.CHESS_BOARD.get()))
                    .displayItems((params, output) -> {
                        output.accept(ModItems.CHESS_BOARD.get());
                    })
                    .build()
    );
}
