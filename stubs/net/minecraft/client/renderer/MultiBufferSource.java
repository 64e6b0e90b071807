// Stand-in for Minecraft 1.21.1: hands out a vertex consumer per render type; Recording keeps the vertices.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** One vertex as written by a renderer (position already transformed by the pose). */
    record Vertex(RenderType renderType, float x, float y, float z, int red, int green, int blue, int alpha,
                  float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
    }

    /** Host: a buffer source that records every vertex written to it, in order. */
    final class Recording implements MultiBufferSource {
        public final List<Vertex> vertices = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Any render type is accepted and all of them write into one shared list, where
            // Minecraft keeps a separate buffer for each render type.
            return new RecordingConsumer(renderType);
        }

        private final class RecordingConsumer implements VertexConsumer {
            private final RenderType renderType;
            private int index = -1;

            private RecordingConsumer(RenderType renderType) {
                this.renderType = renderType;
            }

            private Vertex current() {
                if (index < 0) {
                    throw new IllegalStateException("No vertex started");
                }
                return vertices.get(index);
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                // Colour starts as opaque white and UV, overlay, light and normal start at zero,
                // so a vertex with unset elements is still recorded, whereas Minecraft's
                // BufferBuilder fails a vertex that lacks any element of its format.
                vertices.add(new Vertex(renderType, x, y, z, 255, 255, 255, 255, 0, 0, 0, 0, 0, 0, 0));
                index = vertices.size() - 1;
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                Vertex v = current();
                vertices.set(index, new Vertex(renderType, v.x(), v.y(), v.z(), red, green, blue, alpha,
                        v.u(), v.v(), v.overlay(), v.light(), v.normalX(), v.normalY(), v.normalZ()));
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                Vertex c = current();
                vertices.set(index, new Vertex(renderType, c.x(), c.y(), c.z(), c.red(), c.green(), c.blue(), c.alpha(),
                        u, v, c.overlay(), c.light(), c.normalX(), c.normalY(), c.normalZ()));
                return this;
            }

            @Override
            public VertexConsumer setOverlay(int packedOverlay) {
                Vertex c = current();
                vertices.set(index, new Vertex(renderType, c.x(), c.y(), c.z(), c.red(), c.green(), c.blue(), c.alpha(),
                        c.u(), c.v(), packedOverlay, c.light(), c.normalX(), c.normalY(), c.normalZ()));
                return this;
            }

            @Override
            public VertexConsumer setLight(int packedLight) {
                Vertex c = current();
                vertices.set(index, new Vertex(renderType, c.x(), c.y(), c.z(), c.red(), c.green(), c.blue(), c.alpha(),
                        c.u(), c.v(), c.overlay(), packedLight, c.normalX(), c.normalY(), c.normalZ()));
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                Vertex c = current();
                vertices.set(index, new Vertex(renderType, c.x(), c.y(), c.z(), c.red(), c.green(), c.blue(), c.alpha(),
                        c.u(), c.v(), c.overlay(), c.light(), x, y, z));
                return this;
            }
        }
    }
}
