package com.cyvomex.core;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvomex.asrcloud.SynthesizerCore;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Singleton that requests speech from SynthesizerCore and streams the returned 16 kHz mono 16-bit
 * PCM through AudioTrack.
 */
public class ZTSynthesizer {
	
	// 播放的采样频率
	private static int sampleRateInHz = 16000;
	// 播放的通道
	private static int playChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
	// 播放的格式
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	// 播放缓存大小
	private int playBufSizeInBytes = 0;
	// 存储合成的音频数据
	private ConcurrentLinkedQueue<byte[]> playWave = new ConcurrentLinkedQueue<byte[]>();
	// 是否正在播放
	private static boolean isPlaying = false;
	// 实例
	private static ZTSynthesizer synthesizer = null;
	// SynthesizerCore对象
	private SynthesizerCore synthesizerCore;
	// audioTrack
	private AudioTrack audioTrack;
	// 事件监听接口
	private ZTSynListener listener;
	// 播放线程
	private Thread audioTrackThread;
	// 是否使用本地合成
	boolean isLocalSyn = true;
	boolean isSynEnd = false;
	private static final int STOPPLAY = 4;
	private static final int PLAYING = 3;
	
	private ZTSynthesizer() {
		// 初始化合成对象
		synthesizerCore = new SynthesizerCore(mainHandler);
		// 获取audiotrack需要的最小缓冲区
		playBufSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz,
				playChannelConfig, audioFormat);
	}

	public static ZTSynthesizer getInstance() {
		if (synthesizer == null) {
			synthesizer = new ZTSynthesizer();
		}
		return synthesizer;
	}
	
	public void startSynthesizer(String text, ZTSynListener listener,
			boolean isModel) {
		// The queue is cleared and isSynEnd reset before stopping playback, so a new request never
		// plays leftover audio.
		this.listener = listener;
		// 播放缓冲区数据
		playWave.clear();
		isSynEnd = false;
		if (isPlaying) {
			stopTTS();
		}
		synthesizerCore.start(text);
	}

	public boolean isWorking() {
		return isPlaying;
	}

	/**
	 * Only one track and play thread exist at a time. A result arriving during playback is only
	 * queued: the running thread plays it, or STOPPLAY starts a new thread for it.
	 */
	private void playTTS() {
		if (!isPlaying) {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
					playChannelConfig, audioFormat, playBufSizeInBytes,
					AudioTrack.MODE_STREAM);
			audioTrack.play();
			isPlaying = true;
			audioTrackThread = new Thread(new AudioTrackThread());
			audioTrackThread.start();
		}
	}

	public void stopTTS() {
		// isPlaying is cleared and the track stopped first so the play thread leaves its loops (stop
		// also ends a write in progress). The join waits for that thread before audioTrack is
		// released and set to null.
		if (isPlaying) {
			isPlaying = false;
			audioTrack.stop();
			try {
				// 多线程安全机制，要求内部线程执行完成后再执行外部线程
				audioTrackThread.join();
				audioTrackThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			audioTrack.release();
			audioTrack = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SynthesizerCore.ZS_RESULT:	// 合成结果
				Log.d("zs", "CyvoMexSynthesizer.ZS_RESULT");
				// The core's result array is copied, so later synthesis cannot change audio
				// already queued.
				int len = synthesizerCore.getSynResultWave().length;
				byte[] byteWave = new byte[len];
				System.arraycopy(synthesizerCore.getSynResultWave(), 0, byteWave,
						0, len);
				if (playWave != null) {
					playWave.add(byteWave);
				}
				isSynEnd = true;
				playTTS();
				break;
			case SynthesizerCore.ZS_ERROR:	// 合成出错
				Log.d("zs",
						"CyvoMexSynthesizer.ZS_ERROR = " + msg.arg1);
				// 获取错误信息处理后，返回给上层
				String errInfo;
				// SYNCONN_ERROR maps to the network error text. Any other code maps to the server error
				// text.
				if (msg.arg1 == SynthesizerCore.SYNCONN_ERROR) {
					errInfo = "网络连接错误";
				} else {
					errInfo = "服务器错误";
				}
				if (listener != null) {
					listener.synError(errInfo);
				}
				break;
			case PLAYING:
				if (listener != null) {
					listener.startPlay();
				}
				break;
			case STOPPLAY:
				stopTTS();
				if (listener != null) {
					listener.stopPlay();
				}
				// A result queued after the play thread last looked at the queue gets a new thread.
				if (!playWave.isEmpty()) {
					playTTS();
				}
				break;
			}

		}

	};

	private class AudioTrackThread implements Runnable {
		@Override
		public void run() {
			if (playWave == null) {
				return;
			}
			// Start and end are posted to mainHandler so listener callbacks run on the handler's
			// thread.
			Message startMsg = mainHandler.obtainMessage(PLAYING);
			mainHandler.sendMessage(startMsg);
			byte[] bData = null;
			while (isPlaying) {
				while (!playWave.isEmpty() && isPlaying) {
					bData = playWave.poll();
					audioTrack.write(bData, 0, bData.length);
				}
				
				// Leaves once the synthesis has ended and all queued audio is written.
				if (isSynEnd && playWave.isEmpty()) {
					break;
				}
				
			}
			Log.d("tag","this is 179");
			// STOPPLAY runs stopTTS on the handler thread, which releases the track and joins this
			// thread.
			Message msg = mainHandler.obtainMessage(STOPPLAY);
			mainHandler.sendMessage(msg);
		}
	}
	public void setServerAddr(String addr) {
		synthesizerCore.setServerAddr(addr);
	}

	public void setServerPath(String path) {
		synthesizerCore.setServerPath(path);
	}

	public void setLanguage(String language) {
		synthesizerCore.setLanguage(language);
	}
	

	public interface ZTSynListener {

		public void startPlay();

		public void stopPlay();

		public void synError(String errInfo);
	}

}
