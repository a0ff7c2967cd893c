package net.valreren.chesscraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.valreren.chesscraft.block.ChessBoardBlock;
import net.valreren.chesscraft.block.ChessBoardBlockEntity;
import net.valreren.chesscraft.chess.Chess;
import net.valreren.chesscraft.client.ChessTextures;

/**
 * Renders a chess board's pieces as upright, two-sided crossed quads standing on the board top.
 *
 * <p>The quads use the cutout, no-culling entity render type so transparent texture gaps stay visible from both
 * sides. Square positions are rotated by the board's placed facing.
 */
public class ChessBoardRenderer implements BlockEntityRenderer<ChessBoardBlockEntity> {

    /** Height of the pieces' base above the bottom of the block, in blocks. */
    private static final float BOARD_TOP = 0.0635f;

    /** Figure width/height before the per-type scale below is applied. */
    private static final float PIECE_WIDTH = 0.13f;
    private static final float PIECE_HEIGHT = 0.24f;

    /** Per-type height multiplier, indexed by piece type. */
    private static final float[] HEIGHT_BY_TYPE = {0f, 0.78f, 0.90f, 0.96f, 0.88f, 1.06f, 1.14f};

    public ChessBoardRenderer(BlockEntityRendererProvider.Context context) {
    }

    public int getViewDistance() {
        return 32;
    }

    @Override
    public void render(ChessBoardBlockEntity board, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // A block state without FACING falls back to SOUTH, which puts files along +X with no
        // rotation.
        Direction facing = board.getBlockState().hasProperty(ChessBoardBlock.FACING)
                ? board.getBlockState().getValue(ChessBoardBlock.FACING)
                : Direction.SOUTH;
        byte[] pieces = board.pieces();

        for (int index = 0; index < 64; index++) {
            // The mask reads the stored byte as unsigned, so codes above 127 don't turn negative.
            // Code 0 is an empty square.
            int piece = pieces[index] & 0xFF;
            if (piece == 0) {
                continue;
            }
            ResourceLocation texture = ChessTextures.of(piece);
            // A piece with no texture is skipped instead of being drawn.
            if (texture == null) {
                continue;
            }

            // index = rank * 8 + file. For example, index 12 gives file 4 and rank 1.
            int file = index & 7;
            int rank = index >> 3;
            // These are square centres as a fraction of the block. File 4 gives (4 + 0.5) / 8 =
            // 0.5625.
            float alongFiles = (file + 0.5f) / 8f;
            float alongRanks = (rank + 0.5f) / 8f;
            float x = squareX(facing, alongFiles, alongRanks);
            float z = squareZ(facing, alongFiles, alongRanks);
            // The multiplier is indexed by piece type, and type 0 would give zero height. For
            // example, 0.24 * 1.14 = 0.2736 blocks for the tallest entry.
            float height = PIECE_HEIGHT * HEIGHT_BY_TYPE[Chess.type(piece)];

            // Each texture needs its own render type, so the buffer is fetched per piece.
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
            poseStack.pushPose();
            poseStack.translate(x, BOARD_TOP, z); // +Y is up; X is east and Z is south in this render space.
            // Two quads at 90 degree steps: a standing crossed-billboard figure readable from every side.
            for (int i = 0; i < 2; i++) {
                poseStack.pushPose();
                // The quads are turned 45 and 135 degrees. They cross at right angles, diagonal to
                // the board edges.
                poseStack.mulPose(Axis.YP.rotationDegrees(45f + i * 90f));
                quad(poseStack.last(), consumer, height, packedLight, packedOverlay);
                poseStack.popPose();
            }
            poseStack.popPose();
        }
    }

    /** Render-space X of a square's centre for the given board facing. */
    private static float squareX(Direction facing, float alongFiles, float alongRanks) {
        // Each facing maps the board's file and rank axes onto X and Z. squareZ must use the
        // matching case, or the board comes out mirrored. UP and DOWN take the SOUTH mapping.
        return switch (facing) {
            case NORTH -> 1f - alongFiles;
            case SOUTH -> alongFiles;
            case EAST -> 1f - alongRanks;
            case WEST -> alongRanks;
            default -> alongFiles;
        };
    }

    /** Render-space Z of a square's centre for the given board facing. */
    private static float squareZ(Direction facing, float alongFiles, float alongRanks) {
        return switch (facing) {
            case NORTH -> alongRanks;
            case SOUTH -> 1f - alongRanks;
            case EAST -> 1f - alongFiles;
            case WEST -> alongFiles;
            default -> 1f - alongRanks;
        };
    }

    /** One upright quad in the rotated local space: bottom edge on the table, top at {@code height}. */
    private static void quad(PoseStack.Pose pose, VertexConsumer consumer,
                             float height, int packedLight, int packedOverlay) {
        float half = PIECE_WIDTH / 2f;
        // v is 1 on the bottom edge and 0 on the top, so the texture stands upright.
        vertex(pose, consumer, -half, 0f, 0f, 1f, packedLight, packedOverlay);
        vertex(pose, consumer, half, 0f, 1f, 1f, packedLight, packedOverlay);
        vertex(pose, consumer, half, height, 1f, 0f, packedLight, packedOverlay);
        vertex(pose, consumer, -half, height, 0f, 0f, packedLight, packedOverlay);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float y,
                               float u, float v, int packedLight, int packedOverlay) {
        // White vertex colour leaves the texture untinted. The normal is +Z in the quad's local
        // space and is transformed by the pose.
        consumer.addVertex(pose, x, y, 0f)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, 0f, 0f, 1f);
    }
}
