package com.oblarix.proud;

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
		return super.toString()+String.format(",lastReceivedMessage:%s",lastReceivedMessage == null || lastReceivedMessage.data == null ? null
				: java.util.Arrays.toString(java.util.Arrays.copyOf(lastReceivedMessage.data, lastReceivedMessage.getCount())) ); 
	}
}
