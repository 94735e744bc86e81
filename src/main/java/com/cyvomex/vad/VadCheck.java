/*
 * Runs one detection session at a time over a VoiceDetector and reports its results to a Handler.
 * vadStart restarts the detector and, when voicePath is set, opens a .pcm file. inputVoice copies
 * each chunk into setPostData, which saves the chunk, feeds the detector and posts VAD_START,
 * VAD_DATA for newly found voice, and VAD_SCORE when scoring is enabled. A stop frame or the mute
 * timeout ends the session through vadStop, which posts VAD_STOP or VAD_NOVOICE and closes the
 * file.
 */
package com.cyvomex.vad;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VadCheck {

    private VoiceDetector vad;

    private boolean vadEnabled = true;
    private long inputByteCount = 0;
    
    /**
     * Limit for the byte-derived time in setPostData, applied only while no voice has started; any
     * negative value, the default, turns the timeout off.
     */
    private int maxMuteTime = -1;

    /**
     * Number of voice frames already posted, so each getVoice call fetches only new frames;
     * vadStart zeroes it, vadStop does not.
     */
    private int vadVoiceFrameNum = 0;
    private boolean isWorking = false;
    private boolean voiceStarted = false;
    
	private FileOutputStream out = null;
	
	private boolean scoreEnabled = false;

	private boolean isSave = true;

	// 保存录音的目录（应用自己的目录），为空则不保存
	private String voicePath = "";
	
    private Handler mainHandler;

    /**
     * Message codes posted to mainHandler; VAD_DATA carries the bytes in obj, their length in
     * arg1, and in arg2 either 1 for the final chunk or -1 otherwise.
     */
    public final static int VAD_START = 103;
    public final static int VAD_STOP = 104;
    public final static int VAD_NOVOICE = 105;
    public final static int VAD_DATA = 107;
    public final static int VAD_SCORE = 108;
    
    
    public VadCheck(Handler mainHandler,int mode) {
       this.mainHandler = mainHandler;
       vad = new VoiceDetector(mode);
       // Pid 6 (minimum speech frames) is set to 150; MAX_MUTE_COUNT is the number 3, the same
       // value as VadJni.VD_PARAM_MINSILFRAMENUM, and is set to 80.
       vad.setParam(VADParam.MIN_SPEAK_TIME, 150);
       vad.setParam(VADParam.MAX_MUTE_COUNT,80);
    }
    
    public void setVADParam(int pid,int value){
    	vad.setParam(pid, value);
    }
    
    /**
     * 输入数据
     * 同时写入数据。后期用于vad管理
     * @param buffer
     * @param isEnd
     */
    public void inputVoice(byte[] buffer,int startInx,int length,boolean isEnd){
        // Input outside a vadStart/vadStop session is dropped, and a negative offset or length is
        // clamped to zero.
        if(!isWorking) return;
        if(startInx<0){
            startInx=0;
        }

        if(length<0){
            length=0;
        }
        // Every accepted length counts toward the mute timeout, even when the buffer is null.
        inputByteCount+=length;

        if(buffer!=null && length>0){
            // The chunk is copied to an array of exactly its length because setPostData writes the
            // whole array to the file, not just a range.
            byte[] data = new byte[length];
            System.arraycopy(buffer,startInx,data,0,length);
            setPostData(data,0,data.length,isEnd);
        }
    }
    
    private void setPostData(byte[] buffer,int startInx,int length,boolean isEnd){
    	if(vadEnabled){
    		//写入数据到FIle
            if (out != null) {
                try {
                    out.write(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            vad.inputWave(buffer, startInx, length, isEnd);
            if(vad.getVoiceStartFrame()<0) {
            	if(maxMuteTime < 0) return;
            	//超过最大静音时间，结束VAD
            	int voiceTime = (int)(inputByteCount/16/2);
            	if(voiceTime>maxMuteTime){
            		vadStop(true);
            	}
            	return;
            }

            // Fetches only unposted frames: with start frame 40, 20 frames already posted and 35
            // now found, this asks for 15 frames from frame 60.
            byte[] voiceData = vad.getVoice(vad.getVoiceStartFrame()+vadVoiceFrameNum,vad.getVoiceFrameNum()-vadVoiceFrameNum);
            
            // Only the first non-null batch of a session posts VAD_START, with the absolute start
            // frame in arg1.
            if(vadVoiceFrameNum == 0 && voiceData!=null){
			   voiceStarted = true;

               Message vadMsgStart = mainHandler.obtainMessage(VAD_START);
               vadMsgStart.arg1 = vad.getVoiceStartFrame();
               mainHandler.sendMessage(vadMsgStart);

            }
            vadVoiceFrameNum = vad.getVoiceFrameNum();

            int voiceStopFrame = vad.getVoiceStopFrame();
            if (null != voiceData) {

                int dataLen = voiceData.length;
                Message vadMsgData = mainHandler.obtainMessage(VAD_DATA);
                vadMsgData.obj = voiceData;
                vadMsgData.arg1 = dataLen;
                if (voiceStopFrame >= 0){
                	vadMsgData.arg2 = 1;
                } else {
                	vadMsgData.arg2 = -1;
                }

                mainHandler.sendMessage(vadMsgData);
            }

            if(voiceStopFrame>=0) {
                //当停止帧大于0,则表示语音到结束了
                
                if (scoreEnabled) {
                    float[] score = vad.getVoiceScore();
                    StringBuffer voice = new StringBuffer();
                    StringBuffer noVoice = new StringBuffer();
                    for (int i = 0; i < score.length; i++) {
                        // Each score goes through Math.exp; even indices go to the voice list and
                        // odd ones to the noise list, so scores 0 and 0 give "1.0 &1.0 ".
                        float temp = (float) Math.exp(score[i]);
                        if (i % 2 == 0) {
                            voice.append(temp + " ");
                        } else {
                            noVoice.append(temp + " ");
                        }
                    }
                    Message msgScore = mainHandler.obtainMessage(VAD_SCORE);
                    msgScore.obj = voice.toString()+"&"+noVoice.toString();
                    mainHandler.sendMessage(msgScore);
                }
                
                //发送包尾
                vadStop(true);
                
                //断开
                if (out != null) {
	                try {
	                    out.flush();
	                    out.close();
	                    out = null;
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
            	}
            }
    	}
    }
    
    /**
     * 设置vad 最大静音时间
     * 该接口用于录音超过该时间无录入声音 则自动结束录音该值小于0,则不会因为静音时间过长而结束vad
     * 希望由vad自动结束，可设定一个录音时间
     */
    public void setMaxMuteTime(int time){
    	maxMuteTime = time;
    }

    /**
     * 设置保存录音的目录，应为应用自己的目录；为空则不保存
     */
    public void setVoicePath(String path){
        voicePath = path;
    }

    public void vadStart(){
        if(isWorking)return;
        inputByteCount = 0;
        vadVoiceFrameNum=0;
        isWorking = true;
        vad.restart();
        // Saving needs a non-empty voicePath; an existing voiceVAD.pcm is overwritten, and if
        // opening fails, out stays null and nothing is saved.
        isSave = voicePath.length() > 0;
       
        File file = new File(voicePath + "/ztspeechhis");  
        if (isSave && !file.exists()) {  
            file.mkdirs(); 
        }
		File f = new File(voicePath + "/ztspeechhis/voiceVAD.pcm");

        try {
			if (isSave) {
                f.createNewFile();
                out = new FileOutputStream(f);
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 停止vad
     * notice 是否通知调用者
     * true,通知调用者
     * false,不通知调用者
     */
    public void vadStop(boolean notice){
    	if(!isWorking) return;
        // The caller gets VAD_NOVOICE if no voice data was posted this session, otherwise
        // VAD_STOP.
        if(notice){
            if(!voiceStarted){
                Message vadMsgStop = mainHandler.obtainMessage(VAD_NOVOICE);
                mainHandler.sendMessage(vadMsgStop);
            } else {
                Message vadMsgStop = mainHandler.obtainMessage(VAD_STOP);
                mainHandler.sendMessage(vadMsgStop);
            }
        }

        vad.restart();
        inputByteCount = 0;
        voiceStarted = false;
        isWorking = false;
      //断开
        if (out != null) { 
	        try {
	            out.flush();
	            out.close();
	            out = null;
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
    	}
    }

    public boolean isVadEnabled() {
        return vadEnabled;
    }

    public boolean isWorking() {
        return isWorking;
    }

    
    public void setVadEnabled(boolean enabled) {
    	if(isWorking) return;
        this.vadEnabled = enabled;
    }
    
    public void setScore(boolean isScore) {
        scoreEnabled = isScore;
    }
    
    /**
     * Resets only the detector, leaving the session flags and file untouched.
     */
    public void reset(){
    	if(vad != null){
    		vad.reset();
    	}
    }
}
