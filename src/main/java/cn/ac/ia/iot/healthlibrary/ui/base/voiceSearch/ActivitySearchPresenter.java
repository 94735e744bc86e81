/*
 * Runs speech recognition for the search screen and speaks each final result back. takeView stores
 * the view and initialises the recognizer engine once. onVoiceInput sets the language and starts a
 * session with a reused listener, and onVoiceOver stops it and tells the view. The inner
 * recognizer listener passes final, non-empty text to the view and to the synthesizer, while its
 * other callbacks only log. isRecoding keeps stop calls from acting when no session is running,
 * and dropView cancels recognition and releases both listeners.
 */
package cn.ac.ia.iot.healthlibrary.ui.base.voiceSearch;

import android.text.TextUtils;
import android.util.Log;

import cn.ac.ia.iot.healthlibrary.ui.base.other.IBaseView;
import cn.ac.ia.iot.healthlibrary.util.Logger;
import cn.ac.ia.iot.healthlibrary.voice.EngineInitModelBuilder;
import cn.ac.ia.iot.healthlibrary.voice.VoiceRecognizerManager;

import com.cyvomex.core.ZTRecognizer;
import com.cyvomex.core.ZTSynthesizer;

public class ActivitySearchPresenter implements ActivitySearchContact.Presenter{

    private RecognizerListener mRecognizerListener = null;
    private SynListener mSynListener = null;

    private Logger logger = new Logger("ActivitySearchPresenter");
    private ActivitySearchContact.View mView = null;
    private String language = "chen";
    private boolean isRecoding = false;
    private boolean isRecognizerEngineInit = false;

    @Override
    public void onVoiceInput() {
        // language holds "chen" and nothing in this class changes it, so the recognizer is always
        // switched to "ch" here.
        if ("chen" == language) {
            ZTRecognizer.getInstance().setLanguage("ch");
        } else {
            ZTRecognizer.getInstance().setLanguage("en");
        }

        // One listener is created lazily and reused by every later session until dropView clears
        // it.
        if (null == mRecognizerListener) {
            mRecognizerListener = new RecognizerListener();
        }
        VoiceRecognizerManager.getInstance().startRecognizer(mRecognizerListener, false, true);
        // Marks a running session so that the next onVoiceOver call acts.
        isRecoding = true;
    }

    @Override
    public void onVoiceOver() {
        // With no running session the call returns, so a repeated stop neither stops the
        // recognizer again nor sends a second onVoiceEnd.
        if (!isRecoding)
            return;
        isRecoding = false;
        VoiceRecognizerManager.getInstance().stopRecognizer();
        mView.onVoiceEnd();
    }

    @Override
    public void takeView(IBaseView view) {
        mView = (ActivitySearchContact.View) view;
        // The engine is initialised only on the first attachment; a later takeView on the same
        // presenter just replaces the view.
        if (!isRecognizerEngineInit) {
            VoiceRecognizerManager.getInstance().initEngine( new EngineInitModelBuilder().build());
            isRecognizerEngineInit = true;
        }
    }

    @Override
    public void dropView() {
        mView = null;
        // Stops any active session when the view leaves. mView is already null here, so no
        // onVoiceEnd is sent, and a result still on its way is cancelled.
        if (isRecoding) {
            VoiceRecognizerManager.getInstance().stopRecognizer();
            isRecoding = false;
        }
        ZTRecognizer.getInstance().cancelRecognizer();
        mRecognizerListener = null;
        mSynListener = null;
    }

    private static int MIN_VALUE = 5;
    private static int MAX_VALUE = 100;
    private static int LEVEL_COUNT = 8;
    private static int LEVEL_INTERVAL = MAX_VALUE - MIN_VALUE;
    private static int NO_VOICE_TIME_LONG = 10;
    private static int TIME_STEP = 1;
    private static int WAIT_MORE = 60;

    private class RecognizerListener implements ZTRecognizer.ZTRecognizerListener {

        @Override
        public void startRecord() {
            Log.d("zr", "this is startRecord");
        }

        @Override
        public void stopRecord() {
            Log.d("zr", "this is stopRecord");
        }

        @Override
        public void volume(int currentVolume) {
            logger.e("currentVolumeTest: "+currentVolume);
        }

        @Override
        public void noSpeak() {
            Log.d("zr", "this is noSpeak");
        }

        @Override
        public void startRecognizer() {
            Log.d("zr", "this is startRecognizer");
        }

        @Override
        public void stopRecognizer() {
            Log.d("zr", "this is stopRecognizer");
        }

        @Override
        public void result(String res, boolean isLast) {
            // Partial results and null are dropped; only the last result of a session goes on.
            if ( !isLast || res==null ) {
                return;
            }

            // The two blocks test the same condition, so a final non-empty result reaches
            // onVoiceDecode twice and is also spoken; an empty string does neither.
            if (!TextUtils.isEmpty(res)) {
                Log.d("zr", "this is res1 = " + res);
                mView.onVoiceDecode(res);
            }

            //发出声音
            if ( !TextUtils.isEmpty(res) ) {
                if (mSynListener == null) {
                    // The synthesizer listener is created once and kept until dropView.
                    mSynListener = new SynListener();
                }
                ZTSynthesizer.getInstance().startSynthesizer(res, mSynListener, false);
                mView.onVoiceDecode(res);
            }
        }

        @Override
        public void recError(String error) {
            Log.d("zr", "this is recError");
        }

    }

    /**
     * All synthesis callbacks are empty, so playback start, end and errors have no effect on the
     * screen.
     */
    private class SynListener implements ZTSynthesizer.ZTSynListener {

        @Override
        public void startPlay() {

        }

        @Override
        public void stopPlay() {

        }

        @Override
        public void synError(String error) {

        }

    }
}
