/*
 * Integer constants; VadCheck passes MIN_SPEAK_TIME (the VadJni minimum-speech id, 6) and
 * MAX_MUTE_COUNT (the number 3) as parameter ids to VoiceDetector.setParam.
 */
package com.cyvomex.vad;

public class VADParam {
	//没有语音最大超时时间
    public static final int MAX_MUTE_COUNT = 3;
    //有语音最大超时时间
    public static final int MAX_MUTE_VALUE = 1;
    //有语音最小超时时间
    public static final int MIN_MUTE_VALUE = 2;
    //最小语音录制时间
    public static final int MIN_RECORD_TIME = 4;
    //语音允许最大间隔时间
    public static final int MIN_VOICE_COUNT = 5;
    //最小说话语音时长
    public static final int MIN_SPEAK_TIME = VadJni.VD_PARAM_MINSPEECHFRAMENUM;
}
