/*
 * Holds the seven strings that configure speech recognition and synthesis: the recognizer's
 * address, path, result mode, request parameters, recording folder and file prefix, plus the
 * synthesis server address. EngineInitModelBuilder fills it with defaults, and
 * VoiceRecognizerManager.initEngine copies each value into the engines. The setters let a value be
 * replaced before that call.
 */
package cn.ac.ia.iot.healthlibrary.voice;

public class EngineInitModel {

    /**
     * 服务地址
     */
    private String serverAddress;
    /**
     * 路径
     */
    private String serverPath;
    /**
     * 识别结果返回模式
     */
    private String resultMode;
    /**
     * 识别参数
     */
    private String asrParams;

    /**
     * Folder where the recognizer writes its recordings; initEngine passes it to setVoicePath.
     */
    private String voicePath;
    /**
     * Prefix for recording file names, passed to setVoiceFirstName; the constructor receives it as
     * recognizerVoiceFirstName.
     */
    private String voiceFistName;
    /**
     * 语音合成服务地址
     */
    private String sysServerAddress;

    /**
     * Arguments map to the fields by position, and all are strings, so a swap goes unnoticed; the
     * last argument is the synthesizer's address, not the recognizer's.
     */
    public EngineInitModel(String recognizerServerAddress, String recognizerServerPath, String recognizerResultMode, String recognizerAsrParams, String recognizerVoicePath, String recognizerVoiceFirstName, String sysServerAddress) {
        this.serverAddress = recognizerServerAddress;
        this.serverPath = recognizerServerPath;
        this.resultMode = recognizerResultMode;
        this.asrParams = recognizerAsrParams;
        this.voicePath = recognizerVoicePath;
        this.voiceFistName = recognizerVoiceFirstName;
        this.sysServerAddress = sysServerAddress;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getResultMode() {
        return resultMode;
    }

    public void setResultMode(String resultMode) {
        this.resultMode = resultMode;
    }

    public String getAsrParams() {
        return asrParams;
    }

    public void setAsrParams(String asrParams) {
        this.asrParams = asrParams;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getVoiceFistName() {
        return voiceFistName;
    }

    public void setVoiceFistName(String voiceFistName) {
        this.voiceFistName = voiceFistName;
    }

    public String getSysServerAddress() {
        return sysServerAddress;
    }

    public void setSysServerAddress(String sysServerAddress) {
        this.sysServerAddress = sysServerAddress;
    }


}
