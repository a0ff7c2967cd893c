/*
 * Places a chess board from a player's point of view, renders it with the registered block-entity
 * renderer, and checks the emitted quads. `draw` logs in a viewer, turns them, places the board
 * and runs server tasks so the viewer's client holds the block entity, then renders it into a
 * collecting buffer. `checkBoard` walks the vertices four at a time: it checks bounds, a shared
 * texture per quad, the foot height, and that white textures stand only on the half nearest the
 * expected white king square.
 */
package net.valreren.chesscraft.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.valreren.chesscraft.block.ChessBoardBlock;
import net.valreren.chesscraft.block.ChessBoardBlockEntity;
import net.valreren.chesscraft.client.ChessTextures;
import net.valreren.chesscraft.registry.ModItems;

class ChessBoardRendererTest {
    /**
     * One server shared by every test in the class, so each `draw` call must use a fresh position
     * and player name; it is stopped once after all tests.
     */
    private static final MinecraftServer SERVER = new MinecraftServer();

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @AfterAll
    static void stop() {
        SERVER.stop();
    }

    /** Places a board as a player looking with the given yaw, and draws it as that player's client sees it. */
    private static List<MultiBufferSource.Vertex> draw(BlockPos pos, float yaw, Direction facing) {
        // The name includes the x coordinate, so the two draws in one test log in two distinct
        // viewers.
        ServerPlayer player = SERVER.login("Viewer" + pos.getX(), pos);
        player.setYRot(yaw);
        player.placeBlock(ModItems.CHESS_BOARD.get(), pos);
        // Runs the queued placement so the client's level has the block entity before it is read.
        SERVER.runTasks();
        ChessBoardBlockEntity board = (ChessBoardBlockEntity) player.client().level.getBlockEntity(pos);
        // Checks that the yaw produced the expected facing before any geometry is checked.
        assertEquals(facing, board.getBlockState().getValue(ChessBoardBlock.FACING));
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        assertTrue(BlockEntityRenderers.render(board, buffers));
        return buffers.vertices();
    }

    @Test
    void drawsEachPieceAsTwoQuadsStandingOnTheBoardOnWhitesSide() {
        // Looking north, white sits south (+Z); looking west, it sits east (+X).
        checkBoard(draw(BlockPos.ZERO, 180f, Direction.SOUTH), new Vector3f(0.5625f, 0, 0.9375f));
        // With squares 1/8 wide, e1's centre lies 1/16 from the white edge: here x is 15/16 and z
        // is 1 - 9/16 = 7/16.
        checkBoard(draw(new BlockPos(5, 0, 0), 90f, Direction.EAST), new Vector3f(0.9375f, 0, 0.4375f));
    }

    private static void checkBoard(List<MultiBufferSource.Vertex> vertices, Vector3f whiteKing) {
        // 32 pieces, two quads each, four vertices per quad: 256 vertices.
        assertEquals(32 * 2 * 4, vertices.size());
        for (int quad = 0; quad < vertices.size(); quad += 4) {
            List<MultiBufferSource.Vertex> corners = vertices.subList(quad, quad + 4);
            String texture = corners.get(0).texture().getPath();
            Vector3f foot = new Vector3f();
            for (MultiBufferSource.Vertex vertex : corners) {
                Vector3f p = vertex.position();
                assertTrue(p.x >= 0 && p.x <= 1 && p.y >= 0 && p.y <= 1 && p.z >= 0 && p.z <= 1, p.toString());
                assertEquals(texture, vertex.texture().getPath());
                // Corners with v == 1 are the bottom edge of the texture. A quad has two of them,
                // so halving each position and adding them gives their midpoint. For example, x
                // 0.53 and 0.59 give 0.56.
                if (vertex.v() == 1f) {
                    // Every piece foot sits at this fixed height above the block's base.
                    assertEquals(0.0635f, p.y, 1e-6);
                    foot.add(p.x / 2, 0, p.z / 2);
                }
            }
            // The quad's foot centre is its square's centre; white's pieces stand on the king's half.
            Vector3f centre = new Vector3f(0.5f, 0, 0.5f);
            // A positive dot product means the foot and the king lie on the same side of the board
            // centre. Facing south, the king's offset is (0.0625, 0, 0.4375), so a piece at z
            // 0.8125 (offset 0.3125) counts as white's side.
            boolean whiteSide = new Vector3f(foot).sub(centre).dot(new Vector3f(whiteKing).sub(centre)) > 0;
            assertEquals(whiteSide, texture.contains("/white_"), texture + " at " + foot);
            if (foot.distance(whiteKing) < 1e-4) {
                // The quad standing on the king's square must use exactly the texture
                // `ChessTextures.of(6)` gives.
                assertEquals(ChessTextures.of(6).getPath(), texture);
            }
        }
    }
}
