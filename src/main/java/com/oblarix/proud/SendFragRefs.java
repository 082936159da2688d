/*
 * Holds up to 200 fragment references (a byte array plus a used length) that together form one
 * outgoing payload. The bytes stay in the callers' arrays until an assemble method concatenates
 * them in fragment order.
 */
package com.oblarix.proud;

import java.util.Arrays;

class SendFragRefs {
	private final int MaxCount = 200;
	private Frag[] dataBuf = new Frag[200];
	private int length;

	public SendFragRefs() {
		length = 0;
	}


	public SendFragRefs(Message msg) {
		length = 0;
		
		add(msg.getData().data, msg.getLength());
	}
	
	/**
	 * Copies only the Frag references, so both lists share the same Frag objects.
	 */
	public SendFragRefs(SendFragRefs src) {
		length = 0;		
		
		if(src.length > 0)
			System.arraycopy(src.dataBuf, 0, dataBuf, 0, src.length);			
		length = src.length;
	}
	

	public Frag[] getFragmentData() {
		return dataBuf;
	}


	public int getFragmentCount() {
		return length;
	}
	
	public void setFragmentCount(int value) {
		length = value;
	}

	/**
	 * No capacity check is made: the 201st add throws ArrayIndexOutOfBoundsException.
	 */
	public void add(byte[] fragment, int length) {

		dataBuf[this.length] = new Frag(fragment, length);
		++this.length;
	}
	
	public void add(Message msg) { add(msg.getData().data, msg.getLength()); }
	

	/**
	 * Appends new Frag wrappers after the current ones; the byte arrays themselves stay shared
	 * with src.
	 */
	public void add(SendFragRefs src) {
		
		int cnt =  src.getFragmentCount();
		int offset = this.getFragmentCount();
		this.setFragmentCount(offset + cnt);
		for(int i =0;i < cnt; i++) 
		{
			dataBuf[offset+i] = new Frag(src.dataBuf[i].data, src.dataBuf[i].getLength());
		}
	}


	public int getTotalLength() {
		int ret = 0;
		int cnt = this.length;
		for (int i = 0; i < cnt; i ++)
		{
			ret += dataBuf[i].getLength();
		}
		return ret;				
	}


	/// 길이가 0보다 큰 조각이 하나라도 있으면 false
	public boolean isEmpty() {
		
		// Also true when the list is empty or holds only zero-length fragments.
		for(int i=0;i<length;i++)
		{
			if(dataBuf[i].getLength() > 0)
				return false;
		}
		
		return true;
	}


	public void clear() {				
		// Nulling every slot drops the references so the list no longer holds the callers'
		// buffers.
		Arrays.fill(dataBuf, null);		
		length = 0;
	}


	/** 조각들로 나눠져 있던 데이터를 한개로 합침. */
	public void toAssembledByteArray(ByteArray output) {
		// Appends after whatever output already holds, unlike copyTo, which writes from index 0.
		int srcCount = this.getFragmentCount();
		for (int i=0; i<srcCount; i++)
		{
			output.addRange(dataBuf[i].data, dataBuf[i].getLength());			
		}
	}

	
	/** 조각들로 나눠져 있던 데이터를 한개로 합침. */
	public void toAssembledMessage(Message ret) {

		// Fragments are copied at a running offset: lengths 5 and 3 land at 0 and 5, for a total
		// of 8.
		ret.setLength(this.getTotalLength());

		int cnt = this.getFragmentCount();
		int offset = 0;
		for(int i = 0; i<cnt; i++)
		{
			int fragLen = dataBuf[i].getLength();
			
			System.arraycopy(dataBuf[i].data, 0, ret.getData().data, offset, fragLen);
			offset += fragLen;
		}
	}


	/** 조각들로 나눠져 있던 데이터를 한개로 합침. */
	public void copyTo(ByteArray ret) {
		ret.setCount(getTotalLength());

		int offset = 0;
		int srcCount = this.getFragmentCount();
		for (int i=0; i<srcCount; i++)
		{
			int fragLen = dataBuf[i].getLength();
			System.arraycopy(dataBuf[i].data, 0, ret.data, offset, fragLen);
			offset += fragLen;
		}
	}
}
