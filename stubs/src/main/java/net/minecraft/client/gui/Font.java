// Stand-in for Minecraft's Font: measures and draws text with a plain AWT font, in GUI pixels.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

public class Font {
    public final int lineHeight = 9;

    /** An 8-pixel font, close to the game's own text size. */
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);

    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    public int width(String text) {
        return (int) Math.ceil(awtFont.getStringBounds(text, CONTEXT).getWidth());
    }
}
