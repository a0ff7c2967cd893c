/*
 * Loads the mod for the client side and checks that its registration and language wiring hold
 * together. The first test looks up the board block, its item, its block entity type and the
 * creative tab by the mod's ids, checks that they refer to one another, then looks up a payload in
 * the network registry and renders a new board entity into a buffer. The second test scans the
 * main sources for quoted translation keys, adds the keys that enums build at run time and the
 * board's name, and checks that the loaded language has every one.
 */
package net.valreren.chesscraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.valreren.chesscraft.block.ChessBoardBlock;
import net.valreren.chesscraft.block.ChessBoardBlockEntity;
import net.valreren.chesscraft.game.Difficulty;
import net.valreren.chesscraft.game.GameStatus;
import net.valreren.chesscraft.network.GameClosedPayload;
import net.valreren.chesscraft.registry.ModBlocks;
import net.valreren.chesscraft.registry.ModCreativeTabs;

class LoadingTest {

    @Test
    void loaderRegistersTheBoardItsItemTabPayloadsAndRenderer() {
        ModLoader.load(Dist.CLIENT);
        // assertInstanceOf both checks the type and returns the cast value, so the later
        // assertions can use the typed block.
        ChessBoardBlock block = assertInstanceOf(ChessBoardBlock.class,
                BuiltInRegistries.BLOCK.get(ChessCraft.id("chess_board")));
        BlockItem item = assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(ChessCraft.id("chess_board")));
        // The item must place this very block, not merely something registered under the same id.
        assertEquals(block, item.getBlock());
        // isValid ties the block entity type to this block's states; without it a placed board
        // would get no entity to hold its pieces.
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ChessCraft.id("chess_board")).isValid(block.defaultBlockState()));
        assertEquals(ModCreativeTabs.MAIN.get(), BuiltInRegistries.CREATIVE_MODE_TAB.get(ChessCraft.id("main")));
        // Comparing whole lists means an extra or duplicated tab entry fails, not only a missing
        // one.
        assertEquals(List.of(item), ModCreativeTabs.MAIN.get().getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertEquals("ChessCraft", ModCreativeTabs.MAIN.get().getDisplayName().getString());

        // The result is unused, so this line passes as long as the lookup does not throw.
        NetworkRegistry.find(new GameClosedPayload(1));
        ChessBoardBlockEntity board = new ChessBoardBlockEntity(BlockPos.ZERO, ModBlocks.CHESS_BOARD.get().defaultBlockState());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // The entity is made without a level or game, so this draws the start position; success
        // plus a non-empty vertex list shows a renderer is bound and actually emits geometry.
        assertTrue(BlockEntityRenderers.render(board, buffers));
        assertFalse(buffers.vertices().isEmpty());
    }

    @Test
    void everyTranslationKeyTheCodeUsesIsInTheLangFile() throws IOException {
        ModLoader.load(Dist.CLIENT);
        Set<String> keys = new HashSet<>();
        // The last character class excludes the dot, so a prefix literal such as
        // "gui.chesscraft.menu." that is joined to a suffix at run time does not match as a key of
        // its own.
        Pattern literal = Pattern.compile("\"((?:gui|chat|itemGroup|block)\\.chesscraft\\.[a-z_.]*[a-z_])\"");
        // The path is relative, so the test must run from the project root; the try closes the
        // walk's directory handles.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                Matcher matcher = literal.matcher(Files.readString(file));
                while (matcher.find()) {
                    keys.add(matcher.group(1));
                }
            }
        }
        // Keys that the enums build never appear as literals, so each constant's key is added
        // directly.
        Stream.of(Difficulty.values()).forEach(difficulty -> keys.add(difficulty.translationKey()));
        Stream.of(GameStatus.values()).forEach(status -> keys.add(status.translationKey()));
        keys.add("block.chesscraft.chess_board");

        // Guards against the scan quietly finding nothing, as from a wrong working directory,
        // which would let the next assertion pass on an empty set.
        assertTrue(keys.size() > 40, "found only " + keys);
        // Comparing with the empty set makes a failure print every missing key at once.
        assertEquals(Set.of(), keys.stream().filter(key -> !Language.getInstance().has(key)).collect(Collectors.toSet()));
    }
}
