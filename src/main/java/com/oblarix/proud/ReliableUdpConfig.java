package com.oblarix.proud;

/**
 * Mutable statics shared by every host. Derived fields are computed once at class initialization,
 * so later changes to FrameLength do not update them.
 */
class ReliableUdpConfig
{
	public static byte FirstStreamValue = (byte) 33;
	
	public static int MaxRandomStreamLength = 2000;
	
	/**
	 * At least 1300 bytes, otherwise the MTU minus 100.
	 */
	public static int FrameLength = Math.max(1300,  NetConfig.MtuLength - 100);
	
	//초기 send cool time(RTO). 즉 첫 재송신.
	public static long FirstResendCoolTimeMs = 2000;
	
	public static boolean IsResendCoolTimeRelatedToPing = true;

	
	//재송신할 때마다 resend cool time을 이 배수만큼 늘린다.
	public static int EnlargeResendCoolTimeRatio = 11;
	
	//resend cool time의 최소, 최대값.
	public static long MinResendCoolTimeMs = 1 * 100;
	public static long MaxResendCoolTimeMs = 8000;
	

	//-----------simulated unreliable udp only------------
	public static double SimulatedUDPReliabilityRatio = 0.70;
	//----------------------------
	
	
	
	public static boolean HighPriorityAckFrame = true;
	public static boolean HighPriorityDataFrame = true;
	
	/**
	 * For example, FrameLength 1300 gives (1300-10)/5 = 258 acks per frame.
	 */
	public static int MaxAckCountInOneFrame = Math.max((ReliableUdpConfig.FrameLength-10)/5, 10);
	public static int TooOldFrameNumberThreshold = 0x10000*256;
	
	
	//----- frame move 설정-------//
	public static long FrameMoveIntervalMs = 1; 
	
	public static long ShowUIIntervalMs = 400; 
	
	//---- receive speed 설정----//
	
	//최초 갱신 전 recv speed.
	public static int ReceiveSpeedBeforeUpdate = 100; 
	
	//최신 receive speed를 구하는 간격.
	public static long CalcRecentReceiveIntervalMs = 1000;
	
	//---- Brake 설정-----------// 

	public static int MaxSendSpeedInFrameCount = (10485760/ReliableUdpConfig.FrameLength);         // 초당 10MB에 해당하는 frame 개수
	
	
	
	//보내는 속도의 이 값/10배가 상대의 수신 속도를 넘으면 송신 속도를 제한한다.
	public static int BrakeMaxSendSpeedThreshold = 8; 
	
	
	//sendStream을 sender window로 옮기는 최소 간격.
	public static long StreamToSenderWindowCoalesceIntervalMs = 30;
	
	//-------------------------------------------------
	
	public static int ResendLimitRatio = 10;
	public static int MinResendLimitCount = 1000;
	public static int MaxResendLimitCount = 3000;
	
}
