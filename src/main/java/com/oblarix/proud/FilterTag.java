package com.oblarix.proud;

// 송신 필터를 판단할 식별자
class FilterTag {

	// 송신자와 수신자 호스트 ID의 하위 4비트를 각각 상위, 하위 4비트에 담습니다.
	public static byte createFilterTag(int srcID, int destID)
	{
		byte tag = 0;
		tag |= (srcID & 0x0f) << 4;
		tag |= (destID & 0x0f);
		return tag;
	}
	
	public static boolean shouldBeFiltered(byte filterTag, int srcID, int destID)
	{
		int recvFilterSrc = (filterTag & 0xf0) >> 4;
		int recvFilterDest = (filterTag & 0xf);
		int srcNibble = srcID & 0xf;
		int destNibble = destID & 0xf;
		// A zero nibble on either side matches anything. For example, tag 0x51 passes src 0x15
		// with dest 1 but filters src 0x16.
		return
			(recvFilterSrc != 0 && srcNibble != 0 && recvFilterSrc != srcNibble) ||
			(recvFilterDest != 0 && destNibble != 0 && recvFilterDest != destNibble);
	}
};
