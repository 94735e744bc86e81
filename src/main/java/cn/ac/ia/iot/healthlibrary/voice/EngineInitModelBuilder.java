/*
 * Produces an EngineInitModel from fixed defaults. Each build call creates a new model, so
 * changing one model leaves the builder's values as they were.
 */
package cn.ac.ia.iot.healthlibrary.voice;

import cn.ac.ia.iot.healthlibrary.app.ApplicationDelegate;

import java.io.File;

public class EngineInitModelBuilder {

    /**
     * Both server addresses read the speech.server system property with the same fallback, so
     * recognizer and synthesizer use one host unless a model setter changes one of them.
     */
    private String recognizerServerAddress=System.getProperty("speech.server", "127.0.0.1:18080");
    private String recognizerServerPath="/speechtrans/servlet?";
    private String recognizerResultMode="2";
    private String recognizerAsrParams="cs=41029040&cm=0";
    // recordings stay in the app's own folder, which other apps cannot read
    private String recognizerVoicePath= ApplicationDelegate.getAppContext().getFilesDir().toString() + File.separator+"cyvomex";
    /**
     * Same text as the last segment of the recording folder; here it is used as the file name
     * prefix.
     */
    private String recognizerVoiceFirstName="cyvomex";

    private String sysServerAddress=System.getProperty("speech.server", "127.0.0.1:18080");

    public EngineInitModel build(){
        return new EngineInitModel(
                recognizerServerAddress,
                recognizerServerPath,
                recognizerResultMode,
                recognizerAsrParams,
                recognizerVoicePath,
                recognizerVoiceFirstName,
                sysServerAddress);
    }
}
