// Stand-in for the speech SDK's Opus codec (com.cyvomex.ztcodec.ZtCodec2): 16 kHz mono Opus encode/decode
// handed on to Concentus; handles are keys of the codec objects.
package com.cyvomex.ztcodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

public class ZtCodec2 {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SAMPLES = 320;
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Object> CODECS = new ConcurrentHashMap<>();

    public long createEncoder() {
        try {
            OpusEncoder encoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setBitrate(24000);
            return put(encoder);
        } catch (OpusException e) {
            return 0;
        }
    }

    /** Encodes one 20 ms frame (320 samples) from pcm[offset]; returns the packet length (at most 255) or -1. */
    public int encode(long encoder, short[] pcm, int offset, byte[] out) {
        Object codec = CODECS.get(encoder);
        if (!(codec instanceof OpusEncoder)) return -1;
        try {
            return ((OpusEncoder) codec).encode(pcm, offset, FRAME_SAMPLES, out, 0, Math.min(out.length, 255));
        } catch (OpusException e) {
            return -1;
        }
    }

    public void destroyEncoder(long encoder) {
        CODECS.remove(encoder);
    }

    public long createDecoder() {
        try {
            return put(new OpusDecoder(SAMPLE_RATE, 1));
        } catch (OpusException e) {
            return 0;
        }
    }

    /** Decodes one packet into pcm; returns the number of samples or -1. */
    public int decode(long decoder, byte[] packet, int len, short[] pcm) {
        Object codec = CODECS.get(decoder);
        if (!(codec instanceof OpusDecoder)) return -1;
        try {
            return ((OpusDecoder) codec).decode(packet, 0, len, pcm, 0, pcm.length, false);
        } catch (OpusException e) {
            return -1;
        }
    }

    public void destroyDecoder(long decoder) {
        CODECS.remove(decoder);
    }

    private static long put(Object codec) {
        long handle = NEXT.getAndIncrement();
        CODECS.put(handle, codec);
        return handle;
    }
}
