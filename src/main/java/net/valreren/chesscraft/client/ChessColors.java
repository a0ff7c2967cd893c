package net.valreren.chesscraft.client;

/** Colour palette shared by the chess UI. */
public final class ChessColors {

    private ChessColors() {}

    // dialog chrome
    public static final int PANEL = 0xF00E0E12;
    public static final int PANEL_BORDER = 0xFF5A4A34;
    public static final int PANEL_INNER = 0x40FFFFFF; // highlight line

    // board squares
    public static final int LIGHT_SQUARE = 0xFFEBD5B0;
    public static final int DARK_SQUARE = 0xFFA9835C;
    public static final int LAST_MOVE = 0x80F2D74E;
    public static final int SELECTED = 0x9053C24A;
    public static final int TARGET = 0x60101010; // move-target dot tint
    public static final int CHECK = 0x90D64545;

    // text
    public static final int TEXT = 0xFFE8E2D6;
    public static final int TEXT_DIM = 0xFF9A9284;
    public static final int TEXT_ACCENT = 0xFFF2D74E;
}
