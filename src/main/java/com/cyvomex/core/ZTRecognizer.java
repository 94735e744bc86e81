/*
 * Captures 16 kHz mono 16-bit microphone audio on a background thread and appends it to a shared
 * buffer. A Handler on the creating thread feeds that audio either to a voice-activity detector or
 * straight to the cloud recognizer. The capture thread only writes audio and posts RECORDING
 * messages with a volume level. The handler reads the new bytes, routes detector segments to the
 * recognizer, and turns detector and recognizer events into listener callbacks. When the detector
 * reports the end of speech, continuous mode restarts detection; otherwise recording stops. One
 * instance is shared, and its buffer offsets are guarded by the class lock.
 */
package com.cyvomex.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvomex.asrcloud.RecognizerCore;
import com.cyvomex.vad.VadCheck;

public class ZTRecognizer {
	
	// 录音音频源（待定）
	private int audioSource = MediaRecorder.AudioSource.MIC;
	// 录音的采样频率
	private static int sampleRateInHz = 16000;
	// 录音的通道
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	// 录音的格式
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private AudioRecord audioRecord;
	private int recBufSizeInBytes = 0;
	
	/**
	 * Ten milliseconds per frame. At 16000 Hz and 2 bytes per sample, waveFrameSize is
	 * 16000*2*10/1000 = 320 bytes, which is used as a floor for the AudioRecord buffer.
	 */
	private static int waveFrameMs = 10;
	
	// 录音是否正在运行，用于线程控制
	private static boolean isRecording = false;
	
	// 是否连续识别
	private boolean isContinuous = false;
	
	public static final String RESULTRET_ALL = "0";				//一次性传递所有结果
	public static final String RESULTRET_CONTINUOUS = "1";		//每句一次传递最终结果，最后传递连接所有子句结果
	public static final String RESULTRET_CONTINUOUS_TEMP = "2";	//每句传递临时结果，结束一句传递最终一句
	public static final String RESULTRET_CONTINUOUS_TEMP_ADD = "3";	//每句传递临时结果，结束一句传递最终一句以及结束的最终结果
	
	public static final String LANGUAGE_AUTO = "li";
	public static final String LANGUAGE_ENGLISH = "en";
	public static final String LANGUAGE_MANDARIN = "ch";
	
	public static final int VD_MODE_DNN = 0;
	public static final int VD_MODE_ENERGY = 1;
	public static final int VD_MODE_DNNENERGY = 2;
	
	// 本地VAD使用的录音缓存数组
	private static int waveFrameSize = sampleRateInHz * 2 * waveFrameMs / 1000;
	/**
	 * 180 seconds at 32000 bytes per second sizes allWaveData at 5,760,000 bytes.
	 */
	private static int maxWaveSec = 180;
	private static byte[] allWaveData = new byte[sampleRateInHz * 2 * maxWaveSec];
	/**
	 * Write offset into allWaveData. It is reset to zero when a capture starts, when a chunk would
	 * pass the buffer end, and when continuous mode restarts detection.
	 */
	private static int waveDataSize = 0;
	
	/**
	 * Set per session in startRecognizer. True sends audio through VadCheck; false sends it
	 * straight to RecognizerCore.
	 */
	private boolean isVAD = true;
	private static ZTRecognizer mRecognizer = null;
	
	/**
	 * Message codes for mainHandler; they share its switch with the VadCheck and RecognizerCore
	 * codes.
	 */
	private static final int RECORDING = 1;
	private static final int STOP_RECORD = 2;
	private static final int START_RECORD = 3;
	private static final int ERROR_RECORD = 5;
	
	/**
	 * Mean absolute amplitude that maps to volume 100.
	 */
	private int maxValue = 3000;
  
	private RecognizerCore recognizerCore;
	
	// 监听事件接口
	private ZTRecognizerListener listener;
	// vad识别类
	private VadCheck mVadCheck;
	
	private Thread audioRecordThread;
	// 保存录音的目录，VAD也用它
	private String voicePath = "";
	
	/**
	 * mainHandler is a field initializer, so it is already built when the constructor hands it to
	 * RecognizerCore.
	 */
	private ZTRecognizer() {
		recognizerCore = new RecognizerCore(mainHandler);
	}
	
	/**
	 * Sets the read size used by the capture thread and creates the VadCheck that stopRecord and
	 * setVADParam call. vdMode is one of the VD_MODE values. The stored voicePath is passed on, so
	 * a path set before init is kept.
	 */
	public void init(int vdMode) {
		recBufSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);
		mVadCheck = new VadCheck(mainHandler, vdMode);
		mVadCheck.setVoicePath(voicePath);
	}
	
	/**
	 * Created on the first call and reused afterwards, so all callers share the audio buffers and
	 * the listener.
	 */
	public static ZTRecognizer getInstance() {
		if (mRecognizer == null) {
			mRecognizer = new ZTRecognizer();
		}
		return mRecognizer;
	}
	
	/**
	 * Falls back to init(VD_MODE_DNNENERGY) when init has not run. With VAD, the recognizer starts
	 * later on VAD_START; without it, the recognizer starts now. Recording starts last, so the
	 * capture thread's first messages find the listener and flags already set.
	 */
	public void startRecognizer(ZTRecognizerListener listener,
			boolean isContinuous, boolean isVad) {
		if(mVadCheck == null)	init(VD_MODE_DNNENERGY);
		isRecording = true;
		this.isContinuous = isContinuous;
		this.isVAD = isVad;
		this.listener = listener;
		if(isVad) {
			mVadCheck.vadStart();	
		} else {
			recognizerCore.start();
		}
		startRecord();
	}

	public void stopRecognizer() {
		Log.d("tag","stopRecognizer 209");
		// Clearing continuous mode keeps any queued VAD_STOP or VAD_NOVOICE from restarting
		// detection.
		isContinuous = false;
		stopRecord();
	}
	
	public void cancelRecognizer() {
		// Dropping the listener first means events handled after this produce no callbacks.
		listener = null;
		isContinuous = false;
		stopRecord();
	}
	
	/**
	 * Clearing isRecording ends the capture loop, and the join waits for it, so AudioRecord is not
	 * stopped and released while read is still using it. Then the detector and recognizer stop and
	 * the read offset resets. Requires mVadCheck, so init must have run.
	 */
	private void stopRecord() {
		isRecording = false;
		if (audioRecordThread != null) {
			try {
				audioRecordThread.join();
				audioRecordThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			Log.d("tag","audioRecord.release()");
			audioRecord = null;
		}
		mVadCheck.vadStop(true);
		recognizerCore.stop();
		recoWaveSize = 0;
	}
	
	private void startRecord() {
		Log.d("tag","start record");
		// The buffer is the device minimum or one 320-byte frame, whichever is larger.
		audioRecord = new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat, Math.max(recBufSizeInBytes,
						waveFrameSize));

		try {
			audioRecord.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			// No thread exists yet at this point, so stopRecord only releases the AudioRecord and
			// stops the detector and recognizer.
			stopRecord();
			return;
		}
		audioRecordThread = new Thread(new AudioRecordThread());
		audioRecordThread.start();
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the instance, and every listener callback arrives there.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ERROR_RECORD:
			case RecognizerCore.ZR_ERROR:	// 识别出错
				
				// The capture thread sends obj "5"; RecognizerCore errors carry their own string.
				// Stopping goes through a posted STOP_RECORD, so the listener receives recError
				// before its stopRecord callback.
				isContinuous = false;
				if (mVadCheck.isWorking()) {
					mVadCheck.vadStop(false);
					Log.d("tag","line ztr 183");
				}
				mainHandler.sendMessage(mainHandler.obtainMessage(STOP_RECORD));
				if (listener != null) {
					listener.recError((String)msg.obj);
				}
				
				break;

			case RECORDING:
				// RECORDING messages still queued after stopRecord are ignored.
				if (!isRecording) {
					return;
				}
				if (listener != null) {
					listener.volume(msg.arg1);
				}
				
				// Only bytes appended since the last message are fed. Several RECORDING messages
				// can be covered by one chunk; the later ones then see zero and return. The offsets
				// are read and moved under the capture thread's lock, so neither a wrap nor a new
				// chunk comes in between.
				synchronized (ZTRecognizer.class) {
					int waveSize = waveDataSize - recoWaveSize;
					if (waveSize <= 0) {
						return;
					}
					if(isVAD) {
						mVadCheck.inputVoice(allWaveData, recoWaveSize, waveDataSize
								- recoWaveSize, false);
					} else if(recognizerCore.isWorking()) {
						recognizerCore.inputVoice(allWaveData, recoWaveSize, waveDataSize
								- recoWaveSize, false);
					}
					recoWaveSize += waveSize;
				}
				
				break;

			case STOP_RECORD:
				Log.d("tag","STOP_RECORD 94");
				if (listener != null) {
					listener.stopRecord();
				}
				stopRecord();
				break;

			case START_RECORD:
				if (listener != null) {
					listener.startRecord();
				}
				break;

			case VadCheck.VAD_DATA:	// 语音数据
				// Segments cut by VadCheck. An arg2 above zero marks the last segment and is
				// passed on as the end flag.
				byte[] vData = (byte[]) msg.obj;
				boolean isEnd = false;
				if (msg.arg2 > 0) {
					isEnd = true;
				}
				if (recognizerCore.isWorking()) {
					recognizerCore.inputVoice(vData, 0, vData.length, isEnd);
				} else {
					Log.d("tag", "recognizerCore.isWorking()");
				}
				break;
			case RecognizerCore.ZR_RESULT:	// 识别结果
				// A message with arg1 equal to 1 returns here, so result is called with isLast
				// false; final text arrives through ZR_STOP. A null result is reported as an empty
				// error.
				if (msg.arg1 == 1) {
					return;
				}
				String result = (String) msg.obj;
				if (listener != null) {
					if (result == null) {
						listener.recError("");
						return;
					}
					listener.result(result, msg.arg1 == 1);
				}
				break;
			case RecognizerCore.ZR_STOP:	// 识别结束
				// A nonzero arg1 only reports the end. A zero arg1 carries the final text in obj,
				// delivered with isLast true; a null obj is reported as an empty error.
				if (msg.arg1 != 0) {
					if (listener != null) {
						listener.stopRecognizer();
					}
					return;
				}
				if (listener != null) {
					if (msg.obj == null) {
						listener.recError("");
						return;
					}
					listener.result((String) msg.obj, true);
				}

				break;
			case VadCheck.VAD_START:	// 开始识别
				// In VAD mode, the recognizer starts only when the detector signals this.
				recognizerCore.start();
				break;
			case RecognizerCore.ZR_START:	// 检测到语音开始
				if (listener != null) {
					listener.startRecognizer();
				}
				break;
			case VadCheck.VAD_STOP:	// 检测到语音结束
				// Continuous mode keeps the microphone open. Both offsets go to zero under the
				// lock, so the capture thread's next chunk lands at the buffer start, and
				// detection restarts from reset state.
				if (isContinuous) {
					// 继续
					// 重置参数从新开始
					synchronized (ZTRecognizer.class) {
						recoWaveSize = 0;
						waveDataSize=0;
					}
					mVadCheck.reset();
					mVadCheck.vadStart();
				} else {
					// 结束录音
					Log.d("tag","VAD_STOP");
					mainHandler.sendMessage(mainHandler.obtainMessage(STOP_RECORD));
				}
				break;
			// Same restart as VAD_STOP in continuous mode. Otherwise recording stops and the
			// listener hears noSpeak.
			case VadCheck.VAD_NOVOICE:
				// 没有检测到语音
				if (isContinuous) {
					// 继续
					// 重置参数从新开始
					synchronized (ZTRecognizer.class) {
						recoWaveSize = 0;
						waveDataSize=0;
					}
					mVadCheck.reset();
					mVadCheck.vadStart();
				} else {
					// 结束录音
					mainHandler.sendMessage(mainHandler.obtainMessage(STOP_RECORD));
					if (listener != null) {
						listener.noSpeak();
					}
				}
				break;

			case RecognizerCore.ZR_HTTPRETRY:	// HTTP重试
				Log.d("tag","CyvoMexRecognizer.ZR_HTTPRETRY");
				break;
				
			}
		}
	};
	
	/**
	 * The path is also kept, so a VadCheck created by a later init receives it.
	 */
	public void setVoicePath(String path){
		recognizerCore.setVoicePath(path);
		voicePath = path;
		if (mVadCheck != null) mVadCheck.setVoicePath(path);
	}
	
	public void setVoiceFirstName(String firstName){
		recognizerCore.setVoiceFirstName(firstName);
	}
	
	public void setServerAddr(String addr) {
		recognizerCore.setServerAddr(addr);
	}
	
	public void setServerPath(String path) {
		recognizerCore.setServerPath(path);
	}
	
	public void setMaxHttpRetry(int value) {
		recognizerCore.setMaxHttpRetry(value);
	}

    public void setModel(String vModel) {
		recognizerCore.setModel(vModel);
	}
	
	public String getServiceType() {
		return recognizerCore.getServiceType();
	}
	
	public void setServiceType(String value) {
		recognizerCore.setServiceType(value);
	}
	public void setPostPackageSize(int postPackageSize) {
		recognizerCore.setPostPackageSize(postPackageSize);
	}
	
	public void setSpeechCodec(String value) {
		recognizerCore.setSpeechCodec(value);
	}
	
	public void setLanguage(String language) {
		recognizerCore.setLanguage(language);
	}
	
	public void setAsrParams(String params) {
		recognizerCore.setAsrParams(params);
	}
	
	public void setResultRetMode(String value) {
		recognizerCore.setResultRetMode(value);
	}
	
	public void setHttpConnectTimeout(int value) {
		recognizerCore.setHttpConnectTimeout(value);
	}
	
	public void setHttpReadTimeout(int value) {
		recognizerCore.setHttpReadTimeout(value);
	}
		
	/**
	 * True while either the recognizer reports working or the capture flag is set.
	 */
	public boolean isWorking() {
		return recognizerCore.isWorking() || isRecording;
	}

	/**
	 * Read offset into allWaveData, advanced on the handler thread. waveDataSize is the write
	 * offset. Both change only under the lock on ZTRecognizer.class.
	 */
	private int recoWaveSize;
	/**
	 * Loops while isRecording is set and reads succeed. Each chunk is measured for volume,
	 * appended to allWaveData and announced with one RECORDING message.
	 */
	private class AudioRecordThread implements Runnable {
		@Override
		public void run() {
			short[] buffer;
			
			// Every read asks for recBufSizeInBytes bytes, the value set by init.
			byte[] bData = new byte[recBufSizeInBytes];
			
			synchronized (ZTRecognizer.class) {
				// A new capture always writes from the start of the buffer.
				waveDataSize = 0;
			}
			mainHandler.sendMessage(mainHandler.obtainMessage(START_RECORD));
			
			while (isRecording) {
				int bufferReadResult = audioRecord.read(bData, 0, recBufSizeInBytes);
				
				// Every error code is negative, so any of them ends the loop below.
				if (bufferReadResult >= 0) {
					
					synchronized (ZTRecognizer.class) {
						// When a chunk would pass the end, both offsets restart at zero, so the
						// copy below starts at index zero.
						if (waveDataSize + bufferReadResult > allWaveData.length) {
							waveDataSize = 0;
							recoWaveSize = 0;
						}
					}
					
					buffer = byteArray2ShortArray(bData,0,bufferReadResult);
					
					// Sum of absolute sample values; its mean over the chunk is the loudness.
					int sumAll = 0;
					for (int i = 0; i < buffer.length; i++) {
						if (buffer[i] < 0) {
							sumAll += (short) -buffer[i];
						} else {
							sumAll += buffer[i];
						}
					}
					
					int meanAmplitude = 0;
					if (buffer.length != 0) {
						meanAmplitude = sumAll / buffer.length; // 当前音量值              
					} else {
						
						// A read of zero or one byte yields no samples, so nothing is copied or
						// posted.
						continue;
					}
					// Example: a mean of 1500 with maxValue 3000 gives 1500*100/3000 = 50; a mean
					// of 4500 gives 150, which is capped to 100.
					int volume = meanAmplitude * 100 / maxValue;
					volume = volume > 100 ? 100 : volume;
					
					synchronized (ZTRecognizer.class) {
						// The copy and the offset update share the handler's lock, so the handler
						// sees either none or all of this chunk.
						System.arraycopy(bData, 0, allWaveData, waveDataSize,
									bufferReadResult);
						waveDataSize += bufferReadResult;
					}
					Message msg = mainHandler.obtainMessage(RECORDING);
					msg.arg1 = volume ;
					mainHandler.sendMessage(msg);
					
				} else {
						// The handler then reports the error and stops recording.
						Message msg = mainHandler.obtainMessage(ERROR_RECORD);
						msg.obj = "5";
					    mainHandler.sendMessage(msg);
					    Log.d("tag","readSize = "+bufferReadResult+" recBufSizeInBytes = "+recBufSizeInBytes);
					break;
				}
			}
		}
	}
	
	/**
	 * Lower values make the volume reach 100 with quieter input.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	
	/**
	 * Needs init first, since it calls the VadCheck that init creates.
	 */
	public void setVADParam(int pid,int value) {
		mVadCheck.setVADParam(pid, value);
	}
	
	/**
	 * Decodes little-endian 16-bit PCM, so bytes 0x34, 0x12 give 0x1234. It reads length bytes
	 * from offset and returns length/2 samples; an odd last byte is dropped.
	 */
	protected short[] byteArray2ShortArray(byte[] data, int offset, int length) {

            short[] retVal = new short[length / 2];
            int index = 0;
            // Ends after length/2 samples or at the end of data, whichever comes first, and
            // entries not reached stay zero. Example: length 6 from offset 0 gives 3 samples.
            for (int i = offset; i + 1 < data.length && length > 1; i = i + 2) {
                int lowbyte = data[i] & 0xff;
                int highbyte = data[i + 1] & 0xff;
                highbyte = (highbyte << 8);
                retVal[index] = (short) (highbyte | lowbyte);

                index++;
                length = length - 2;
            }
            return retVal;

    }
	
	/**
	 * Callbacks arrive on mainHandler's thread. isLast is true only for the final text delivered
	 * through ZR_STOP. volume is at most 100 and comes once per captured chunk.
	 */
	public interface ZTRecognizerListener {
		public void startRecognizer();
		
		public void result(String result, boolean isLast);
		
		public void recError(String info);
		
		public void noSpeak();
		
		public void startRecord();
		
		public void stopRecord();
		
		public void stopRecognizer();

		public void volume(int volume);
	}

}
