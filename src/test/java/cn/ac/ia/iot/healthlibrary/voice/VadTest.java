package cn.ac.ia.iot.healthlibrary.voice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvomex.core.ZTRecognizer;
import com.cyvomex.vad.VadCheck;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.ac.ia.iot.sportshealth.AppTestBase;

import static org.junit.Assert.assertEquals;

/** The voice detector's start/stop decision as VadCheck reports it (103 start, 107 voice data, 104 stop, 105 none). */
public class VadTest extends AppTestBase {
    private final List<String> heard = new ArrayList<>();
    private int voiceBytes;
    private final VadCheck vad = new VadCheck(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VadCheck.VAD_DATA) {
                voiceBytes += msg.arg1;
                if (msg.arg2 < 0) {
                    return;
                }
            }
            heard.add(msg.what + (msg.what == VadCheck.VAD_DATA ? " end" : ""));
        }
    }, ZTRecognizer.VD_MODE_DNNENERGY);

    /** ms of 16 kHz PCM16: silence, or a tone of the given amplitude, fed in 250 ms reads like the recorder's. */
    private void feed(int ms, int amplitude) {
        byte[] wave = new byte[ms * 32];
        for (int i = 0; i < ms * 16; i++) {
            short s = (short) (amplitude * Math.sin(i * Math.PI / 20));
            wave[2 * i] = (byte) s;
            wave[2 * i + 1] = (byte) (s >> 8);
        }
        for (int off = 0; off < wave.length; off += 8000) {
            vad.inputVoice(wave, off, Math.min(8000, wave.length - off), false);
        }
        idle();
    }

    @Test
    public void silenceNeverStartsAndEndsAsNoVoice() {
        vad.vadStart();
        feed(3000, 100);
        assertEquals("[]", heard.toString());
        vad.vadStop(true);
        idle();
        assertEquals("[105]", heard.toString());
    }

    @Test
    public void toneStartsThenStopsAfterThePause() {
        vad.vadStart();
        feed(500, 0);
        feed(2000, 8000);
        assertEquals("[103]", heard.toString());
        feed(1000, 0);
        // 5 lead-in frames before the 5 loud ones, the tone, 80 quiet frames: all passed on, the last chunk marked
        assertEquals("[103, 107 end, 104]", heard.toString());
        assertEquals((5 + 200 + 80) * 320, voiceBytes);
    }
}
