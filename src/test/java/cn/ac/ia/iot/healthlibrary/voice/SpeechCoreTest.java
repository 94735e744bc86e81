package cn.ac.ia.iot.healthlibrary.voice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvomex.asrcloud.RecognizerCore;
import com.cyvomex.core.ZTSynthesizer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.ac.ia.iot.sportshealth.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recognizer and synthesizer cores against the replacement speech server, without the screen. */
public class SpeechCoreTest extends AppTestBase {
    private String stopText, voicePath;
    private boolean stopped;
    private final RecognizerCore core = new RecognizerCore(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RecognizerCore.ZR_STOP) {
                stopped = true;
                stopText = (String) msg.obj;
                voicePath = msg.getData().getString("VOICE_PATH");
            }
        }
    });

    /** One session: ms of tone for each piece (negative: that piece ends a sentence), then stop; the last answer. */
    private String session(int... pieces) {
        core.setServerAddr("127.0.0.1:18080");
        stopped = false;
        assertTrue(core.start());
        for (int ms : pieces) {
            byte[] wave = new byte[Math.abs(ms) * 32];
            for (int i = 0; i < wave.length / 2; i++) {
                short s = (short) (8000 * Math.sin(i * Math.PI / 20));
                wave[2 * i] = (byte) s;
                wave[2 * i + 1] = (byte) (s >> 8);
            }
            core.inputVoice(wave, 0, wave.length, ms < 0);
        }
        core.stop();
        waitFor("session end", () -> stopped && !core.isWorking());
        return stopText;
    }

    /** Waits without running the main looper. */
    private static void sleepUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void pcmAndSentencesReachTheServerOnce() {
        // after an ended sentence only the new audio is sent
        assertEquals("听到0.5秒的语音，音量100", session(-1000, 500));
        core.setSpeechCodec(RecognizerCore.SPEECHCODEC_PCM8);
        assertEquals("听到1.0秒的语音，音量100", session(1000));
    }

    @Test
    public void sessionsWithoutAudioLeaveTheNextRecordingAndTheAnswer() {
        core.setVoicePath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice").getPath());
        core.setServiceType(RecognizerCore.SERVICETYPE_SPEECHASYNCNLP);
        try {
            // the asynchronous answer is asked for even when nothing was said
            assertEquals("没有听到语音", session());
        } finally {
            core.setServiceType(RecognizerCore.SERVICETYPE_SPEECHRECO);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the next file has another name
        session(1000);
        assertTrue(new File(voicePath).length() > 0);
    }

    @Test
    public void answerArrivingAsPlaybackEndsIsPlayed() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            ZTSynthesizer tts = ZTSynthesizer.getInstance();
            tts.setServerAddr("127.0.0.1:18080");
            idle();
            tts.startSynthesizer("一", null, false);
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // the second text is asked for once the first answer is in, its answer is handled once that one is played
            sleepUntil(() -> !main.isIdle());
            Thread.sleep(200);
            tts.startSynthesizer("二", null, false);
            Thread.sleep(500);
            main.runOneTask();
            sleepUntil(() -> played.get() == 6400);
            Thread.sleep(200);
            waitFor("second answer", () -> played.get() == 12800);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }
}
