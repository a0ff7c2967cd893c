// Stand-in for Minecraft's GuiGraphics: draws into an image at twice the GUI scale, and keeps the text it drew.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private static final int SCALE = 2;
    private static final Map<ResourceLocation, BufferedImage> TEXTURES = new HashMap<>();

    private final BufferedImage image;
    private final Graphics2D g;
    private final List<String> texts = new ArrayList<>();

    /**
     * The game builds its GuiGraphics from the Minecraft instance and a buffer source, not from a
     * size, and keeps no image or list of texts.
     */
    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.scale(SCALE, SCALE);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        int height = Math.max(1, y2 - y1);
        for (int y = y1; y < y2; y++) {
            float t = (y - y1) / (float) height;
            int color = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int from = colorFrom >>> shift & 0xFF;
                int to = colorTo >>> shift & 0xFF;
                color |= Math.round(from + (to - from) * t) << shift;
            }
            fill(x1, y, x2, y + 1, color);
        }
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * The dropShadow flag has no effect here, where the game draws a shadow under the text when it
     * is true.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(text);
        g.setFont(font.awtFont);
        // Text with no alpha bits is drawn opaque, as the game does.
        g.setColor(new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
        g.drawString(text, x, y + 7);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Draws the (u, v, uWidth, vHeight) region of a texture from the class path into the given box. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage source = texture(texture);
        float sx = source.getWidth() / (float) textureWidth;
        float sy = source.getHeight() / (float) textureHeight;
        g.drawImage(source, x, y, x + width, y + height,
                Math.round(uOffset * sx), Math.round(vOffset * sy),
                Math.round((uOffset + uWidth) * sx), Math.round((vOffset + vHeight) * sy), null);
    }

    /** Reads a texture from the mod's assets; a missing one throws, as a missing texture must not pass. */
    private static synchronized BufferedImage texture(ResourceLocation location) {
        return TEXTURES.computeIfAbsent(location, key -> {
            String path = "assets/" + key.getNamespace() + "/" + key.getPath();
            try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    // The game instead draws its missing-texture pattern and goes on, where this
                    // throws.
                    throw new IllegalStateException("Missing texture " + key);
                }
                return ImageIO.read(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Every string drawn, in order. */
    public List<String> texts() {
        return texts;
    }

    public BufferedImage image() {
        return image;
    }

    public void save(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }
}
