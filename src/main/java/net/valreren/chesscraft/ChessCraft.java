package net.valreren.chesscraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.valreren.chesscraft.registry.ModBlockEntities;
import net.valreren.chesscraft.registry.ModBlocks;
import net.valreren.chesscraft.registry.ModCreativeTabs;
import net.valreren.chesscraft.registry.ModItems;

/** The mod's start: the loader constructs it with the mod's event bus. */
@Mod(ChessCraft.MOD_ID)
public final class ChessCraft {

    public static final String MOD_ID = "chesscraft";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Payloads and renderers register themselves through their @EventBusSubscriber classes; only
     * the deferred registers need the bus handed to them.
     */
    public ChessCraft(IEventBus modBus) {
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
    }

    /** The mod's namespaced id for a path, e.g. chesscraft:board_action. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
