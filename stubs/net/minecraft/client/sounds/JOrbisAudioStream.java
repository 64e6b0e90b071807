// Stand-in for Minecraft 1.21.1: decodes an Ogg Vorbis stream with JOrbis into 16-bit little-endian PCM.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

/**
 * The constructor reads the three header packets and fixes the output format. Each read(size) then
 * decodes whole packets until at least size bytes are pending or the input ends, and hands out the
 * oldest pending bytes. nextPacket pulls pages through nextPage, which feeds the sync state
 * 4096-byte chunks of input. Samples are scaled by 32767, clamped, and stored interleaved as
 * little-endian 16-bit pairs. An empty buffer marks the end.
 */
public class JOrbisAudioStream implements AudioStream {
    private static final int INPUT_CHUNK = 4096;

    private final InputStream input;
    private final SyncState syncState = new SyncState();
    private final StreamState streamState = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final DspState dspState = new DspState();
    private final Block block = new Block(dspState);
    private final AudioFormat format;
    private final float[][][] pcmOut = new float[1][][];
    private final int[] pcmIndex;
    private boolean streamStarted;
    private boolean finished;
    private byte[] pending = new byte[16384];
    private int pendingLength;

    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        syncState.init();
        info.init();
        Comment comment = new Comment();
        comment.init();
        // A Vorbis stream opens with three header packets: identification, comment and setup.
        for (int header = 0; header < 3; header++) {
            if (!nextPacket(true)) {
                throw new IOException("Ogg Vorbis stream ended inside its headers");
            }
            if (info.synthesis_headerin(comment, packet) < 0) {
                throw new IOException("Not an Ogg Vorbis stream (bad header " + header + ")");
            }
        }
        dspState.synthesis_init(info);
        block.init(dspState);
        this.pcmIndex = new int[info.channels];
        this.format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(int size) throws IOException {
        while (pendingLength < size && !finished) {
            if (!decodePacket()) {
                finished = true;
            }
        }
        int count = Math.min(Math.max(0, size), pendingLength);
        byte[] out = Arrays.copyOf(pending, count);
        System.arraycopy(pending, count, pending, 0, pendingLength - count);
        pendingLength -= count;
        return ByteBuffer.wrap(out);
    }

    @Override
    public void close() throws IOException {
        finished = true;
        streamState.clear();
        dspState.clear();
        info.clear();
        syncState.clear();
        input.close();
    }

    /** Decodes one audio packet into the pending PCM; false at the end of the stream. */
    private boolean decodePacket() throws IOException {
        if (!nextPacket(false)) {
            return false;
        }
        if (block.synthesis(packet) == 0) {
            dspState.synthesis_blockin(block);
        }
        int samples;
        while ((samples = dspState.synthesis_pcmout(pcmOut, pcmIndex)) > 0) {
            float[][] pcm = pcmOut[0];
            int channels = info.channels;
            ensureCapacity(pendingLength + samples * channels * 2);
            for (int i = 0; i < samples; i++) {
                for (int channel = 0; channel < channels; channel++) {
                    int value = Math.round(pcm[channel][pcmIndex[channel] + i] * 32767.0F);
                    value = Math.max(-32768, Math.min(32767, value));
                    pending[pendingLength++] = (byte) value;
                    pending[pendingLength++] = (byte) (value >> 8);
                }
            }
            dspState.synthesis_read(samples);
        }
        return true;
    }

    /** Next packet of the logical stream; in headers a hole is an error, in audio it is skipped. */
    private boolean nextPacket(boolean header) throws IOException {
        while (true) {
            int result = streamState.packetout(packet);
            if (result == 1) {
                return true;
            }
            if (result < 0) {
                if (header) {
                    throw new IOException("Corrupt Ogg Vorbis header packet");
                }
                continue;
            }
            if (!nextPage()) {
                return false;
            }
            streamState.pagein(page);
        }
    }

    private boolean nextPage() throws IOException {
        while (true) {
            int result = syncState.pageout(page);
            if (result == 1) {
                if (!streamStarted) {
                    streamState.init(page.serialno());
                    streamStarted = true;
                }
                return true;
            }
            if (result < 0) {
                continue;
            }
            int offset = syncState.buffer(INPUT_CHUNK);
            int read = input.read(syncState.data, offset, INPUT_CHUNK);
            if (read <= 0) {
                return false;
            }
            syncState.wrote(read);
        }
    }

    private void ensureCapacity(int capacity) {
        if (capacity > pending.length) {
            pending = Arrays.copyOf(pending, Math.max(capacity, pending.length * 2));
        }
    }
}
