/*
 * Places two boards from players looking in different directions and checks the facing each board
 * gets, the pieces and game id its block entity starts with, and the height of its shape.
 */
package net.valreren.chesscraft.block;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.valreren.chesscraft.chess.Position;
import net.valreren.chesscraft.registry.ModItems;

class ChessBoardBlockTest {

    @BeforeAll
    static void load() {
        // Loading once for the class is enough, since the test only reads registries and creates
        // its own server.
        ModLoader.load(Dist.CLIENT);
    }

    @Test
    void placedBoardFacesItsPlacerAndHoldsTheStartPosition() {
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        // One looks north from the south, the other west from the east.
        ServerPlayer south = server.login("South", new BlockPos(0, 64, 2));
        south.setYRot(180f);
        south.placeBlock(ModItems.CHESS_BOARD.get(), BlockPos.ZERO);
        ServerPlayer east = server.login("East", new BlockPos(12, 64, 0));
        east.setYRot(90f);
        east.placeBlock(ModItems.CHESS_BOARD.get(), new BlockPos(10, 64, 0));

        // Placement stores the opposite of the player's look: looking north gives SOUTH, and
        // looking west from the east gives EAST.
        assertEquals(Direction.SOUTH, level.getBlockState(BlockPos.ZERO).getValue(ChessBoardBlock.FACING));
        assertEquals(Direction.EAST, level.getBlockState(new BlockPos(10, 64, 0)).getValue(ChessBoardBlock.FACING));
        ChessBoardBlockEntity board = (ChessBoardBlockEntity) level.getBlockEntity(BlockPos.ZERO);
        // Matching the bytes of a new Position shows the entity starts with the start position in
        // the same encoding.
        assertArrayEquals(new Position().toByteArray(), board.pieces());
        assertEquals(0, board.gameId());
        // One pixel high, so the pieces stand on the board's top.
        assertEquals(1 / 16.0, level.getBlockState(BlockPos.ZERO).getShape(level, BlockPos.ZERO).maxY());
    }
}
