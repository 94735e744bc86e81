/*
 * Drives the voice search screen end to end: a per-recording source stands in for the microphone,
 * a listener counts the bytes the app writes to any AudioTrack, and each test opens the screen,
 * answers the record permission, taps the voice area and waits for text or playback. The static
 * volatile settings are read on the capture thread, so each test sets them before its first tap.
 * The source provider also remembers the latest AudioRecord, which the failure tests use to see
 * the recording stop.
 */
package cn.ac.ia.iot.healthlibrary.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;

import com.cyvomex.core.ZTRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import cn.ac.ia.iot.healthlibrary.R;
import cn.ac.ia.iot.healthlibrary.ui.base.voiceSearch.SearchActivity;
import cn.ac.ia.iot.healthlibrary.voice.entity.ZTJsonParse;
import cn.ac.ia.iot.healthlibrary.voice.xfyun.SpeachRecognitionDome;
import cn.ac.ia.iot.sportshealth.AppTestBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice search screen against the replacement speech server, the speech-input dialog and the reply parser; the microphone is Robolectric's AudioRecord shadow. */
public class VoiceSearchTest extends AppTestBase {
    /** Milliseconds of tone at the start of each recording, then silence; -1: tone all along. */
    private static volatile int toneMs;
    /** What the microphone's reads return instead of audio (0: audio). */
    private static volatile int readError;
    /**
     * Bytes played so far; answer() expects 6400 per character, that is 0.2 s × 16000 samples × 2
     * bytes.
     */
    private final AtomicInteger played = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);
    private ActivityController<SearchActivity> screen;
    private AudioRecord recorder;
    /**
     * Index of the next sample in the current recording; it sets both the sine phase and the point
     * where the tone ends.
     */
    private long sample;

    @Before
    public void microphoneAndSpeaker() {
        readError = 0;
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // A nonzero setting, such as ERROR_DEAD_OBJECT, is returned as the read result and
                // no audio is written.
                if (readError != 0) {
                    return readError;
                }
                // Little-endian PCM16, low byte first; an odd trailing byte is left as it is.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    // At 16 samples per ms, toneMs 1000 gives tone for samples 0 to 15999 and
                    // silence after; the sine repeats every 40 samples.
                    short s = toneMs < 0 || sample < toneMs * 16L ? (short) (8000 * Math.sin(sample * Math.PI / 20)) : 0;
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // size bytes hold size/32 ms of audio, so 3200 bytes (100 ms) sleep 25 ms.
                    Thread.sleep(size / 128); // four times real time, so the capture thread does not flood the main looper
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        };
        // asked on every read: a new recorder starts a new recording
        ShadowAudioRecord.setSourceProvider(record -> {
            // The first read of a new AudioRecord resets the sample count, so every recording
            // starts with its tone.
            if (record != recorder) {
                recorder = record;
                sample = 0;
            }
            return source;
        });
        // The listener list is static; it is removed in close() so counts never carry into the
        // next test.
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void close() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
        // screen is null when a test never opened it or has already destroyed it.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Override
    protected Activity top() {
        // Valid only after open() has set screen.
        return screen.get();
    }

    /** Opens the screen: the record permission is asked. */
    private void open() {
        // setup() creates, starts and resumes the activity; the idle lets posted work run before
        // the permission request is read.
        screen = Robolectric.buildActivity(SearchActivity.class).setup();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
    }

    private void answerPermission(boolean granted) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        if (granted) {
            // The grant comes before the callback, so a later permission check agrees with the
            // result handed to the screen.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    /** Waits for the recognised text and for its synthesis (16 kHz PCM16, 0.2 s per character) to be played. */
    private String answer() {
        waitFor("answer", () -> text(R.id.stateMessage).startsWith("听到"));
        String said = text(R.id.stateMessage);
        // For example, a 15-character answer must reach 96000 played bytes.
        waitFor("playback", () -> played.get() == said.length() * 6400);
        return said;
    }

    private boolean iconWhite() {
        // The idle icon is recognised by comparing its colour filter with a white SRC_IN filter.
        return new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                .equals(((ImageView) view(R.id.voiceIcon)).getColorFilter());
    }

    @Test
    public void speechIsRecognisedShownAndReadBack() {
        // One second of tone and then silence, so the voice detector sees the pause and ends the
        // utterance itself.
        toneMs = 1000;
        open();
        answerPermission(true);
        click(R.id.voiceArea);
        assertEquals("请说话", text(R.id.stateMessage));
        // the voice detector ends the utterance after the pause; the server decoded the Opus chunks it got
        assertEquals("听到1.0秒的语音，音量100", answer());
        click(R.id.voiceArea);
        assertTrue(iconWhite());
        // the recordings stay in the app's own folder
        assertTrue(new File(screen.get().getFilesDir(), "cyvomex/ztspeechhis/voiceVAD.pcm").length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ztspeechhis").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "cyvomex").exists());
    }

    @Test
    public void secondTapStopsWhileSpeaking() {
        // The tone never stops, so only the second tap can end the utterance.
        toneMs = -1;
        open();
        answerPermission(true);
        click(R.id.voiceArea);
        waitFor("speech heard", () -> false, 2000);
        click(R.id.voiceArea);
        assertTrue(iconWhite());
        String said = answer();
        // The captured length depends on timing, so only the answer's shape is checked, with the
        // text as the failure message.
        assertTrue(said, said.matches("听到\\d\\.\\d秒的语音，音量100"));
    }

    @Test
    public void leavingBeforeTheAnswerCancelsIt() {
        toneMs = -1;
        open();
        answerPermission(true);
        click(R.id.voiceArea);
        waitFor("speech heard", () -> false, 1000);
        click(R.id.voiceArea);
        click(R.id.backArea);
        assertTrue(screen.get().isFinishing());
        // Destroyed here and set to null so close() does not destroy it a second time.
        screen.pause().stop().destroy();
        screen = null;
        waitFor("session end", () -> !ZTRecognizer.getInstance().isWorking());
        idle();
        // No bytes were played, so the late answer was not read out.
        assertEquals(0, played.get());
    }

    @Test
    public void unreachableServerEndsTheRecording() {
        toneMs = -1;
        // Set only while the screen opens and cleared in finally, so other tests keep the normal
        // server; port 1 on localhost gets no answer.
        System.setProperty("speech.server", "127.0.0.1:1");
        try {
            open();
        } finally {
            System.clearProperty("speech.server");
        }
        answerPermission(true);
        click(R.id.voiceArea);
        // recorder is set by the source provider on the first read, so this wait also needs
        // capture to have begun.
        waitFor("recorder stopped", () -> recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
        assertEquals("请说话", text(R.id.stateMessage));
    }

    @Test
    public void failingMicrophoneEndsTheRecording() {
        open();
        answerPermission(true);
        // Set after the permission but before the tap, so the very first read of the new recording
        // fails.
        readError = AudioRecord.ERROR_DEAD_OBJECT;
        click(R.id.voiceArea);
        waitFor("recorder stopped", () -> recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
    }

    @Test
    public void refusedPermissionAndNoNetworkShowTheMessages() {
        open();
        answerPermission(false);
        waitForToast("无法获取话筒权限");
        click(R.id.voiceArea);
        waitForToast("语音识别需要录音权限");
        answerPermission(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next tap report that no network is available.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.voiceArea);
        waitForToast("网络不可用！");
        assertEquals("网络不可用", text(R.id.stateMessage));
    }

    @Test
    public void silentSpeechInputIsAnErrorAndAReplyWithoutBodyParsesToNothing() {
        // Zero means silence from the first sample, so the dialog gets no speech.
        toneMs = 0;
        StringBuilder heard = new StringBuilder();
        SpeachRecognitionDome.getInstance().initSpeech(Robolectric.buildActivity(Activity.class).setup().get(),
                new SpeachRecognitionDome.MyRecognizerListener() {
                    @Override
                    public void result(String json) {
                        heard.append("result:").append(json);
                    }

                    @Override
                    public void recError(String errorDes) {
                        heard.append("error:").append(errorDes);
                    }
                });
        waitFor("answer", () -> heard.length() > 0);
        assertEquals("error:没有听到声音", heard.toString());

        // A reply carrying only an error field has no body and parses to null.
        assertNull(ZTJsonParse.getMsgBody("{\"error\":\"busy\"}"));
    }
}
