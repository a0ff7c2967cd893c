// Stand-in for Minecraft's MultiBufferSource, with a BufferSource that records each vertex as it lands.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.joml.Vector4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** One recorded vertex: where the pose put it, its texture and UV, and its transformed normal. */
    record Vertex(ResourceLocation texture, Vector3f position, float u, float v, Vector3f normal) {
    }

    class BufferSource implements MultiBufferSource {
        private final List<Vertex> vertices = new ArrayList<>();

        public List<Vertex> vertices() {
            return vertices;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // A fresh recorder is made on each call, and only the render type's texture is kept.
            return new Recorder(renderType.texture());
        }

        private final class Recorder implements VertexConsumer {
            private final ResourceLocation texture;
            private Vector3f position;
            private float u;
            private float v;

            private Recorder(ResourceLocation texture) {
                this.texture = texture;
            }

            @Override
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                Vector4f moved = pose.pose().transform(new Vector4f(x, y, z, 1f));
                position = new Vector3f(moved.x, moved.y, moved.z);
                return this;
            }

            /**
             * Colour, overlay and light are dropped, unlike a real buffer; only position, UV and
             * normal reach the recorded vertex.
             */
            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                this.u = u;
                this.v = v;
                return this;
            }

            @Override
            public VertexConsumer setOverlay(int packedOverlay) {
                return this;
            }

            @Override
            public VertexConsumer setLight(int packedLight) {
                return this;
            }

            /** The normal closes the vertex, as the last element the renderer sets. */
            @Override
            public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                vertices.add(new Vertex(texture, position, u, v, pose.normal().transform(new Vector3f(x, y, z))));
                return this;
            }
        }
    }
}
