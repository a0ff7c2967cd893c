/*
 * Builds a table of white and black texture locations for piece codes once, at class load, and of
 * looks up a code's entry.
 */
package net.valreren.chesscraft.client;

import net.minecraft.resources.ResourceLocation;
import net.valreren.chesscraft.ChessCraft;

/** Maps piece codes to their texture locations. */
public final class ChessTextures {

    private ChessTextures() {}

    /**
     * Index 0 is unused, so codes 0, 7, 8 and 15 never get a texture and of returns null for them.
     */
    private static final String[] NAMES = {null, "pawn", "knight", "bishop", "rook", "queen", "king"};
    private static final ResourceLocation[] BY_PIECE = new ResourceLocation[16];

    static {
        // piece types 1..6; bit 8 marks black pieces
        for (int type = 1; type <= 6; type++) {
            BY_PIECE[type] = ChessCraft.id("textures/piece/white_" + NAMES[type] + ".png");
            // OR-ing in 8 puts each black texture at its type plus 8, so black pawn is 9 and black
            // king is 14.
            BY_PIECE[type | 8] = ChessCraft.id("textures/piece/black_" + NAMES[type] + ".png");
        }
    }

    public static ResourceLocation of(int piece) {
        // Masking with 15 keeps every index within the 16-entry table.
        return BY_PIECE[piece & 15];
    }
}
