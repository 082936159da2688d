/*
 * Thin Java wrappers that forward byte buffers and a size to native encode and decode functions;
 * the static block loads the MviaVoiceCodec native library when the class initializes, before any
 * call.
 */
package com.sylafen.MviaVideoChat;

public class libMviaVoiceCodec{

  	public int MviaVoiceEncoder(byte[] input, int size, byte[] output){
  		return JNIMviaVoiceEncoder( input, size, output);
  	}
  	public int MviaVoiceDecoder(byte[] input, int size, byte[] output){
  		return JNIMviaVoiceDecoder( input, size, output);
  	}

	private native int JNIMviaVoiceEncoder(byte[] input, int size, byte[] output);
	private native int JNIMviaVoiceDecoder(byte[] input, int size, byte[] output);
	
	static{
		System.loadLibrary("MviaVoiceCodec");
	}
}
