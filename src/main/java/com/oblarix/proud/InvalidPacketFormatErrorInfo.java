package com.oblarix.proud;

import java.util.Arrays;

/**
수신된 패킷의 형식이 잘못된 경우의 에러 정보.
 */
public class InvalidPacketFormatErrorInfo extends ErrorInfo
{
	//마지막으로 수신된 정상적이지 않은 메시지
	public ByteArray lastReceivedMessage;

	
	public InvalidPacketFormatErrorInfo()
	{
		super();
		lastReceivedMessage = null;
	}
	
	@Override
	public String toString() {
		// lastReceivedMessage stays null when no message was given; then "null" is printed.
		ByteArray m = lastReceivedMessage;
		return super.toString()+String.format(",lastReceivedMessage:%s",
				m == null || m.data == null ? null : Arrays.toString(Arrays.copyOf(m.data, m.getCount())) ); 
	}
}
