/*
 * Per-send options passed down to the send path. The RmiContext constructor copies that context's
 * send settings. maxDirectP2PMulticastCount becomes maxDirectBroadcastCount, and relayed,
 * sentFromHostID and hostTag are not carried over. ttl and fraggingOnNeed keep their defaults.
 */
package com.oblarix.proud;

class SendOpt {
	/**
	 * Last is the default here; only the RmiContext constructor sets a concrete reliability, and
	 * the two-argument one leaves it at Last.
	 */
	public MessageReliability reliability = MessageReliability.Last;
	public int maxDirectBroadcastCount = 0;    
	public long uniqueID = 0;
	public MessagePriority priority = MessagePriority.Last;
	public EncryptMode encryptMode = EncryptMode.None;
	public CompressMode compressMode = CompressMode.None;
	public boolean enableP2PJitTrigger = true;	
	public boolean enableLoopback = true;			/// 로컬로의 루프백을 허용할지 여부.
	public boolean allowRelaySend = true;
	public short  ttl = -1;	/// Time-To-Live.
	public double forceRelayThresholdRatio = 0.0;
	public boolean INTERNAL_USE_fraggingOnNeed = NetConfig.FraggingOnNeedByDefault;
	public boolean INTERNAL_USE_isProudNetSpecificRmi = false;
	
	public SendOpt(){}
	
	public SendOpt(MessagePriority priority, boolean isProudNetSpecificRmi){
		this.priority = priority;
		INTERNAL_USE_isProudNetSpecificRmi = isProudNetSpecificRmi;
	}

	
	public SendOpt(RmiContext rmiContext){
		reliability = rmiContext.reliability;		
		maxDirectBroadcastCount = rmiContext.maxDirectP2PMulticastCount;
		uniqueID = rmiContext.uniqueID;
		priority = rmiContext.priority;
		enableLoopback = rmiContext.enableLoopback;
		enableP2PJitTrigger = rmiContext.enableP2PJitTrigger;
		allowRelaySend = rmiContext.allowRelaySend;
		encryptMode = rmiContext.encryptMode;		
		forceRelayThresholdRatio = rmiContext.forceRelayThresholdRatio;
		INTERNAL_USE_isProudNetSpecificRmi = rmiContext.INTERNAL_USE_isProudNetSpecificRmi;
		compressMode = rmiContext.compressMode;	
	}
}
