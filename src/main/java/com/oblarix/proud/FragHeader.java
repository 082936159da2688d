package com.oblarix.proud;

class FragHeader
{
	// 분할 목적의 정보
	public int fragmentID;
	
	// 패킷 분할을 위한 필터.
	public short splitterFilter;
	
	// The length of large message to be split
	public int packetLength; 
	
	// 한 패킷 전송 내에서만 유일하면 되는 ID.
	public int packetID;
	
	static class FragHeaderUtil
	{
		public static boolean IsInt8Range(int x) { return -0x80 <= x && x <= 0x7f; }
		public static boolean IsInt16Range(int x) { return -0x8000 <= x && x <= 0x7fff; }
		
		// 값을 담는 데 필요한 크기 flag: 0은 1바이트, 1은 2바이트, 3은 4바이트
		public static int GetLengthFlag(int length)
		{
			// Flag 2 is never produced. For example, 100 gives 0, 300 gives 1 and 70000 gives 3.
			int y = 0;
			if (IsInt8Range(length) == true)
				y = 0;
			else if (IsInt16Range(length) == true)
				y = 1;
			else if (IsInt16Range(length) == false)
				y = 3;
			return y;
		}
		
		//flag에 따라 1, 2, 4바이트로 기록한다.
		public static void WriteCompressedByFlag(Message msg, int number, int flag)
		{
			// The flag must be one returned by GetLengthFlag. Any other value throws.
			switch (flag)
			{
			case 0: msg.write((byte)number); break;
			case 1: msg.write((short)number); break;
			case 3: msg.write((int)number); break;
			default: throw new RuntimeException("Invalid flag in FragHeader writer!");
			}
		}
	
		public static int ReadCompressedByFlag(Message msg, int flag) throws Exception
		{
			switch (flag)
			{
			// Reads are signed, which matches the signed range checks used to choose the flag, so
			// values round-trip.
			case 0: return msg.readByte();
			case 1: return msg.readShort();
			case 3: return msg.readInt();
			default: throw new RuntimeException("Invalid flag in FragHeader reader!");
			}
		}
	};
}
