// Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.ui.RecognizerDialog (called members only): a dialog
// that records 16 kHz mono PCM through AudioRecord until 0.8 s of quiet follows the speech (5 s without
// speech, 10 s at most) and answers, on the main thread, a dictation result computed from what it heard
// (length and loudness of the speech). No speech recogniser is served.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows a prompt, then a background thread reads 10 ms frames from the microphone, counts those
 * with mean absolute sample of 300 or more as speech, and posts to the main thread one final
 * result, or onError if none was heard; dismissing first drops the answer.
 */
public class RecognizerDialog extends Dialog {
    private static final int RATE = 16000;
    private static final int FRAME_BYTES = 320;
    private static final int LOUD = 300;

    private final Map<String, String> params = new HashMap<>();
    private RecognizerDialogListener listener;
    private volatile boolean listening;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        TextView tip = new TextView(context);
        tip.setText("请说话…");
        tip.setPadding(48, 48, 48, 48);
        setContentView(tip);
        if (initListener != null) {
            initListener.onInit(0);
        }
    }

    /**
     * Values are stored but never read, so settings such as end-of-speech silence have no effect
     * here.
     */
    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        listening = true;
        new Thread(this::listen).start();
    }

    @Override
    public void dismiss() {
        listening = false;
        super.dismiss();
    }

    private void listen() {
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES));
        byte[] frame = new byte[FRAME_BYTES];
        int frames = 0, first = -1, last = -1, quiet = 0;
        long loudSum = 0, loudFrames = 0;
        try {
            record.startRecording();
            while (listening && frames < 1000 && (first < 0 ? frames < 500 : quiet < 80)) {
                if (record.read(frame, 0, FRAME_BYTES) < FRAME_BYTES) break;
                long sum = 0;
                for (int i = 0; i < FRAME_BYTES; i += 2) {
                    sum += Math.abs((short) ((frame[i] & 0xff) | (frame[i + 1] << 8)));
                }
                int level = (int) (sum / (FRAME_BYTES / 2));
                if (level >= LOUD) {
                    if (first < 0) first = frames;
                    last = frames;
                    loudSum += level;
                    loudFrames++;
                    quiet = 0;
                } else {
                    quiet++;
                }
                frames++;
            }
        } catch (RuntimeException e) {
            first = -1;
        } finally {
            record.release();
        }
        String text = first < 0 ? null : String.format(Locale.ROOT, "听到%.1f秒的声音，音量%d",
                (last - first + 1) / 100f, Math.min(100, (int) (loudSum / loudFrames) * 100 / 3000));
        new Handler(Looper.getMainLooper()).post(() -> answer(text));
    }

    private void answer(String text) {
        if (!listening) return;
        dismiss();
        if (listener == null) return;
        if (text == null) {
            listener.onError(new SpeechError("没有听到声音"));
            return;
        }
        StringBuilder ws = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            ws.append(i == 0 ? "" : ",").append("{\"cw\":[{\"w\":\"").append(text.charAt(i)).append("\"}]}");
        }
        listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[" + ws + "]}"), true);
    }
}
