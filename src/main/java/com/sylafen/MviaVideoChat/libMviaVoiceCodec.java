package com.sylafen.MviaVideoChat;

public class libMviaVoiceCodec{

  	public int MviaVoiceEncoder(byte[] recvbuf, int size, byte[] sendbuf){
  		return JNIMviaVoiceEncoder( recvbuf, size, sendbuf);
  	}
  	public int MviaVoiceDecoder(byte[] recvbuf, int size, byte[] sendbuf){
  		return JNIMviaVoiceDecoder( recvbuf, size, sendbuf);
  	}

	private native int JNIMviaVoiceEncoder(byte[] recvbuf, int size, byte[] sendbuf);
	private native int JNIMviaVoiceDecoder(byte[] recvbuf, int size, byte[] sendbuf);
	
	static{
		// Loaded when the class initializes; if the library is missing, initialization fails and
		// no codec call can run.
		System.loadLibrary("MviaVoiceCodec");
	}
}
