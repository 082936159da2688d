/*
 * Encodes a long as a one-byte width flag (1, 2, 4 or 8) followed by the value in the fewest
 * little-endian bytes that hold it, and decodes that form back. makeBlock fills the public
 * filledBlock buffer and filledBlockLength. extractValue reads from a caller's array and sets
 * extractedValue and extracteeLength, which counts the bytes consumed including the flag. Results
 * live in fields, so an instance holds only its last call's outcome.
 */
package com.oblarix.proud;


class CompactScalarValue {
	private byte [] src = null; 
	private int srcLength = 0;
	private int offset = 0;
	/**
	 * 100 bytes is well above the nine that the widest encoding needs.
	 */
	public byte [] filledBlock = new byte[100];
	public int filledBlockLength = 0;
	public long extractedValue = 0;
	public int extracteeLength = 0;

	private void write(byte value) {
		filledBlock[filledBlockLength] = value;
		filledBlockLength++;
	}	

	private void write(short value) {
		final int len = 2;
		System.arraycopy(BytesConverter.toBytes(value),0,filledBlock,filledBlockLength,len);		
		filledBlockLength += len;
	}	

	private void write(int value) {
		final int len = 4;
		System.arraycopy(BytesConverter.toBytes(value),0,filledBlock,filledBlockLength,len);		
		filledBlockLength += len;
	}	

	private void write(long value) {
		final int len = 8;
		System.arraycopy(BytesConverter.toBytes(value),0,filledBlock,filledBlockLength,len);		
		filledBlockLength += len;
	}
	
	private byte readByte() throws Exception {
			// The read must end at or before index srcLength, since offset plus the bytes already
			// read plus the new byte is compared against the length argument.
			if(extracteeLength + 1 > srcLength - offset) throw new Exception("readByte length miss");
			byte value = src[extracteeLength + offset];
			extracteeLength++;
			return value;
	}

	private short readShort() throws Exception {
		if(extracteeLength + 2 > srcLength - offset) throw new Exception("readShort length miss");
		short value = BytesConverter.toShort(src, extracteeLength + offset);
		extracteeLength+=2;
		return value;
	}	

	private int readInt() throws Exception {
		if(extracteeLength + 4 > srcLength - offset) throw new Exception("readInt length miss");
		int value = BytesConverter.toInt(src, extracteeLength + offset);		
		extracteeLength+=4;
		return value;
	}

	private long readLong() throws Exception {
		if(extracteeLength + 8 > srcLength - offset) throw new Exception("readLong length miss");
		long value = BytesConverter.toLong(src, extracteeLength + offset);
		extracteeLength+=8;
		return value;		
	}
	
	public void makeBlock(long src) {
		extractedValue = src;
		final byte flag;
		
		// Resetting the length first makes each call overwrite the previous block instead of
		// appending to it.
		filledBlockLength = 0;

		// Example: 300 is outside the byte range but fits a short, so the block is 0x02, 0x2C,
		// 0x01 and filledBlockLength is 3. For -5 the block is 0x01, 0xFB.
		if(-0x80<=src && src<=0x7F) {
			flag = 0x01;
			write(flag);
			byte b = (byte)src;
			assert(b==src);
			write(b);
		}
		else if(-0x8000 <= src && src<=0x7FFF) {
			flag = 0x02;
			write(flag);
			short b = (short)src;
			assert(b==src);
			write(b);
		}
		else if (-0x80000000 <= src && src<=0x7FFFFFFF) {
			flag = 0x04;
			write(flag);		
			int b = (int)src;
			assert(b==src);
			write(b);
		}
		else {
			flag = (byte)0x08;
			write(flag);
			write(src);
		}
	}

	boolean extractValue(byte[] src, int offset, int length) {
		extracteeLength = 0;
		this.src = src;
		srcLength = length;
		extracteeLength = 0;
		this.offset = offset;
		boolean ret = false;
		try {
			byte flag =readByte();
			// A flag other than 1, 2, 4 or 8 matches no case, so ret stays false. Narrow values
			// are cast to long with sign extension, so 0xFB decodes as -5.
			switch(flag) {
			case 0x01:
				byte b =readByte();
				this.extractedValue = (long)b;
				ret = true;
				break;
			case 0x02:
				short sb =readShort();
				this.extractedValue = (long)sb;
				ret =  true;
				break;
			case 0x04:
				int nb =readInt();
				this.extractedValue = (long)nb;
				ret =  true;
				break;
			case 0x08:
				this.extractedValue = readLong();
				ret =  true;
				break;
			}
		} catch (Exception e) {
			// Too few bytes for the flag or the value lands here and reports failure, leaving
			// extractedValue unchanged.
			return false;
		}
		return ret;
	}
	
}
