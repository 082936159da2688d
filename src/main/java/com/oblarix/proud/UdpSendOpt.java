package com.oblarix.proud;

class UdpSendOpt
{
	/** 보내는 메시지의 우선순위를 지정한다. 0이 가장 중요한 것이다. Message Priority를 참고하라. */
	public MessagePriority priority = MessagePriority.Last;

	public UdpSendOpt()
	{

	}
	
	public UdpSendOpt(MessagePriority priority, boolean isProudNetSpecificRmi)
	{
		this.priority = priority;
		INTERNAL_USE_isProudNetSpecificRmi = isProudNetSpecificRmi;
	}
	
	/**
	 * ttl stays -1 here because RmiContext supplies none.
	 */
	public UdpSendOpt(RmiContext rmiContext)
	{
		priority = rmiContext.priority;
		uniqueID = rmiContext.uniqueID;
		enableLoopback = rmiContext.enableLoopback;
		INTERNAL_USE_isProudNetSpecificRmi = rmiContext.INTERNAL_USE_isProudNetSpecificRmi;
		INTERNAL_USE_fraggingOnNeed = NetConfig.FraggingOnNeedByDefault;
	}
	
	public UdpSendOpt(SendOpt sendOpt)
	{
		priority = sendOpt.priority;
		uniqueID = sendOpt.uniqueID;
		enableLoopback = sendOpt.enableLoopback;
		ttl = sendOpt.ttl;
		INTERNAL_USE_isProudNetSpecificRmi = sendOpt.INTERNAL_USE_isProudNetSpecificRmi;
		INTERNAL_USE_fraggingOnNeed = sendOpt.INTERNAL_USE_fraggingOnNeed;
	}
	
	/** 최신 메시지에 의해 대체될 메시지의 고유 ID를 지정한다. 0은 이 기능을 비활성화 시킨다.
		ttl과 함께 쓸 수 있다. */
	public long uniqueID = 0;

	/** 자신에게 다시 보내기를 실시한다.*/
	public boolean enableLoopback = true;

	/** TTL 값. -1이면 비활성화 된다. */
	public short ttl = -1;

	/// NetServer, NetClient 처럼 ProudNet 내부적으로만 쓰임.
	public boolean INTERNAL_USE_isProudNetSpecificRmi = false;
	
	/**
	 * Selects the fraggable list in the send board; false sends the message as one whole packet
	 * ahead of fragments.
	 */
	public boolean INTERNAL_USE_fraggingOnNeed = NetConfig.FraggingOnNeedByDefault;
}
