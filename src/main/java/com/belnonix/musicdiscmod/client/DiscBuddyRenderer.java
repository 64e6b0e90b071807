/*
 * Draws the disc buddy entity as a camera-facing quad whose texture is taken from an eight-frame
 * horizontal sprite strip. If ClientJukeboxPlayback reports music within 16 blocks, the frames
 * cycle faster and the sprite bounces higher, pulses in scale and rocks side to side. Otherwise it
 * gently bobs and cycles slowly. The pose is pushed and popped around the quad so that the base
 * render afterwards sees the untouched pose.
 */
package com.belnonix.musicdiscmod.client;

import com.belnonix.musicdiscmod.MusicDiscMod;
import com.belnonix.musicdiscmod.content.DiscBuddy;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class DiscBuddyRenderer extends EntityRenderer<DiscBuddy> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            MusicDiscMod.MOD_ID, "textures/entity/disc_buddy.png");
    /**
     * The texture must hold exactly this many equal-width columns, laid out left to right.
     */
    private static final int FRAMES = 8;

    public DiscBuddyRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.25F;
    }

    @Override
    public void render(DiscBuddy entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        boolean musicNearby = ClientJukeboxPlayback.hasMusicNear(entity.getX(), entity.getY(), entity.getZ(), 16.0D);
        float speed = musicNearby ? 0.58F : 0.18F;
        // Example: tickCount 20, partialTick 0.5, speed 0.58 gives 11.89, truncated to 11, and
        // floorMod 8 selects frame 3.
        int frame = Math.floorMod((int) ((entity.tickCount + partialTick) * speed), FRAMES);
        float time = entity.tickCount + partialTick;
        // The bob amplitude is 0.13 blocks near music and 0.04 otherwise, and it runs faster near
        // music.
        float bounce = (float) Math.sin(time * (musicNearby ? 0.95F : 0.28F)) * (musicNearby ? 0.13F : 0.04F);
        float pulse = musicNearby ? (float) Math.sin(time * 0.65F) * 0.04F : 0.0F;
        float wobble = musicNearby ? (float) Math.sin(time * 0.45F) * 10.0F : 0.0F;
        poseStack.translate(0.0D, 0.58D + bounce, 0.0D);
        // Copying the camera rotation makes a billboard, and the 180-degree yaw turns the quad's
        // front toward the viewer.
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // The tilt around the view axis swings up to 10 degrees each way, and only near music.
        poseStack.mulPose(Axis.ZP.rotationDegrees(wobble));
        poseStack.scale(1.05F + pulse, 1.05F + pulse, 1.05F + pulse);

        Matrix4f matrix = poseStack.last().pose();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(TEXTURE));
        // Frame 3 maps to u from 0.375 to 0.5.
        float frameWidth = 1.0F / FRAMES;
        float u0 = frame * frameWidth;
        float u1 = u0 + frameWidth;

        // v is 1 at the bottom and 0 at the top so the sprite draws upright; the four corners go
        // counter-clockwise from bottom-left.
        drawVertex(consumer, matrix, -0.5F, -0.5F, u0, 1.0F, packedLight);
        drawVertex(consumer, matrix, 0.5F, -0.5F, u1, 1.0F, packedLight);
        drawVertex(consumer, matrix, 0.5F, 0.5F, u1, 0.0F, packedLight);
        drawVertex(consumer, matrix, -0.5F, 0.5F, u0, 0.0F, packedLight);

        poseStack.popPose();
        // Called after popPose so that the base renderer, for example for name tags, uses the
        // unmodified pose.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static void drawVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float u, float v, int packedLight) {
        // Opaque white vertex color leaves the texture's own colors unchanged, and the normal is
        // fixed pointing up.
        consumer.addVertex(matrix, x, y, 0.0F)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(DiscBuddy entity) {
        return TEXTURE;
    }
}
