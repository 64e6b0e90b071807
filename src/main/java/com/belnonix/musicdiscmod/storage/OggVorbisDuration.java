/*
 * Estimates an Ogg Vorbis file's playing time by scanning every page once. It divides the granule
 * position of the last page that carries one by the sample rate taken from the first
 * identification packet found. readSeconds walks page headers, segment tables and segments in
 * order, rebuilding packets so sampleRateFromVorbisIdentification can parse them. A missing file,
 * truncated page, wrong page magic or read error gives an empty result rather than an exception.
 */
package com.belnonix.musicdiscmod.storage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

public final class OggVorbisDuration {
    private static final byte[] OGG_MAGIC = new byte[]{'O', 'g', 'g', 'S'};
    private static final byte[] VORBIS_MAGIC = new byte[]{'v', 'o', 'r', 'b', 'i', 's'};

    private OggVorbisDuration() {
    }

    public static OptionalDouble readSeconds(Path file) {
        if (!Files.isRegularFile(file)) {
            return OptionalDouble.empty();
        }

        try (InputStream input = Files.newInputStream(file)) {
            // Both start at -1 as not-found markers checked after the loop; the packet buffer
            // survives across pages because a packet may continue onto the next page.
            int sampleRate = -1;
            long lastGranulePosition = -1;
            List<Byte> currentPacket = new ArrayList<>();

            while (true) {
                // Ogg page header: granule position at byte 6, segment count at byte 26
                byte[] pageHeader = input.readNBytes(27);
                // End of stream is only accepted between pages, so an empty file breaks out at
                // once and, having no sample rate, returns empty.
                if (pageHeader.length == 0) {
                    break;
                }

                if (pageHeader.length != 27 || !hasMagic(pageHeader)) {
                    return OptionalDouble.empty();
                }

                long granulePosition = littleEndianLong(pageHeader, 6);
                // Negative granule values are skipped so a page that records none does not erase
                // the position from an earlier page.
                if (granulePosition >= 0) {
                    lastGranulePosition = granulePosition;
                }

                int segmentCount = Byte.toUnsignedInt(pageHeader[26]);
                byte[] pageSegments = input.readNBytes(segmentCount);
                if (pageSegments.length != segmentCount) {
                    return OptionalDouble.empty();
                }

                for (byte pageSegment : pageSegments) {
                    int segmentSize = Byte.toUnsignedInt(pageSegment);
                    byte[] segment = input.readNBytes(segmentSize);
                    if (segment.length != segmentSize) {
                        return OptionalDouble.empty();
                    }

                    for (byte value : segment) {
                        currentPacket.add(value);
                    }

                    // A segment shorter than 255 bytes ends the current packet
                    if (segmentSize < 255) {
                        // Packets are parsed only until a valid rate is found; a rate with its top
                        // bit set reads as negative, so the next packet is tried.
                        if (sampleRate <= 0) {
                            sampleRate = sampleRateFromVorbisIdentification(currentPacket);
                        }
                        currentPacket.clear();
                    }
                }
            }

            if (sampleRate <= 0 || lastGranulePosition < 0) {
                return OptionalDouble.empty();
            }

            // For example a last granule position of 441000 at 44100 Hz gives 10.0 seconds.
            return OptionalDouble.of(lastGranulePosition / (double) sampleRate);
        } catch (IOException ignored) {
            return OptionalDouble.empty();
        }
    }

    private static boolean hasMagic(byte[] pageHeader) {
        for (int i = 0; i < OGG_MAGIC.length; i++) {
            if (pageHeader[i] != OGG_MAGIC[i]) {
                return false;
            }
        }

        return true;
    }

    private static int sampleRateFromVorbisIdentification(List<Byte> packet) {
        if (packet.size() < 16 || packet.get(0) != 1) {
            return -1;
        }

        for (int i = 0; i < VORBIS_MAGIC.length; i++) {
            if (packet.get(i + 1) != VORBIS_MAGIC[i]) {
                return -1;
            }
        }

        // The rate sits little-endian in bytes 12 to 15, after the type byte, the six magic bytes
        // and the version and channel fields.
        return Byte.toUnsignedInt(packet.get(12))
                | (Byte.toUnsignedInt(packet.get(13)) << 8)
                | (Byte.toUnsignedInt(packet.get(14)) << 16)
                | (Byte.toUnsignedInt(packet.get(15)) << 24);
    }

    /**
     * Assembles eight bytes least significant first, so a value with its top bit set comes back
     * negative.
     */
    private static long littleEndianLong(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) Byte.toUnsignedInt(bytes[offset + i])) << (i * 8);
        }

        return value;
    }
}
