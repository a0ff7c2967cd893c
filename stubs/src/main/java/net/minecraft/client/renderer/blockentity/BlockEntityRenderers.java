// Stand-in for Minecraft's BlockEntityRenderers: the registered providers, and the host's drawing of one block entity.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    private BlockEntityRenderers() {}

    /** Full sky and block light, and no hurt overlay. */
    public static final int FULL_BRIGHT = 0xF000F0;
    public static final int NO_OVERLAY = 0xA0000;

    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new HashMap<>();

    public static synchronized <T extends BlockEntity> void register(BlockEntityType<? extends T> type,
                                                                     BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /**
     * Draws a block entity with the renderer its type's provider made, in block-local space (the
     * block's corner at the origin); false if no renderer is registered for it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends BlockEntity> boolean render(T blockEntity, MultiBufferSource buffers) {
        BlockEntityRendererProvider<?> provider = PROVIDERS.get(blockEntity.getType());
        if (provider == null) {
            return false;
        }
        BlockEntityRenderer<T> renderer = (BlockEntityRenderer<T>) RENDERERS.computeIfAbsent(blockEntity.getType(),
                type -> provider.create(new BlockEntityRendererProvider.Context()));
        renderer.render(blockEntity, 0f, new PoseStack(), buffers, FULL_BRIGHT, NO_OVERLAY);
        return true;
    }
}
