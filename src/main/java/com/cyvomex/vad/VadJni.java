/*
 * Declares the native entry points of the ztvad library, along with parameter ids and mode
 * numbers. There are two families of calls: newVad and its partners, used by FrameVoiceDetector,
 * and the vd-prefixed ones, used by VoiceDetector. Each wrapper passes its long handle only to
 * calls of the family that created it.
 */
package com.cyvomex.vad;

public class VadJni {
	/**
	 * Ids passed as pid to setIntParam, setFloatParam and their vd forms.
	 */
	public static final int VD_PARAM_PREFRAMENUM = 1;
	public static final int VD_PARAM_MINVOCFRAMENUM = 2;
	public static final int VD_PARAM_MINSILFRAMENUM = 3;
	public static final int VD_PARAM_MINSILRATIO = 4;
	public static final int VD_PARAM_MINVOCRATIO = 5;
	public static final int VD_PARAM_MINSPEECHFRAMENUM = 6;
	public static final int VD_PARAM_ESTIFRAMENUM = 11;
	public static final int VD_PARAM_MINENERGY = 12;
	public static final int VD_PARAM_MAXENERGY = 13;
	public static final int VD_PARAM_WORKMODE = 14;
	public static final int VD_PARAM_WEBRTCMODE = 15;
	public static final int VD_PARAM_CTXFRAMENUM = 16;
	
	public final static int VD_MODE_DNN = 0;
	public final static int VD_MODE_ENERGY = 1;
	public final static int VD_MODE_DNNENERGY = 2;
	public final static int VD_MODE_WEBRTC = 3;
	
	static {
		// This runs once, when the class is first used; if the library cannot load, the class
		// fails to initialize and no native call works.
		System.loadLibrary("ztvad");
	}

	/**
	 * Returns the handle that the other calls of this family take; the wrappers skip deletion when
	 * it is 0.
	 */
	public static native long newVad(int sampleRate, int frameLenMs, int mode);

	public static native boolean delVad(long hVad);

	public static native boolean resetVad(long hVad);

	public static native boolean restartVad(long hVad);

	public static native int setIntParam(long hVad, int pid, int param);

	public static native int setFloatParam(long hVad, int pid, float param);

	public static native boolean inputWave(long hVad, byte[] wave, int offset,
			int length, boolean isEnding);

	public static native boolean inputFloatWave(long hVad, float[] wave,
			int offset, int length, boolean isEnding);

	public static native int getMaxFrame(long hVad);

	public static native float getFrameProb(long hVad, int frame, int classType);

	public static native int freeze(long hVad, int freeze);

	public static native long vdNewVad(int mode);

	public static native boolean vdDelVad(long hVad);

	public static native boolean vdResetVad(long hVad);

	public static native boolean vdRestartVad(long hVad);

	public static native int vdSetIntParam(long hVad, int pid, int param);

	public static native int vdSetFloatParam(long hVad, int pid, float param);

	public static native boolean vdInputWave(long hVad, byte[] wave, int offset,
			int length, boolean isEnding);

	public static native boolean vdInputFloatWave(long hVad, float[] wave,
			int offset, int length, boolean isEnding);

	public static native int vdGetOffsetFrame(long hVad);

	/**
	 * Returns -1 until voice is found; VadCheck reads a negative value as no voice yet.
	 */
	public static native int vdGetVoiceStartFrame(long hVad);

	public static native int vdGetVoiceStopFrame(long hVad);

	public static native int vdGetVoiceFrameNum(long hVad);

	/**
	 * VadCheck passes the start frame plus the number of frames already fetched.
	 */
	public static native byte[] vdGetVoice(long hVad, int absBegin, int frameNum);

	public static native float[] vdGetFloatVoice(long hVad, int absBegin, int frameNum);

	public static native float[] vdGetVoiceScore(long hVad);
	
}
