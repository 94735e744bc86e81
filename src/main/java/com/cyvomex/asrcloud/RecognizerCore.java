package com.cyvomex.asrcloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvomex.ztcodec.ZtCodec2;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The core of recognizer.
 */
public class RecognizerCore {
	// Status output message: it's an msg begins the recognition.
	public static final int ZR_START = 110;
	// Status output message: it's a msg indicates the voice data has been copied to external.
	public static final int VOC_DATA  = 106;
	// Status output message: it's a msg indicates the recognition is complete.
	public static final int ZR_STOP   = 101;
	// Status output message: it's an msg indicates HTTP retry.
	public static final int ZR_HTTPRETRY = 109;
	// Output message: it's an msg contains recognition result. 
	public static final int ZR_RESULT = 100;
	// Output message: it's an msg contains NLP return.  
	public static final int ZR_NLPRESULT = 108;
	// Output message: it's an msg contains error message.
	public static final int ZR_ERROR  = 102;
	public static final String SERVICETYPE_SPEECHRECO   = "sr";
	public static final String SERVICETYPE_SPEECHNLP    = "s2an";
	private static final String SERVICETYPE_GETASYNCNLP  = "ghn";
	public static final String SERVICETYPE_SPEECHASYNCNLP  = "s2hn";
	public static final String SERVICETYPE_SPEECHTRANS  = "s2t";
	public static final String SERVICETYPE_SPEAKERRECO  = "spid";
	public static final String SPEECHCODEC_OPUS         = "opu";
	public static final String SPEECHCODEC_PCM          = "pcm";
	public static final String SPEECHCODEC_PCM8         = "pc8";
	
	private boolean isWorking;
	private Handler  mainHandler;
	
	private ConcurrentLinkedQueue<byte[]> waveQueue      = new ConcurrentLinkedQueue<byte[]>();
	/**
	 * Holds one endSegment flag per queued frame, in the same order as waveQueue. inputVoice adds
	 * the flag before the frame, so once a frame can be polled its flag is already present.
	 */
	private ConcurrentLinkedQueue<Boolean>endSegmentQueue = new ConcurrentLinkedQueue<Boolean>();
	private boolean endQueue;
	private IOException postQueueError = null;
	private ZtCodec2 ztCodec = new ZtCodec2();
	private long encoder = 0;
	private int waveBufPos;
	private final int FRAME_LENGTH     = 640;
	private byte[] waveFrameBuffer     = new byte[FRAME_LENGTH];
	private byte[] encodeFrameBuffer   = new byte[256];
	private int postPackageLength      = 1000;
	private ByteBuffer encodeBuffer;
	private String recoResult;
	private static boolean isAsyncNlp;
	
	private String serverAddr         = "asr.example:8080";
	private String serverPath         = "/speechtrans/servlet?";
	private String asrParams          = "cs=CS_PLACEHOLDER&un=demo_user";
	private String serviceType;
	private String speechCodec;
	private String resultRetMode;
	private String language;
	private String agent   	          = "android";
	private String asrModel           = "";
	private int maxHttpRetry          = 3;
	private String sessionCookie      = "";
	private int httpConnectTimeout    = 10000;
	private int httpReadTimeout		  = 10000;
	
	private String voiceBasicPath       = "";
	private String voicePath          = "";
	private String voiceFirstName     = "";
	private File voiceFile;
	private FileOutputStream outstream=null;
	private boolean isCancel      = false;
	public  long lastReqTime;
	
	/**
	 * Constructor of RecognizerCore.
	 * 
	 * Usage:<br/>
	 * Set ASR parameters to the recognizer.<br/>
	 * Call <b>start()</b> to begin recognition.<br/>
	 * Call <b>inputVoice()</b> several times to input raw audio to the recognizer.<br/>
	 * Call <b>stop()</b> to terminate audio input.<br/>
	 * Call <b>stopNoResult()</b> to force terminate recognition.<br/>
	 * 
	 * @param mainHandler is an instance of <b>Handler</b>，to send
	 *        the recognition result to UI thread.  
	 */
	public RecognizerCore(Handler mainHandler)
	{
		this.mainHandler = mainHandler;
		
		// Default parameters for speech recognition.
        setServiceType(SERVICETYPE_SPEECHRECO);
        setSpeechCodec(SPEECHCODEC_OPUS);
        setLanguage("ch");
        setResultRetMode("0");
	}
	
	/**
	 *  Start the recognition.
	 *  
	 * @return <b>true</b>: success <br/>
	 *         <b>false</b>: error, has been called before. 
	 */
	public boolean start()
	{
		if (isWorking == true)
			return false;
		
		waveQueue.clear();
		endSegmentQueue.clear();
		endQueue   = false;
		recoResult = null;
		isWorking  = true;
		sessionCookie = "";
		
		(new Thread(procVoiceRun)).start();
		
		// ZR_START is posted after the worker thread has started, so it can reach the handler
		// after early status messages.
		Message message = mainHandler.obtainMessage(ZR_START);
		mainHandler.sendMessage(message);

		// The following codes will create a local voice file.
		if (!"".equals(voiceBasicPath))
		{
			voicePath  = voiceBasicPath+"/"+voiceFirstName+System.currentTimeMillis()+".opu";
			voiceFile = new File(voicePath);
			try {
				voiceFile.createNewFile();
				// A stream left open by a session that ended without an end request is closed, so
				// this session's audio goes to the new file. New files are opened in append mode.
				if (outstream!=null)
					outstream.close();
				outstream = new FileOutputStream(voiceFile, true); 
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Thread to execute speech encoding and sending HTTP request.
	 */
	private Runnable procVoiceRun = new Runnable() {
		
		@Override
		public void run() {
			byte [] waveFrame    = null;
			boolean isEndSegment = false;
			// True when the last processed frame was forced to be the final segment.
			boolean endSent = false;
			boolean sentSomeThing = false;
			encoder       = ztCodec.createEncoder();
			waveBufPos    = 0;
			// Resets the position to 0 so stale encoded bytes from the previous session are not
			// posted.
			encodeBuffer.rewind();
			
			postQueueError = null;
			try {
				while (true) {
					// Get a wave frame from buffer.
					if (waveQueue.isEmpty() == false) {
						waveFrame = waveQueue.poll();
						if (endSegmentQueue.isEmpty() == false)
						{
							isEndSegment = endSegmentQueue.poll();
						} else	isEndSegment = false;
						// If the input is end, the last frame of wave will be treated as final segment.
						if (endQueue == true && waveQueue.isEmpty() == true) {
							endSent = true;
							isEndSegment = true;
						}
						
						// Process the wave frame.
						procVoice(waveFrame, 0, waveFrame.length, isEndSegment);
						sentSomeThing = true;
						
						// While input is still open, go straight back for the next frame. Once it
						// has ended, fall through to the end check below.
						if (endQueue == false)
							continue;
					}
					
					if (waveQueue.isEmpty() == true && endQueue == true) {
						// Send a separate empty end request only if audio was sent and no frame
						// already carried the end marker. An empty session sends nothing.
						if (endSent == false && sentSomeThing == true)
							procVoice(null, 0, 0, true);
						break;
					} 
					//If there is no wave to process, sleep.
					if (postQueueError != null)
						throw postQueueError;
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
					}
					// Frames arrived after the forced final segment, so clear the flag. The end
					// request is then sent again once those frames are processed.
					endSent = false;
				}

				// Send NLP request to server, use async mode.
				if (postQueueError != null)
					throw postQueueError;
				// In async NLP mode, one empty request after all audio fetches the NLP result,
				// which is delivered as ZR_NLPRESULT.
				if (isAsyncNlp == true)
					postVoiceData(null, 0, 0, false, 0, true);
			} catch (IOException ex) {
				ex.printStackTrace();
				Message message = mainHandler.obtainMessage(ZR_ERROR);
				message.obj     = ex.getMessage();
				mainHandler.sendMessage(message);
			} finally {
				Message message = mainHandler.obtainMessage(ZR_STOP);
				Bundle b = new Bundle();
				// On cancel, arg1 is 1 and no result or voice path is delivered. Otherwise arg1 is
				// 0 and obj holds the last response text, which may be null.
				if (isCancel == false) {
					b.putString("VOICE_PATH", voicePath);
					message.arg1 = 0;
					message.obj  = recoResult;
				} else {
					message.arg1 = 1;
					message.obj  = null;  // No result on cancel mode.
				}
				message.setData(b);
				mainHandler.sendMessage(message);
				
				// isWorking is cleared last, so start() cannot begin a new session before the
				// encoder has been released.
				releaseEncoder();
				isWorking = false;
			}
		}
	};
	
	/**
	 * Input the given raw audio data into recognizer. The data must be 16bit PCM.
	 * 
	 * @param voice audio data buffer. The recognizer does not hold this buffer. 
	 * @param offset the start position to read from the buffer.
	 * @param length the length of this raw audio data. 
	 * @param endSegment is true means this raw audio data is end of a sentence or paragraph.
	 */
	public void inputVoice(byte[] voice, int offset, int length, boolean endSegment)
	{
		if (isWorking == false)
			return;
		
		byte [] waveFrame;
		if (offset < 0) offset = 0;
		if (length < 0) length = 0;
		// The caller's buffer is copied because it is not retained. A null or empty input can
		// still end the session through endSegment.
		if (voice != null && length > 0) {
			waveFrame = new byte[length];
			System.arraycopy(voice, offset, waveFrame, 0, length);
			
			endSegmentQueue.add(endSegment);
			waveQueue.add(waveFrame);
		}
		
		if (endSegment == true)
			endQueue = true;
	}
	
	/**
	 * Stop recognition. Response the recognition result.
	 */
	public void stop()
	{
		if (isWorking == false) return;
        endQueue = true;
        isCancel = false;
	}
	
	/**
	 * Force stop recognition. On this mode, the recognition result will not be returned.
	 */
	public void stopNoResult()
	{
		if (isWorking == false) return;
        endQueue = true;
        isCancel = true;
	}
	
	/**
	 * 
	 * @param voice The voice data to encode
	 * @param offset The start position in voice data to start read.
	 * @param length The length of the voice data.
	 * @param isEnd indicates that the end of encoding.
	 * @throws IOException
	 */
	private void procVoice(byte[] voice, int offset, int length, boolean isEnd) throws IOException
	{
		if (isWorking == false) return;
		
		if (offset < 0) offset = 0;
		if (length < 0) length = 0;
		
		// If there is wave data, encode them frame by frame.
		if (voice != null) {
			// Clamps length so reading never runs past the end of voice.
			if (offset + length > voice.length)
				length = voice.length - offset;
			
			//Split the wave data to frames
			while (offset < voice.length && length > 0)
			{
				// Bytes accumulate into a 640-byte frame (320 16-bit samples). A partial frame
				// carries over to the next call through waveBufPos. A trailing partial frame is
				// never encoded, because run() resets waveBufPos to 0 for each session.
				waveFrameBuffer[waveBufPos] = voice[offset++]; 
				length--;
				waveBufPos++;
				if (waveBufPos < waveFrameBuffer.length)
					continue;
				
				if (speechCodec.equals(SPEECHCODEC_OPUS)) {
					short [] shortData = byteArray2ShortArray(waveFrameBuffer, 0, waveFrameBuffer.length);
					int packageLength = ztCodec.encode(encoder, shortData, 0, encodeFrameBuffer);
					// Each Opus packet is stored as a one-byte length followed by the packet
					// bytes. The length fits in a byte only while the encoder output is at most
					// 255 bytes.
					encodeBuffer.put((byte)packageLength);
					encodeBuffer.put(encodeFrameBuffer, 0, packageLength);
				}
				else if (speechCodec.equals(SPEECHCODEC_PCM8)) {
					encodeBuffer.put(waveFrameBuffer);
				}
				waveBufPos = 0;
				
				// Send a part of data to server if the package size is enough.
				if (encodeBuffer.position() >= postPackageLength) {
					// Flush once the buffer reaches the package size. For example, with the
					// default 1000, Opus data is posted about every 1000 bytes of packets.
					postVoiceDataSelector(encodeBuffer.array(), 0, encodeBuffer.position(), false, 0);
					encodeBuffer.rewind();
				}
			}	
			
			//Send end of segment to server
			if (isEnd == true) 
				postVoiceDataSelector(encodeBuffer.array(), 0, encodeBuffer.position(), true, 0);
			
		} else {
			if (isEnd == true) 
				//Send end of segment to server
				postVoiceDataSelector(encodeBuffer.array(), 0, encodeBuffer.position(), true, 0);
		}
		// Audio after an end of segment starts from an empty buffer, so the sent segment is not posted again.
		if (isEnd == true)
			encodeBuffer.rewind();
	}
	
	/**
	 * Selector of sending request, shunt the recognition request or NLP request.
	 * 
	 * @param voice contains audio data.
	 * @param offset the position in the audio buffer to start read.
	 * @param length the length of audio data to read.
	 * @param isEnd true: this is the end of one sentence or paragraph.
	 * @param httpRetry  internal use, call with 0.
	 * @throws IOException
	 */
	protected void postVoiceDataSelector(byte[] voice, int offset, int length, boolean isEnd, int httpRetry) throws IOException
	{
		//Send a copy of the voice data to mainHandler before sending.
		if (voice != null && length > 0)
		{
			byte[] voiceBuffer = new byte[length];
			System.arraycopy(voice, offset, voiceBuffer, 0, length);
			Message message = mainHandler.obtainMessage(VOC_DATA);
			message.obj  = voiceBuffer;
			message.arg1 = 0;
			message.arg2 = length;
			mainHandler.sendMessage(message);
		}
		postVoiceData(voice, offset, length, isEnd, httpRetry, false);
	}
	
	/**
	 * Send audio data to ASR/NLP server via HTTP POST. Multi-thread invoking is NOT allowed.
	 * 
	 * This method will block until the server has been responsed. If the server has not been
	 * responsed, this method will error after the HTTP timeout value.
	 * 
	 * @param voice  is the audio data to be send, may be null to send an empty request.
	 * @param offset is the offset from the voice data buffer begin to fill the package.
	 * @param length is the length of input audio data.
	 * @param isEnd  boolean value means indicates that the current audio data is the end of 
	 *               one sentence or paragraph; or the last audio data of one session.
	 *               
	 * @param httpRetry is a reserved parameter for internal use, call this method with 0.
	 * @param isNlp  true: request the async NLP result instead of the configured service type.
	 * 
	 * @throws IOException if the HTTP service is not accessable or no response after HTTP timeout value.
	 */
	protected void postVoiceData(byte[] voice, int offset, int length, boolean isEnd, int httpRetry, boolean isNlp) throws IOException
	{
		URL               url = null;
		HttpURLConnection connection = null;
		Date startTime = new Date();
        
		// Only the first attempt is written, so a retried chunk is stored once. The async NLP fetch
		// carries no audio.
		if (outstream!=null && voice!=null && httpRetry==0)
			try {
				outstream.write(voice, offset, length);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		if (outstream!=null && isEnd==true) {
			try {
				outstream.flush();
				outstream.close();
				outstream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		String serviceType = this.serviceType;
		// The async NLP fetch reuses the session cookie but asks for service type "ghn" instead of
		// the configured one.
		if (isNlp == true) serviceType = SERVICETYPE_GETASYNCNLP;
		String strUrl = "http://" + serverAddr + serverPath + asrParams 
							+ "&t=" + serviceType + "&sc=" + speechCodec + "&i=" 
							+ language + "&csr=" + resultRetMode;
		if (asrModel != null && asrModel.length() > 0)
			strUrl += "&m=" + asrModel;
		if (agent != null && !"".equals(agent))
			strUrl += "&agent=" + agent;
		if (isEnd == true) {
			strUrl += "&z=1";
		}
        
		url = new URL(strUrl);
		Log.d("tag","url = "+url);
		int responseCode;
		try
		{
			connection = (HttpURLConnection)url.openConnection();     
			connection.setConnectTimeout(httpConnectTimeout);  
			connection.setReadTimeout   (httpReadTimeout);  
            connection.setDoOutput      (true);  
            connection.setDoInput       (true);  
            connection.setRequestMethod ("POST");   
            // Fixed-length mode requires exactly length body bytes to be written. When voice is
            // null, length must be 0.
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("Content-Type", 
            		"application/octet-stream");
            connection.setRequestProperty("Content-Length", String.valueOf(length));
            connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setUseCaches(false);
            
            // The cookie ties the chunked requests of one session together. It is cleared in
            // start() and after any failed request.
            if (sessionCookie.length() > 0) {
            	connection.setRequestProperty("Cookie", sessionCookie);
            }
            
        	connection.connect();
	        //http body  
	        if (voice != null && length > 0) {
		        connection.getOutputStream().write(voice, offset, length);
		        connection.getOutputStream().flush();
	        }

	        //get response  
		    responseCode = connection.getResponseCode();
		    if(responseCode == HttpURLConnection.HTTP_OK) {
		    	String respCookie = ""; 
				// Header index 0 is the status line, whose key is null. Starting at 1 keeps the
				// loop from ending at once.
				int i= 1; 
				for(; ;i++){  
					String key= connection.getHeaderFieldKey(i);  
					if(key==null){  
						break;  
					}  
					if(key.equalsIgnoreCase("set-cookie")){  
						// getHeaderField(key) returns the last value for that name. Only the
						// name=value part before the first ';' is kept.
						String headerField= connection.getHeaderField(key);  
						int cookieEnd = headerField.indexOf(";");
						respCookie = cookieEnd >= 0 ? headerField.substring(0, cookieEnd) : headerField;
					}  
				}  
				// A cookie of 10 characters or fewer is ignored, and the previous session cookie
				// stays in use.
				if (respCookie.length() > 10) sessionCookie = respCookie;  
				
		    	InputStream is = connection.getInputStream();
		    	try {
			    	BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "utf-8"));						             		
			        String responseText = "";
			        boolean is1st = true;
			        String inputStr;
			        try {
						while ((inputStr = streamReader.readLine()) != null)
						{
							if (is1st == true)
								is1st  = false;
							else responseText += "\n";
							responseText += inputStr;
						}
						Log.d("tag", "result = "+responseText);
					    recoResult = responseText;
					    
					    if (is1st == false)
						{
							Message message = mainHandler.obtainMessage(isNlp==true?ZR_NLPRESULT:ZR_RESULT, 
									isEnd==true?1:0, 0, recoResult);
							mainHandler.sendMessage(message);
						} else {
							Log.d("tag", "no result");
						}
					} finally {
				        streamReader.close();
					}
		    	} finally {
		    		is.close();
		    	}
	        }
	    }
	    catch(EOFException eofException) {
		    	eofException.printStackTrace();
		    	if (++httpRetry <= maxHttpRetry) {
		    		Log.d("tag","EOFException, retry " + httpRetry);
		    		Message message = mainHandler.obtainMessage(ZR_HTTPRETRY);
		    		mainHandler.sendMessage(message);
		    		postVoiceData(voice, offset, length, isEnd, httpRetry, isNlp);
		    		return;
		    	} else
		    		throw eofException;
	    } catch(IOException ioException) {
		    	ioException.printStackTrace();
		    	if (++httpRetry <= maxHttpRetry && isEnd == false) {
		    		Log.d("tag","IOException, retry2 " + httpRetry);
		    		Message message = mainHandler.obtainMessage(ZR_HTTPRETRY);
		    		mainHandler.sendMessage(message);
		    		postVoiceData(voice, offset, length, isEnd, httpRetry, isNlp);
		    		return;
		    	} else
		    		throw ioException;
	    } catch(Exception e) {
	    	// Any other failure is reported as an HTTP error below.
	    	responseCode = 1;
	    }
	    finally 
	    {
	    	if (connection != null) connection.disconnect();
	    }
	    if (responseCode != HttpURLConnection.HTTP_OK) {
	    	sessionCookie = "";
	    	throw new IOException("HTTP retcode error: "+responseCode);
	    }
	    // After a retry the outer call returns early, so this time covers only the last attempt.
	    lastReqTime = (new Date()).getTime() - startTime.getTime(); 
	}
	
	/**
	 * Converts 2 bytes to a short.
	 * 
	 * @param byteD is an array of bytes.
	 * @param offset is byteD[] offset.
	 * @param length is the length of bytes to be converted.
	 */
	protected short[] byteArray2ShortArray(byte []byteD, int offset, int length)
	{
		int    i = 0;
		short []shortD = new short[length/2];
		
		while (offset + 1 < byteD.length && length > 1)
		{
			// Little-endian 16-bit PCM, for example bytes 0x34, 0x12 become 0x1234. With an odd
			// length, the trailing byte is ignored.
			shortD[i++] = (short)((byteD[offset]&0x00FF) | (byteD[offset+1]&0x00FF)<<8);
			offset += 2;
			length -= 2;
		}		
		return shortD;
	}
	
	protected void releaseEncoder()
	{
		if (encoder != 0)
		{
			ztCodec.destroyEncoder(encoder);
			encoder = 0;
		}
	}
	
	/**
	 * Feed the given .wav/.pcm file into the recognizer. The result is delivered
	 * through the handler like a normal recognition.
	 * 
	 * @param filepath is the file to be recognized.
	 *        <br/>Wav file is supported, must has a standard 44-byte WAV header.
	 *        <br/>PCM file is supported.  
	 *        
	 * @throws IOException when the file type is not supported or the file can not be read.
	 */
	public void recoFile(String filepath) throws IOException
	{
		// Ignored while a session runs, which avoids a nested start().
		if (isWorking == true)
			return;
		int wavHeaderLen=0;
		if (filepath.endsWith(".wav")) {
			wavHeaderLen = 44;
		} else if (filepath.endsWith(".pcm")) {
			wavHeaderLen = 0;
		} else {
			throw new IOException("Not supported file type: "+filepath);
		}
		FileInputStream fstream = new FileInputStream(filepath);
		start();
		byte[] buffer = new byte[16000];
		int   readLen = 0;
		if (wavHeaderLen > 0) {
			// Skips the 44-byte WAV header. This read's result is not used.
			readLen = fstream.read(buffer, 0, wavHeaderLen);
		}
		// Full 16000-byte reads are sent as ordinary segments, and the last partial read is sent
		// as the end segment. If the file size is an exact multiple of 16000, the last read
		// returns -1, and stop() ends the input instead.
		while ((readLen = fstream.read(buffer)) >= buffer.length)
		{
			inputVoice(buffer, 0, buffer.length, false);
		}
		if (readLen > 0) {
			inputVoice(buffer, 0, readLen, true);
		}
		stop();
		fstream.close();
	}
	
	/**
	 * Set the basic-path for creating local audio file.
	 * 
	 * @param voicepath is the basic-path for creating local audio file.
	 * If this parameter set to "", the audio data will NOT be written
	 * to a local file.
	 * <br/>Ensure that you have got the permission for
	 *  WRITE_EXTERNAL_STORAGE in your AndroidManifest.xml.
	 */
	public void setVoicePath(String voicepath) 
	{
		this.voiceBasicPath = voicepath;
		File path = new File(this.voiceBasicPath);
		if(!path.exists()){
			path.mkdirs();
		}
	}
	
	/**
	 * Set the file-name prefix of audio file, which was automatically creating 
	 * by enabling local audio file storing feature.
	 * 
	 * @param voicefilename is file-name prefix of audio file.
	 */
	public void setVoiceFirstName(String voicefilename)
	{
		this.voiceFirstName = voicefilename;
	}
	 
	@Override
	protected void finalize() throws Throwable {
		releaseEncoder();
		super.finalize();
	}

	/**
	 * Set the server address of the receiver.
	 * 
	 * @param serverAddr is the IP address or domain name with port.
	 */
	public void setServerAddr(String serverAddr)
	{
		// Connection and query setters are ignored while working. Retry count, language and
		// timeouts below have no such guard and take effect on the next request.
		if (isWorking == true)	return;
        this.serverAddr = serverAddr;
    }

	/**
	 * Set the server path of the receiver.
	 * 
	 * @param serverPath is an absolute path of the request.
	 */
	public void setServerPath(String serverPath)
	{
		if (isWorking == true)	return;
        this.serverPath = serverPath;
    }
	
	/**
	 * Set the maximum retry times when HTTP error.
	 * 
	 * @param maxHttpRetry is the maximum HTTP retry times.
	 */
	public void setMaxHttpRetry(int maxHttpRetry)
	{
		this.maxHttpRetry = maxHttpRetry;
    }

	/**
	 * Set the Model of the SpeechRecognizer.
	 * 
	 * @param asrModel will be filled in the "m" parameter of the HTTP request.
	 */
	public void setModel(String asrModel) 
	{
		if (isWorking == true)	 return;
		this.asrModel = asrModel;
	}

	/**
	 * Get the service type of the receiver.
	 * 
	 * @return serviceType: {@link RecognizerCore#SERVICETYPE_SPEECHRECO}, {@link RecognizerCore#SERVICETYPE_SPEECHNLP}.
	 */
	public String getServiceType() {
		return serviceType;
	}

	/**
	 * Set the service type of the receiver.
	 * 
	 * @param serviceType can be: {@link RecognizerCore#SERVICETYPE_SPEECHRECO}, {@link RecognizerCore#SERVICETYPE_SPEECHNLP}.
	 * <br/>The default recognizer's serviceType is {@link RecognizerCore#SERVICETYPE_SPEECHRECO}.
	 */
	public void setServiceType(String serviceType) 
	{
		if (isWorking == true)	 return;
		this.serviceType = serviceType;
		// isAsyncNlp is static, so the last setServiceType call on any instance applies to all
		// instances.
		if (serviceType.equals(SERVICETYPE_SPEECHASYNCNLP))
			isAsyncNlp = true;
		else
			isAsyncNlp = false;
	}

	/**
	 * Set the package size for sending to server.
	 * 
	 * @param size in bytes.
	 */
	public void setPostPackageSize(int size) 
	{
		if (isWorking == true)	 return;
		this.postPackageLength = size; 
		// Reallocates encodeBuffer so its capacity matches the new package size.
		setSpeechCodec(speechCodec);
		
	}
	public void setSpeechCodec(String speechcodec) 
	{
		if (isWorking == true)	 return;
		if (speechcodec.equals(RecognizerCore.SPEECHCODEC_OPUS)) {
			this.speechCodec = speechcodec;
			// The Opus buffer gets 256 extra bytes because the flush at procVoice only happens
			// once position reaches postPackageLength. Before the last append, position is at most
			// postPackageLength - 1, and one packet adds at most 1 + 256 bytes, so the total never
			// exceeds postPackageLength + 256.
			encodeBuffer = ByteBuffer.allocate(this.postPackageLength + 256);
		} else if (speechcodec.equals(RecognizerCore.SPEECHCODEC_PCM8)) {
			this.speechCodec = speechcodec;
			// As above: one more 640-byte frame can be appended before the flush.
			encodeBuffer = ByteBuffer.allocate(this.postPackageLength + FRAME_LENGTH);
		}
	}
	
	/**
	 * Set the recognition language.
	 * 
	 * @param language is the language code, the default is "ch".
	 */
	public void setLanguage(String language)
	{
		this.language = language;
	}

	/**
	 * Set the other asr parameters.
	 * 
	 * @param asrParams will be put into the HTTP request query string as is.
	 */
	public void setAsrParams(String asrParams) 
	{
		if (isWorking == true)	 return;
		this.asrParams = asrParams;
	}

	/**
	 * Set the result return mode.
	 * 
	 * @param resultRetMode will be filled in the "csr" parameter of the HTTP request, the default is "0".
	 */
	public void setResultRetMode(String resultRetMode)
	{
		if (isWorking == true)	 return;
		this.resultRetMode = resultRetMode;
	}

	/**
	 * Set the HTTP connect timeout.
	 * 
	 * @param httpConnectTimeout timeout value in millisecond.
	 */
	public void setHttpConnectTimeout(int httpConnectTimeout)
	{
		this.httpConnectTimeout = httpConnectTimeout;
	}

	/**
	 * Set the HTTP readting timeout.
	 * 
	 * @param httpReadTimeout timeout value in millisecond.
	 */
	public void setHttpReadTimeout(int httpReadTimeout)
	{
		this.httpReadTimeout = httpReadTimeout;
	}
	
	/**
	 * To check if the recognizer is working.
	 * 
	 * @return <b>true</b>: it's working.<br/>
	 *         <b>false</b>: it's not working.
	 */
    public boolean isWorking() { 
    	return isWorking;
    }
}
