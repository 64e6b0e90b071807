/*
 * Round-trips every network payload through its own STREAM_CODEC and checks that nothing is lost
 * or left over. For each class in PAYLOADS, sample fills the record's canonical constructor with
 * values that value builds from each component's type. The codec then encodes them into a fresh
 * buffer and decodes them back. assertSameValues compares the two results component by component.
 * Lists of records recurse through sample, and nested records and byte arrays recurse through
 * assertSameValues.
 */
package com.belnonix.musicdiscmod.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    /**
     * Each entry must be a record with a public static STREAM_CODEC field, and its component types
     * must be ones that value can build.
     */
    private static final List<Class<? extends CustomPacketPayload>> PAYLOADS = List.of(
            BurnDiscPayload.class, DeleteSongPayload.class, EditDiscStackPayload.class, ObservedJukeboxCenterPayload.class,
            PlayJukeboxSongPayload.class, RenameSongPayload.class, RequestSongAudioPayload.class, RequestSongListPayload.class,
            RequestUploadStatusPayload.class, SetDiscAttenuationPayload.class, SetDiscColorPayload.class,
            SetDiscSoundSourcePayload.class, SetDiscVolumePayload.class, SongAudioChunkPayload.class,
            SongAudioFinishPayload.class, SongAudioStartPayload.class, SongListPayload.class, StopJukeboxSongPayload.class,
            UploadChunkPayload.class, UploadFinishPayload.class, UploadStartPayload.class, UploadStatusPayload.class,
            UtilityItemPayload.class);

    @Test
    void everyPayloadSurvivesItsStreamCodec() throws Exception {
        for (Class<? extends CustomPacketPayload> type : PAYLOADS) {
            // With seed 7, component i gets seed 7 + i, so an int first component becomes 7000 and
            // a String second component becomes "value-8-é".
            Object payload = sample(type, 7);
            @SuppressWarnings("unchecked")
            StreamCodec<RegistryFriendlyByteBuf, Object> codec = (StreamCodec<RegistryFriendlyByteBuf, Object>) type.getField("STREAM_CODEC").get(null);
            // RegistryAccess.EMPTY gives the buffer no registries to look anything up in.
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
            codec.encode(buffer, payload);
            Object decoded = codec.decode(buffer);
            assertSameValues(payload, decoded, type.getSimpleName());
            // Zero readable bytes means decode consumed exactly what encode wrote; a codec that
            // writes a field it never reads fails here.
            assertEquals(0, buffer.readableBytes(), type.getSimpleName());
        }
    }

    // Builds a record whose components all hold distinct, non-default values.
    private static Object sample(Class<?> recordType, int seed) throws Exception {
        RecordComponent[] components = recordType.getRecordComponents();
        Class<?>[] types = new Class<?>[components.length];
        Object[] values = new Object[components.length];
        for (int index = 0; index < components.length; index++) {
            types[index] = components[index].getType();
            values[index] = value(components[index].getType(), components[index].getGenericType(), seed + index);
        }
        // The canonical constructor takes the component types in declaration order, the same order
        // getRecordComponents returns.
        return recordType.getDeclaredConstructor(types).newInstance(values);
    }

    private static Object value(Class<?> type, Type genericType, int seed) throws Exception {
        if (type == UUID.class) {
            // The negated low half makes the two longs of the UUID differ.
            return new UUID(seed, -seed);
        } else if (type == String.class) {
            // The trailing non-ASCII character checks that such text survives the string codec.
            return "value-" + seed + "-\u00e9";
        } else if (type == int.class) {
            return seed * 1000;
        } else if (type == long.class) {
            return seed * 100000L;
        } else if (type == float.class) {
            return seed + 0.25F;
        } else if (type == double.class) {
            return seed + 0.5D;
        } else if (type == boolean.class) {
            // Odd seeds give true, so two boolean components can still share a value.
            return seed % 2 == 1;
        } else if (type == byte[].class) {
            // Includes -1, 0 and 127 so the sign and range of single bytes are exercised.
            return new byte[] {(byte) seed, -1, 0, 127};
        } else if (type == BlockPos.class) {
            return new BlockPos(seed, -seed, seed * 3);
        } else if (type == Vec3.class) {
            return new Vec3(seed + 0.5D, -seed, seed * 2.25D);
        } else if (type == ResourceLocation.class) {
            return ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "item_" + seed);
        } else if (type == List.class) {
            // The element type comes from the generic signature and must be a record class; the
            // two elements get seeds 20 apart so they differ from each other and from the parent's
            // components.
            Class<?> element = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
            return List.of(sample(element, seed), sample(element, seed + 20));
        }
        // Any component type without a branch above ends the test here with its name.
        throw new IllegalArgumentException("No sample for " + type);
    }

    private static void assertSameValues(Object expected, Object actual, String name) throws Exception {
        // Arrays compare by content here; a record's own equals compares array components by
        // reference, which is why records are walked component by component instead of compared
        // whole.
        if (expected instanceof byte[] bytes) {
            assertArrayEquals(bytes, (byte[]) actual, name);
        } else if (expected instanceof List<?> list) {
            assertEquals(list.size(), ((List<?>) actual).size(), name);
            for (int index = 0; index < list.size(); index++) {
                assertSameValues(list.get(index), ((List<?>) actual).get(index), name);
            }
        } else if (expected != null && expected.getClass().isRecord()) {
            for (RecordComponent component : expected.getClass().getRecordComponents()) {
                // The name grows into a path such as PlayJukeboxSongPayload.tracks.songId, so a
                // failure shows which field differed.
                assertSameValues(component.getAccessor().invoke(expected), component.getAccessor().invoke(actual), name + "." + component.getName());
            }
        } else {
            // Everything else, including Vec3, BlockPos and ResourceLocation, relies on its own
            // equals.
            assertEquals(expected, actual, name);
        }
    }
}
