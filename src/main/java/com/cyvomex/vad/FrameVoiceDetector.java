package com.cyvomex.vad;

public class FrameVoiceDetector {
	private long hVad = 0;

	public final static int SAMPLE_RATE = 16000;
	public final static int FRAME_LEN_MS = 10;

	public FrameVoiceDetector(int mode) {
		hVad = VadJni.newVad(SAMPLE_RATE, FRAME_LEN_MS, mode);
	}

	protected void finalize() throws Throwable {
		if (hVad != 0) {
			VadJni.delVad(hVad);
		}
		super.finalize();
	}

	/**
	 * 重置VAD内部状态为初始化时状态
	 * 
	 * @return
	 */
	public boolean reset() {
		return VadJni.resetVad(hVad);
	}

	/**
	 * 重置VAD内部状态，接收数据缓冲区及帧号归零
	 * 
	 * @return
	 */
	public boolean restart() {
		return VadJni.restartVad(hVad);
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
		return VadJni.setIntParam(hVad, pid, param);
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
		return VadJni.setFloatParam(hVad, pid, param);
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
		return VadJni.inputWave(hVad, wave, offset, length,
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
		return VadJni.inputFloatWave(hVad, wave, offset, length,
				isEnding);
	}

	/**
	 * 获得语音检测模块当前正在处理的帧号
	 * 
	 * @return - 帧号
	 */
	public int getMaxFrame() {
		return VadJni.getMaxFrame(hVad);
	}

	/**
	 * 获得指定帧的语音/静音/噪声概率
	 * 
	 * @param frame
	 *           - 帧号
	 * @param classType
	 *           - 语音/静音/噪声
	 * @return 返回指定帧的语音/静音/噪声概率
	 */
	public float getFrameProb(int frame, int classType) {
		return VadJni.getFrameProb(hVad, frame, classType);
	}

}
