/*
 * Forwards recognition calls to the ZTRecognizer singleton and configures it and ZTSynthesizer
 * from an EngineInitModel. The manager keeps no state of its own. Its one instance is created by
 * the holder class the first time getInstance runs.
 */
package cn.ac.ia.iot.healthlibrary.voice;

import com.cyvomex.core.ZTRecognizer;
import com.cyvomex.core.ZTSynthesizer;

/**
 * 语音识别管理类
 * 运用单例模式，利用JVM ClassLoader的加载机制实现
 */


public class VoiceRecognizerManager {
    private VoiceRecognizerManager() {
    }

    public static VoiceRecognizerManager getInstance() {
        return VoiceRecognizerManagerHolder.instance;
    }

    /**
     * 开始录音
     */
    public void startRecognizer(ZTRecognizer.ZTRecognizerListener listener, boolean isLongTime, boolean punctuationFlag) {
        ZTRecognizer.getInstance().startRecognizer(listener, isLongTime, punctuationFlag);
    }

    /**
     * 结束录音
     */
    public void stopRecognizer() {
        ZTRecognizer.getInstance().stopRecognizer();
    }

    /**
     * Calls init with VD_MODE_DNNENERGY before applying the model's recognizer values. Only the
     * server address is set on the synthesizer.
     */
    public void initEngine(EngineInitModel initModel) {
        ZTRecognizer.getInstance().init(ZTRecognizer.VD_MODE_DNNENERGY);
        ZTRecognizer.getInstance().setServerAddr(initModel.getServerAddress());
        ZTRecognizer.getInstance().setServerPath(initModel.getServerPath());
        ZTRecognizer.getInstance().setResultRetMode(initModel.getResultMode());
        ZTRecognizer.getInstance().setAsrParams(initModel.getAsrParams());
        ZTRecognizer.getInstance().setVoicePath(initModel.getVoicePath());
        ZTRecognizer.getInstance().setVoiceFirstName(initModel.getVoiceFistName());
        ZTSynthesizer.getInstance().setServerAddr(initModel.getSysServerAddress());

    }



    /**
     * The JVM initializes this class on first access to instance, so creation is lazy and needs no
     * explicit locking.
     */
    private static class VoiceRecognizerManagerHolder {

        private final static VoiceRecognizerManager instance = new VoiceRecognizerManager();
    }
}
