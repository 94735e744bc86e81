package com.cyvomex.vad;

public class VoiceDetector {
	private long hVad = 0;

	public final static int SAMPLE_RATE = 16000;
	public final static int FRAME_LEN_MS = 10;

	public VoiceDetector(int mode) {
		hVad = VadJni.vdNewVad(mode);
	}

	protected void finalize() throws Throwable {
		if (hVad != 0) {
			VadJni.vdDelVad(hVad);
		}
		super.finalize();
	}

	/**
	 * 重置VAD内部状态为初始化时状态
	 * 
	 * @return
	 */
	public boolean reset() {
		return VadJni.vdResetVad(hVad);
	}

	/**
	 * 重置VAD内部状态，接收数据缓冲区及帧号归零
	 * 
	 * @return
	 */
	public boolean restart() {
		return VadJni.vdRestartVad(hVad);
	}

	/**
	 * 设置VAD运行时参数
	 * 
	 * @param pid
	 *           - VD_PARAM_...
	 * @param param
	 *           - 参数值
	 * @return SDCERR_OK - 成功, SDCERR_FAIL - 失败
	 */
	public int setParam(int pid, int param) {
		return VadJni.vdSetIntParam(hVad, pid, param);
	}

	/**
	 * 设置VAD运行时参数
	 * 
	 * @param pid
	 *           - VD_PARAM_...
	 * @param param
	 *           - 参数值
	 * @return SDCERR_OK - 成功, SDCERR_FAIL - 失败
	 */
	public int setParam(int pid, float param) {
		return VadJni.vdSetFloatParam(hVad, pid, param);
	}

	/**
	 * 送入二进制语音数据
	 *
	 * @param wave
	 *           二进制语音波形
	 * @param offset
	 *           偏移量
	 * @param length
	 *           数据长度
	 * @param isEnding
	 *           是否需要终止
	 * @return true - 成功
	 */
	public boolean inputWave(byte[] wave, int offset, int length,
									 boolean isEnding) {
		return VadJni.vdInputWave(hVad, wave, offset, length,
			isEnding);
	}
	
	/**
	 * 送入浮点型语音数据
	 *
	 * @param wave
	 *           浮点型语音波形数据
	 * @param offset
	 *           偏移量
	 * @param length
	 *           数据长度
	 * @param isEnding
	 *           是否需要终止
	 * @return true - 成功
	 */
	public boolean inputFloatWave(float[] wave, int offset,
			int length, boolean isEnding) {
		return VadJni.vdInputFloatWave(hVad, wave, offset, length,
				isEnding);
	}

	/**
	 * 获得语音检测模块当前正在处理的帧号
	 * 
	 * @return - 帧号
	 */
	public int getOffsetFrame() {
		return VadJni.vdGetOffsetFrame(hVad);
	}

	/**
	 * 获得开始帧的绝对位置
	 * 
	 * @return 开始帧的绝对位置，如果未检测到有效语音，返回-1
	 */
	public int getVoiceStartFrame() {
		return VadJni.vdGetVoiceStartFrame(hVad);
	}

	/**
	 * 获得结束帧的绝对位置
	 * 
	 * @return 结束帧的绝对位置，如果未检测到有效语音，返回-1
	 */
	public int getVoiceStopFrame() {
		return VadJni.vdGetVoiceStopFrame(hVad);
	}

	/**
	 * 获得有效语音帧的个数
	 * 
	 * @return 有效语音帧的个数
	 */
	public int getVoiceFrameNum() {
		return VadJni.vdGetVoiceFrameNum(hVad);
	}

	/**
	 * 获得有效的语音波形
	 * 
	 * @param frameStart
	 *           - 相对位置
	 * @param frameNum
	 *           - 帧数
	 * @return 返回二进制语音波形数据, 用于送入识别器
	 */
	public byte[] getVoice(int frameStart, int frameNum) {
		return VadJni.vdGetVoice(hVad, frameStart, frameNum);
	}

	/**
	 * 获得有效的语音波形
	 * 
	 * @param frameStart
	 *           - 相对位置
	 * @param frameNum
	 *           - 帧数
	 * @return 返回语音波形数据，浮点型，范围[-32768, 32767]
	 */
	public float[] getFloatVoice(int frameStart, int frameNum) {
		return VadJni.vdGetFloatVoice(hVad, frameStart, frameNum);
	}

	/**
	 * 获得DNN的打分
	 * 
	 * @return DNN打分分数，偶数下标为语音分数，奇数下标为噪声分数
	 */
	public float[] getVoiceScore() {
		return VadJni.vdGetVoiceScore(hVad);
	}
}
