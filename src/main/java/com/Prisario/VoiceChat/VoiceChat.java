package com.Prisario.VoiceChat;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

import com.sylafen.MviaVideoChat.libMviaVoiceCodec;

/**
 * Captures microphone audio at 8000 Hz, mono, 16-bit, encodes it and hands it to SendData.
 * Received audio is decoded into one of four player slots, and each slot plays on its own
 * AudioTrack through its own handler.
 */
public  class VoiceChat implements Runnable{
	private static final int STATE_INIT = 1;
	private static final int STATE_STARTED = 2;
	private static final int STATE_SUSPENDED = 3;
	private static final int STATE_STOPPED = 4;


	// 음성 코덱 객체
	libMviaVoiceCodec codec = new libMviaVoiceCodec();
	
	public AudioRecord audioRecord;
	
	byte[] captureBuf = new byte[16000];	//원본 음성 버퍼 
	public byte[] a_sndbuf = new byte[16000];	//인코딩 완료된 녹음
	
	/**
	 * A read adds at most 4096 bytes and a flush happens once 4096 is reached, so Aoffset stays
	 * below 8192, well inside 32000.
	 */
	public byte[] audioBuf = new byte[32000];					// 포팅
	public int Aoffset = 0;

	byte[] dataBuf = new byte[384000];
	byte[] decodedBuf1 = new byte[16000];   //디코딩된 오디오 데이터용
	byte[] decodedBuf2 = new byte[16000];
	byte[] decodedBuf3 = new byte[16000];
	byte[] decodedBuf4 = new byte[16000];

	//AudioTrack object
	public static AudioTrack track1;  //auido track 음 출력용
	public static AudioTrack track2;
	public static AudioTrack track3;
	public static AudioTrack track4;
 	
	Handler mHandler1;	//각각의 스레드 
	Handler mHandler2;  
    Handler mHandler3;  
    Handler mHandler4; 

	public int RecordBufSize;
	
	/**
	 * Volatile because the caller's thread writes it and the capture thread reads it in run().
	 */
	static volatile int ThreadState = 0;

	static long before_time = 0L;
	static int packetCount = 0;
	static long total_time = 0L;


	//Thread 종료 확인용 변수
	Thread mRun;
	
	int rcvsize;
  
  //생성자
	VoiceChat()
	{     	
        VoiceChatInit();
    
	}
	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------

  //초기화 함수
	private void VoiceChatInit()
    {
          // Every read and write here uses RecordBufSize*2*2 = 4096 bytes, which is 2048 16-bit
          // samples, or 256 ms at 8000 Hz.
          RecordBufSize = 1024; 	//인식 버퍼 사이즈
          
          audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,     
                  8000,										//샘플링 비율    
                  AudioFormat.CHANNEL_IN_MONO,				//1 채널  
                  AudioFormat.ENCODING_PCM_16BIT, 			//16bit  
                  RecordBufSize*2*2);							//버퍼 사이즈

          // 쓰레드객체 생성 
          mRun = new Thread(this);
          ThreadState = STATE_INIT;

          mHandler1 = new Handler() {								//각각의 핸들러 생성 
              public void handleMessage(Message msg) {  
                  switch (msg.what) {  
                  case 2000:  										//생성된 핸들러 2000
                  	 	  // Each message carries its own copy of the decoded audio, at the length
                  	 	  // the decoder returned, so a backlog plays every message in turn.
                  	 	  track1.write((byte[]) msg.obj, 0, ((byte[]) msg.obj).length);					//받은 버퍼 출력
                  	  break;}}};  
          
          mHandler2 = new Handler() {
              public void handleMessage(Message msg) {  
                  switch (msg.what) {  
                  case 2000:  
                  	 	  track2.write((byte[]) msg.obj, 0, ((byte[]) msg.obj).length); 
                  	 	  break;}}}; 

          mHandler3 = new Handler() {
        	  public void handleMessage(Message msg) {  
        		  switch (msg.what) {  
        		  case 2000:  
        			  track3.write((byte[]) msg.obj, 0, ((byte[]) msg.obj).length); 
        			  break;}}}; 
        	  
          mHandler4 = new Handler() {
        	  public void handleMessage(Message msg) {  
        		  switch (msg.what) {  
        		  case 2000:  
        			  track4.write((byte[]) msg.obj, 0, ((byte[]) msg.obj).length); 
        			  break;}}}; 

          // A 16000-byte track buffer holds 8000 samples, which is one second at 8 kHz.
          track1 = new AudioTrack( AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                  AudioFormat.ENCODING_PCM_16BIT, 16000, AudioTrack.MODE_STREAM);
          track2 = new AudioTrack( AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                  AudioFormat.ENCODING_PCM_16BIT, 16000, AudioTrack.MODE_STREAM);
          
          track3 = new AudioTrack( AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                  AudioFormat.ENCODING_PCM_16BIT, 16000, AudioTrack.MODE_STREAM);
          track4 = new AudioTrack( AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                  AudioFormat.ENCODING_PCM_16BIT, 16000, AudioTrack.MODE_STREAM);
                    
          // Tracks start stopped; SetVoiceChat(1) flushes them and starts playback.
          track1.stop();
          track2.stop();
          track3.stop();
          track4.stop();   
    }

	
	//--------------------------------------------------------------------------------------------
	// 스레드 실행 부분 - run함수 실행 
	//--------------------------------------------------------------------------------------------
	public void run() {
		// 이함수가 호출되었다는 말은 스레드가 start되었다는말
		// 스레드 동작 부분
		while(true)
		{  
			// While suspended, the thread sleeps about a day; Thread_resume wakes it with
			// interrupt().
			if (ThreadState == STATE_SUSPENDED ) { 
				try { 
					 System.out.println("[handle] suspending...");
					 //stop, resume함수가 나오면서 더 긴시간의 slelp을 해야 하는데
					 //return을 사용하는 방법도 있지만
					 //효율적인 sleep을 알지 못해 너무 긴시간 (약24시간정도)
					 Thread.sleep(86400000);
					 continue;
				} 
				catch (InterruptedException e) {
					// An interrupt that arrives while the state is still suspended goes back to
					// sleep.
					if( ThreadState == STATE_SUSPENDED )
						continue;
					System.out.println("[handle] resuming...");
				} 
			}
			// Only the stopped state ends the loop and the thread.
			if( ThreadState == STATE_STOPPED)
				return;
			
			// 녹음과 녹음데이터를 C++에 넘기는 함수
			audioCapture();
		}	
	} 
	
	
	/**
	 * A Thread can be started only once, so starting is allowed only from STATE_INIT.
	 */
	public synchronized void Thread_start(){
		if( ThreadState != STATE_INIT) {
	    		throw new IllegalStateException("already started"); 
	    	} 
	    	mRun.start(); 
	    ThreadState = STATE_STARTED; 
    }
	 //  스레드를 재개시킨다. 
	public synchronized void Thread_resume() { 
	    // Resume does nothing when the thread is running or was never started.
	    if (ThreadState == STATE_STARTED || ThreadState == STATE_INIT) 
	    	return; //정지상태가 아니면 안한다. 
	 
	    if(ThreadState == STATE_STOPPED) {
	    	throw new IllegalStateException("already stopped"); 
	    } 
	 
	    // The state is set before interrupt() so the woken thread sees STARTED and falls through
	    // to capture.
	    ThreadState = STATE_STARTED;
	    // sleep상태에서 interrupt()를사용하면 예외가 발생하면서 
	    // suspend()상태일때는 예외가발생하지않는다.
	    mRun.interrupt(); 
	 }
	 
	 //  스레드를 일시정지한다. 
	 public synchronized void Thread_suspend() { 
	    if (ThreadState == STATE_SUSPENDED){ 
	        return; //이미 정지상태면 안한다. 
	    } 
	    if (ThreadState == STATE_INIT){ 
	        throw new IllegalStateException("not started yet");
	    	} 
	    if(ThreadState == STATE_STOPPED){ 
	        throw new IllegalStateException("already stopped");
	      
	    }
	 
	 //중지 상태로 만든후 sleep하고 interrupt되면 예외 발생후 sleep을 
	 //깨우고 isSuspended을 탈출한다.일시정지상태에서 
	 //interrupt되면 예외가 발생하지 않는다.
	    ThreadState = STATE_SUSPENDED;
	     
	 }
	 
	 
	 //  이미 종료된 상태면 예외를 던진다. 
	 public synchronized void Thread_stop() {
	    if (ThreadState == STATE_STOPPED) 
	        throw new IllegalStateException("already stopp");   
	}

	 public synchronized void Thread_join() {
	}
	 
	/**
	 * One capture step. A read can return fewer bytes than asked, and zero or negative results are
	 * skipped; bytes pile up in audioBuf until at least 4096 are held.
	 */
	public void audioCapture(){
		
		int readSize = audioRecord.read(captureBuf, 0, RecordBufSize*2*2);	//녹음
		if( readSize <= 0)
			return;
		
		//녹음된 음성을 모아서 처리한다.
		System.arraycopy( captureBuf, 0, audioBuf, Aoffset,  readSize);
		
		Aoffset += readSize;

		if( Aoffset >= RecordBufSize*2*2)
		{	
			
			// The whole accumulated block is encoded at once. Only encoded sizes of 301 to 2499
			// bytes go to SendData; other sizes are dropped.
			int encodedSize = codec.MviaVoiceEncoder(audioBuf, Aoffset, a_sndbuf);		//인코딩

			Log.e("음성지원", "녹음된 바이트 수!! "+Aoffset+", 압축된 바이트 수 : "+encodedSize+", 레코드 버퍼사이즈 "+RecordBufSize*2*2);

			//송신용 인터페이스(데이터와 데이터의 크기를 인자로 전달)
			if( 300 < encodedSize && encodedSize <2500)
				SendData(a_sndbuf,encodedSize);	
			
			// The offset is reset even when the encoded block was not sent.
			Aoffset = 0;
		}	
	}
	
	//오디오 채팅 켜고 끌때(0=끄기,1=켜기)
	public void SetVoiceChat(int onoff)
	{
		// Repeating the current value is a no-op. VC_State starts at -1, so the first call with 0
		// or 1 always acts.
		if( VC_State != onoff)
		{
			VC_State = onoff;
					
			switch(onoff)
			{
			case 0: 	//끄기  
				
				Log.e("음성지원", "보이스채팅을 중단합니다");
				
				bVoiceChat = false;
				
				// 현재 스레드가 돌고 있다면 멈춘다.
				if (mRun != null && mRun.isAlive()) 
				{
					// Suspend throws if the thread was never started; the exception is logged and
					// shutdown continues.
					try { Thread_suspend();}catch (Exception e) {Log.e("Thread End Error","Exception"+e);	e.printStackTrace();}
				}
				

				audioRecord.stop();
				track1.stop();  
				mHandler1.removeMessages(2000);  
				track2.stop();
				mHandler2.removeMessages(2000); 
				track3.stop(); 
				mHandler3.removeMessages(2000); 
				track4.stop();  
				mHandler4.removeMessages(2000); 
				
				break;

			case 1:		//켜기
				Log.e("음성지원", "보이스채팅을 (재)시작합니다");
				
				bVoiceChat = true;
				
				// The recorder and tracks are started before the thread starts or resumes, so its
				// first read finds an active recorder.
				audioRecord.startRecording();			//녹음 시작
				track1.flush();
				track1.play();
				track2.flush();
				track2.play();
				track3.flush();
				track3.play();
				track4.flush();
				track4.play();
				
				if( ThreadState == STATE_INIT)				//Thread가 초기상태	
				{
					Thread_start();
				}
				//Thread가 정지상태
				else if( ThreadState == STATE_SUSPENDED)
				{
					Thread_resume();
				}
				
				break;
			}
		}
	}

	/**
	 * Static, so this state is shared by all instances.
	 */
	static int VC_State = -1;									//오디오 채팅 상태
	public static boolean bVoiceChat = false;							 

	public synchronized void SendData(byte[] data, int len){
		Log.e("음성지원", "SendData : 데이타를 C++로 보내는 함수");
	}	
	
	/**
	 * chatIndex 0 to 3 picks the decode buffer and handler. A copy of the decoded data is played
	 * later on the handler's thread, not inside this call.
	 */
	public synchronized void ReceiveData(byte[] data,int len, int chatIndex){		
		
		if(bVoiceChat == false)
			Log.e("음성지원", "ReceiveData: 데이터는 받았지만 보이스채팅 중이 아니다."+len);
		else  //보이스 채팅 중이면 오디오 출력
		{
			Log.e("음성지원", "ReceiveData: C++에서 데이타를 받는 함수"+len);
			
			// 디코더
			switch(chatIndex)
			{
			case 0:		//Player 1
				int dLen = codec.MviaVoiceDecoder(data, len, decodedBuf1);	//디코딩
				
				Log.e("음성지원", "디코딩된 데이타 길이" +dLen);
				Message msg1 = Message.obtain(mHandler1, 2000, Arrays.copyOf(decodedBuf1, dLen)); 
				mHandler1.sendMessage(msg1);
				
				break;

			case 1:		//Player 2
				int d2Len = codec.MviaVoiceDecoder(data, len, decodedBuf2);	//디코딩
				
				Log.e("음성지원", "디코딩된 데이타 길이" +d2Len);
				Message msg2 = Message.obtain(mHandler2, 2000, Arrays.copyOf(decodedBuf2, d2Len)); 
				mHandler2.sendMessage(msg2);
				
				break;

			case 2:
				int d3Len = codec.MviaVoiceDecoder(data, len, decodedBuf3);	//디코딩
				
				Message msg3 = Message.obtain(mHandler3, 2000, Arrays.copyOf(decodedBuf3, d3Len)); 
				mHandler3.sendMessage(msg3);
				
				break;

			case 3:												//Player 4
				int d4Len = codec.MviaVoiceDecoder(data, len, decodedBuf4);	//디코딩

				Message msg4 = Message.obtain(mHandler4, 2000, Arrays.copyOf(decodedBuf4, d4Len)); 
				mHandler4.sendMessage(msg4);
			
				break;

			default:
				Log.e("음성지원", "파티원이 4명이 넘는건가??");
				break;
			}
		}
	}	
	
}
