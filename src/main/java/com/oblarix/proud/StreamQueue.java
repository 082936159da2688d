/*
 * Byte FIFO in one growable array, where headIndex marks the first unread byte and contentsLength
 * the bytes held. Appends copy in, and pops only move the head, compacting when little is left.
 */
package com.oblarix.proud;

class StreamQueue {
	int growBy = 0;
	protected byte[] block = null;
	protected int headIndex = 0;
	int contentsLength = 0;

	public StreamQueue(int growBy) {
		this.growBy = growBy;
		block = new byte[growBy];
	}

	public void pushBack_Copy(byte[] data, int length) {
		// Strict less-than sends an exact fit to the slow path. With block 100, head 0 and 90
		// held, pushing 10 gives 100, so it compacts (a no-op here), needs no resize and writes at
		// 90.
		if (this.headIndex + this.contentsLength + length < block.length) {
			System.arraycopy(data, 0, this.block,
					this.headIndex + contentsLength, length);
			contentsLength += length;
		} else {
			if (this.headIndex > 0 && block.length > 0)
				this.shrink();
			
			if(contentsLength + length > block.length)
			{
				// 새로 할당
				block = Sysutil.resize(block, contentsLength+length+growBy);
			}			
			// Writing at contentsLength is valid because the head sits at 0 by this point.
			System.arraycopy(data, 0, this.block, contentsLength, length);
			contentsLength += length;

		}
	}

	/** 맨 처음으로 앞으로 브록을 당겨온다. */
	private void shrink() {

		if (this.contentsLength > 0)
			System.arraycopy(this.block, this.headIndex, this.block, 0,
					this.contentsLength);
		this.headIndex = 0;
	}
	
	void pushBack_Copy(SendFragRefs sendData) {
		for (int i = 0; i < sendData.getFragmentCount(); ++i) {
			if(sendData.getFragmentData()[i].data != null)
			{				
				// Fragments with null data are skipped.
				pushBack_Copy(sendData.getFragmentData()[i].data, sendData.getFragmentData()[i].length);
			}
		}		
	}


	public int getLength() {
		return contentsLength;
	}


	public int popFront(int length) {
		int min = Math.min(length, contentsLength);
		headIndex += min;
		contentsLength -= min;
		
		// Compacts once the remainder is at most growBy/64; growBy 4096 means 64 bytes or fewer.
		if (contentsLength <= growBy / 64) {
			shrink();
		}
		return min;
	}
	
	public int popAll()
	{
		return popFront(getLength());
	}

	/** 브록의 앞쪽 데이터를 length만큼 data에 복사한다. */
	public void getBlockedData(byte[] data, int length)
	{
		
		// The bytes are not removed, and length must not exceed getLength().
		System.arraycopy(block, this.headIndex, data, 0, length);
	}
}
