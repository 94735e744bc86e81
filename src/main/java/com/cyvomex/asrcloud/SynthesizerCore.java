/*
 * Sends text to an HTTP text-to-speech service on a background thread and reports the returned
 * bytes to a Handler. start or startOpu stores the input, sets isWorking and runs synthesizeRun on
 * a new thread. That runnable creates a codec decoder and takes its bytes either from postTextData
 * or directly from the supplied opu array. It sends ZS_RESULT with the bytes, or ZS_ERROR with
 * arg1 set to SYNSER_ERROR or SYNCONN_ERROR, then releases the decoder and clears isWorking.
 * Address, path and language setters are ignored while a run is active; gender and speed setters
 * are not.
 */
package com.cyvomex.asrcloud;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvomex.ztcodec.ZtCodec2;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SynthesizerCore
{  
	public static final String LANGUAGE_ENGLISH = "";
	public static final String LANGUAGE_MANDARIN = "";
	
	public static final String GENDER_FEMALE = "";
	public static final String GENDER_MALE = "";
	
	public static final int ZS_RESULT = 200;
	public static final int ZS_ERROR = 202;
	
	public static final int SYNSER_ERROR = 204;
	public static final int SYNCONN_ERROR = 206;
		
	
	private static final int MAX_HTTP_RETRY = 5;

	private String serverAddr;      
	private String serverPath; 
	private String language;
	private String gender;
	private float speed;
	
	private Handler mainHandler;

	private String synText = "";
	
	private ZtCodec2 ztCodec = new ZtCodec2();
	/**
	 * Native decoder handle; 0 means none is held.
	 */
	private long decoder = 0;
	
	/**
	 * 320 16-bit samples per decoded frame, two bytes each.
	 */
	private final int FRAME_LENGTH = 640; //bytes
	private final int MAX_SYN_TIME = 600;
	
	private boolean isWorking;
	
	private byte[] synResultWave;
	
	private String ttsParams = "t=t2s&cs=YOUR_CLIENT_ID&un=YOUR_USER_NAME&sc=pcm";

	public SynthesizerCore(Handler handler) {
		serverAddr = "web1.tts-server.example:8080";
		serverPath = "/speechtrans/servlet?";
		speed = 1.0f;
		mainHandler = handler;
		
		setLanguage("");
	}  
	
	@Override
	protected void finalize() throws Throwable {
		releaseDecoder();
		super.finalize();
	}

	/**
	 * Ignored while working so the URL cannot change under a running request.
	 */
	public void setServerAddr(String addr) {
	    if(isWorking)
	    	return;
		serverAddr = addr;
	}

	public void setServerPath(String path) {
	    if(isWorking)
	    	return;
		serverPath = path;
	}

	public void setLanguage(String lang) {
	    if(isWorking)
	    	return;
		language = lang;
	}
	
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public float getSpeed() {
		return speed;
	}

	/**
	 * Clamped to 0.5 to 2.0; for example, 3.0 is stored as 2.0 and 0.2 as 0.5.
	 */
	public void setSpeed(float speed) {
		if(speed < 0.5)
			speed = 0.5f;
		else if(speed > 2.0)
			speed = 2.0f;
		this.speed = speed;
	}

	public boolean isWorking() {
		return isWorking;
	}

	public boolean start(String syntext) {
		// Returns false without starting a thread if a run is active or the text is null or empty.
		if(isWorking || syntext == null || syntext.length() == 0) {
			return false;
		}
		else {
			synText = syntext;
			synResultWave = null;
			isWorking = true;
			// Reset so a text run never returns bytes from an earlier startOpu call.
			isOpu = false;
			
			Thread th = new Thread(synthesizeRun);
			th.start();
		
			return true;
		}
	}
	
	private byte[] opu = new byte[256]; 
	private boolean isOpu = false;
	public boolean startOpu(byte[] opu) {
		if(isWorking || opu == null || opu.length == 0) {
			return false;
		}
		else {
			this.opu = opu;
			synResultWave = null;
			isWorking = true;
			isOpu = true;
			
			Thread th = new Thread(synthesizeRun);
			th.start();
		
			return true;
		}
	}

	public byte[] getSynResultWave() {
		return synResultWave;
	}

	/**
	 * The URL is rebuilt on every call from the current address, path, language, optional gender
	 * and speed.
	 */
	protected byte[] postTextData(String text, int httpRetry) throws IOException {
		byte[] buf = text.getBytes("utf-8");

		String urlstr = "http://" + serverAddr + serverPath + ttsParams + "" + language;
		if(gender != null) {
			urlstr += ("" + gender);
		}
		urlstr += ("" + speed);
		
		Log.d("tag", "synurl = " + urlstr);
		
		URL url = new URL(urlstr);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		try{
		    httpConn.setConnectTimeout(5000);
		    httpConn.setReadTimeout(5000);
		    httpConn.setDoOutput(true);
		    httpConn.setDoInput(true);
		    httpConn.setRequestMethod("POST");
		    httpConn.setFixedLengthStreamingMode(buf.length);
		    httpConn.setRequestProperty("Content-Type",
		        "application/octet-stream");
		    httpConn.setRequestProperty("Content-Length",
		        String.valueOf(buf.length));
		    httpConn.setRequestProperty("Connection", "Keep-Alive");
		    httpConn.setRequestProperty("Charset", "UTF-8");
		    httpConn.setUseCaches(false);
		    httpConn.connect();    
		
		    if (buf != null && buf.length > 0) {
		        OutputStream os = httpConn.getOutputStream();
		        os.write(buf, 0, buf.length);
		        os.flush();
		    }
		    
		    // An EOFException while reading the status retries by recursion. Starting from 0,
		    // attempts 1 to 5 retry and the sixth EOF is rethrown, so there are at most six
		    // requests, each disconnected by its own finally.
		    int code = 0;
		    try {
		    	code = httpConn.getResponseCode();
		    }catch (EOFException e) {
		    	e.printStackTrace();
		    	httpRetry++;
		    	Log.d("CyvoMexSynthesizer", "EOFException, retry " + httpRetry);
		    	if(httpRetry > MAX_HTTP_RETRY){
		    		throw e;
		    	}
		    	return postTextData(text, httpRetry);
			}
		      	
		   	if (code == HttpURLConnection.HTTP_OK) {     //if recv header and then body
		   		
		   		int i = 1;
		   		int content_length = 0;
		   		String session_ID = null;
		   		String key = httpConn.getHeaderFieldKey(i);

		   		// Walks header keys from index 1 until the first null key.
		   		while (key != null) {
		   			String value;
			   		if (key.equalsIgnoreCase("Content-Length")) {
			       		value = httpConn.getHeaderField(key);
			       		// Clamped to 0..2100000; a non-numeric value throws NumberFormatException,
			       		// which is not caught as IOException.
			       		content_length = Integer.valueOf(value).intValue();
			       		if(content_length < 0)
			       			content_length = 0;
			       		else if(content_length > 2100000)
			       			content_length = 2100000;
			   		}
			    	else if (key.equalsIgnoreCase("set-cookie")) {
			       		value = httpConn.getHeaderField(key);
			       		int end = value.indexOf(";");
			       		session_ID = end >= 0 ? value.substring(0, end) : value;
			    	}
			   		else if (key.equalsIgnoreCase("s2s_service_version")) {
			    	}  
			       	key = httpConn.getHeaderFieldKey(++i);
			    }
			   	// A missing or zero length falls back to the maximum buffer size, and the body is
			   	// trimmed after reading.
			   	if(content_length == 0)
			   		content_length = 2100000;
			    InputStream is = httpConn.getInputStream();
			    try{
			    	byte out[] = new byte[content_length];
			    	int b, readCount = 0;
			    	for (int j = 0; j < content_length; j++) {  
			    		b = is.read();
					    if (b != -1)
					    	out[j] = (byte) b;
					    else
					    	break;
					    readCount++;
					}
					// A short read is copied into an exact-size array; zero bytes returns null,
					// which synthesizeRun reports as SYNSER_ERROR.
					if (readCount != out.length) {
						if(readCount == 0)
							return null;
				       	byte temp[] = new byte[readCount];
				       	System.arraycopy(out, 0, temp, 0, readCount);
				        out = temp;
				    }
							
					return out;//wave
			    }finally{
			    	is.close();
			    }
				 
		  	}
		  	else {
		  		// Surfaces in synthesizeRun as SYNCONN_ERROR with this text in obj.
		  		throw new IOException("HTTP error: " + code);
		   	}
		}finally {
		    httpConn.disconnect();
		}
	}

	/**
	 * Input is a series of frames, each a length byte followed by that many payload bytes. The
	 * first pass counts complete frames and the second decodes them. For example, [3,a,b,c,2,d,e]
	 * gives 2 frames and 1280 output bytes. A length byte above 127 reads as negative and ends the
	 * scan, as does a truncated frame.
	 */
	protected byte[] decodeSynBytes(long decoder, byte[] bytes) {
		
		byte[] opu = new byte[256];
		short[] pcm = new short[320];

		int pos = 0;
		int frameCount = 0;
		while(pos < bytes.length) {
			int len = bytes[pos++];
			if(len <= 0)
				break;
			if(pos + len > bytes.length)
				break;
			frameCount++;
			pos += len;
		}
		if(frameCount <= 0)
			return null;

		byte[] out = new byte[frameCount * FRAME_LENGTH];
		pos = 0;
		frameCount = 0;
		while(pos < bytes.length) {
			int len = bytes[pos++];
			if(len <= 0)
				break;
			if(pos + len > bytes.length)
				break;
			System.arraycopy(bytes, pos, opu, 0, len);
			pos += len;
			
			int sampleCount = ztCodec.decode(decoder, opu, len, pcm);
			// A short decode is only logged; all 320 entries of pcm are still copied.
			if(sampleCount != 320)
				Log.d("decodeSynBytes", "decode frame return: " + sampleCount);
			byte[] outbytearr = shortArray2ByteArray(pcm, 0, 320);
			System.arraycopy(outbytearr, 0, out, frameCount * FRAME_LENGTH, FRAME_LENGTH);
			frameCount++;
		}
		return out;
	}
	
	Runnable synthesizeRun = new Runnable() {
		@Override
		public void run() {
			
				// A new decoder is created for every run and released at the end of it.
				decoder = ztCodec.createDecoder();
				
				Message result;
				
				try {
					byte[] wave = null;
					if(isOpu) {
						// Supplied bytes are returned as the result unchanged.
						wave = opu;
					}
					else {
						wave = postTextData(synText, 0);
					}
					if(wave != null && wave.length > 0) {
						synResultWave = wave;
						result = mainHandler.obtainMessage(ZS_RESULT);
						result.obj = synResultWave;
					}
					else {
						result = mainHandler.obtainMessage(ZS_ERROR);
						result.arg1 = SYNSER_ERROR;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					result = mainHandler.obtainMessage(ZS_ERROR);
					result.arg1 = SYNCONN_ERROR;
					result.obj = e1.getMessage();
				}
				// The message is sent before isWorking is cleared, so a handler that calls start
				// immediately still sees the run as active.
				mainHandler.sendMessage(result);
				
				releaseDecoder();
				
				isWorking = false;
		}
	};
	
	/**
	 * Little-endian: 0x1234 becomes 0x34 then 0x12. If data ends before count samples, the
	 * remaining output bytes stay zero.
	 */
	protected byte[] shortArray2ByteArray(short[] data, int start, int count) {
	    byte[] bytes = new byte[count * 2];
	    int k = 0;
	    for (int i = start; i < data.length && count > 0; i++) {
	        bytes[k] = (byte) (data[i] & 0XFF);
	        bytes[k + 1] = (byte) (data[i] >>> 8);
	        count--;
	        k += 2;
	    }
	    return bytes;
	}

	protected void releaseDecoder() {
		// Resetting to 0 makes a second call, such as from finalize after a run, do nothing.
		if(decoder != 0) {
			ztCodec.destroyDecoder(decoder);
			decoder = 0;
		}
	}
}
