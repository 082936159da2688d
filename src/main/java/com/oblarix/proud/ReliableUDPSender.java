package com.oblarix.proud;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Cuts user bytes into numbered Data frames and sends each once. On an unreliable channel it keeps
 * them in the resend window until an ack covers them.
 */
class ReliableUDPSender {

	ReliableUdpHost owner = null; 
	int currentFrameNumber = 0;
	
	//상대방의 recent receive speed. 첫 갱신 전에는 ReceiveSpeedBeforeUpdate.
	protected int remoteReceiveSpeed = ReliableUdpConfig.ReceiveSpeedBeforeUpdate;
	
	//마지막으로 ACK가 발송된 후 경과 시간.
	protected long lastAckSendTimeElapsedMs = 0;
	//마지막으로 data frame이 발송된 후 경과 시간.
	protected long lastDataSendTimeElapsedMs = 0;
	protected long lastDoStreamToSenderWindowTimeMs = 0;
	//받은 ack frame 개수 세기용.
	protected int totalAckFrameReceivedCount = 0;
	
	
	
	//constructor
	public ReliableUDPSender( ReliableUdpHost owner, int firstFrameNumber )
	{
		this.owner = owner;
		this.currentFrameNumber = firstFrameNumber;
	}

	

	//----------------- interface for user data ------------------//

	//사용자가 보내달라고 준 데이터를 이 함수를 통해 stream에 저장.
	public void sendViaReliableUdp(byte[] streamToAdd, int count)
	{
		sendStream.pushBack_Copy(streamToAdd, count);
		totalSendStreamLength += count;
	}


	//----------------- input procedure ------------------//

	//매 프레임마다 수행.
	public void frameMove(long elapsedTimeMs)
	{
		//recent send speed 갱신.
		calcRecentSendSpeed();
		
		// Both timers only grow here. sendOneFrame zeroes the data timer on every Data frame.
		lastAckSendTimeElapsedMs += elapsedTimeMs;
		lastDataSendTimeElapsedMs += elapsedTimeMs;

		//보내는 속도의 BrakeMaxSendSpeedThreshold/10배가 상대의 수신 속도를 넘으면,
		//송신 속도 제한을 상대의 수신 속도에 맞춘다.
		int sSpeed = recentSendFrameToUdpSpeed;
		int remoteRecvSpeed = remoteReceiveSpeed;
		// With threshold 8, braking starts when 0.8 times the send speed exceeds the remote speed.
		// For example, send 200 and remote 150 give 160 > 150, so the limit becomes 151.
		if (ReliableUdpConfig.BrakeMaxSendSpeedThreshold * sSpeed/10 > remoteRecvSpeed)
			sendSpeedLimit = (remoteRecvSpeed + 1);
		else
			sendSpeedLimit = ReliableUdpConfig.MaxSendSpeedInFrameCount;
			
		
		// Frames are cut before the resend and first-send passes, so bytes queued this tick can go
		// out in the same tick.
		streamToSenderWindowOnNeed(false);
		
		//resend cool time이 지난 frame들을 재송신.
		reSendWindowToUdpSenderOnNeed(elapsedTimeMs);
		
		{
			//first sender window의 frame들을 송신.
			firstSenderWindowToUdpSenderOnNeed();
		}
	}
	
	
	//최근 CalcRecentReceiveIntervalMs 동안의 send 속도를 구하여 저장해 둔다.
	private void calcRecentSendSpeed()
	{
		//recent send speed 갱신.
		long currTimeMs = owner.dg_INTERNAL.getAbsoluteTimeMs();
		// Zero means no measuring window is open yet, so the first call only opens one.
		if(recentSendFrameToUdpStartTimeMs == 0)
			recentSendFrameToUdpStartTimeMs = currTimeMs;
		
		// The count is folded in only after a full CalcRecentReceiveIntervalMs (1000 ms) window;
		// then the window restarts.
		if(currTimeMs - recentSendFrameToUdpStartTimeMs > ReliableUdpConfig.CalcRecentReceiveIntervalMs)
		{
			recentSendFrameToUdpSpeed = Sysutil.lerp(recentSendFrameToUdpSpeed, recentSendFrameToUdpCount, 0.1 / (currTimeMs - recentSendFrameToUdpStartTimeMs));
			recentSendFrameToUdpCount = 0;

			recentSendFrameToUdpStartTimeMs = currTimeMs;
		}
	}
	
	//first sender window의 frame들을 모두 처음으로 송신한다.
	//unreliable 채널이면 재송신을 위해 resend window로 옮긴다.
	private void firstSenderWindowToUdpSenderOnNeed()
	{
		long currTimeMs = owner.dg_INTERNAL.getAbsoluteTimeMs();


		//ping 혹은 cooltime 계산을 위해: 
		long rping = owner.dg_INTERNAL.getRecentPingMs() * 2;
		
		boolean isReliable = owner.dg_INTERNAL.isReliableChannel();
		
		// Every frame in the first sender window is sent on each call; nothing caps how many.
		for( Iterator<SenderFrame> i = firstSenderWindow.iterator(); i.hasNext()  ; )
		{
			SenderFrame frameToSend = i.next();
						
			frameToSend.lastSendTimeMs = currTimeMs;
			// firstSendTimeMs is set only here, and the resend pass skips the elapsed-time update
			// while it is 0.
			frameToSend.firstSendTimeMs = currTimeMs;
			frameToSend.resendCoolTimeMs = ReliableUdpConfig.FirstResendCoolTimeMs;
			// With a measured ping, cool time is 4 times rping (twice the ping). For example, ping
			// 30 gives 240 ms, which is then clamped to 100..8000 ms.
			if ( ReliableUdpConfig.IsResendCoolTimeRelatedToPing )
			{
				//recent ping이 측정된 상태면, rping의 4배를 resend cool time으로.
				if (rping > 0 )
					frameToSend.resendCoolTimeMs = 4*rping;

				frameToSend.resendCoolTimeMs = Math.max(frameToSend.resendCoolTimeMs, ReliableUdpConfig.MinResendCoolTimeMs); // send cool time은 0.1초(=100ms)가 최소
				frameToSend.resendCoolTimeMs = Math.min(frameToSend.resendCoolTimeMs, ReliableUdpConfig.MaxResendCoolTimeMs);	// send cool time은 8초가 최대.
			}

			totalFirstSendCount++;

			//보내기.
			sendOneFrame(frameToSend);
						
			//unreliable이면 재송신을 위해 resend window에 넣는다.
			if (isReliable == false)
			{
				// On a reliable channel the frame is not kept after this first send, so it is
				// never resent.
				resendWindow.add(frameToSend);
			}
			
			// Removing through the iterator keeps the loop valid while the queue is drained.
			i.remove();	//first sender window에서는 제거.
		}
	}

	//resend cool time이 지난 frame들을 재송신한다.
	private void reSendWindowToUdpSenderOnNeed(long elapsedTimeMs)
	{
		long currTimeMs = owner.dg_INTERNAL.getAbsoluteTimeMs();
		
		// For example, 200 queued frames times ratio 10 gives 2000, inside 1000..3000, then
		// multiplied by the elapsed ms.
		double dLimitCount = (double)resendWindow.size() * ReliableUdpConfig.ResendLimitRatio;
		dLimitCount = Math.max(dLimitCount, ReliableUdpConfig.MinResendLimitCount);
		dLimitCount = Math.min(dLimitCount, ReliableUdpConfig.MaxResendLimitCount);
		dLimitCount = dLimitCount * elapsedTimeMs;
		if (elapsedTimeMs > 5 * NetConfig.ReliableUdpHeartbeatIntervalMs) // 권장 간격보다 훨씬 오래 경과했으면 재송신 한도를 줄인다.
		{
			double decayRatio = elapsedTimeMs / NetConfig.ReliableUdpHeartbeatIntervalMs;
			dLimitCount = dLimitCount / decayRatio;

		}
		int resendLimitCount = Math.max(1, (int)dLimitCount);
		// The limit is set to Integer.MAX_VALUE here, so only the cool-time test bounds the loop.
		resendLimitCount = Integer.MAX_VALUE;			

		boolean isUdpReliable = owner.dg_INTERNAL.isReliableChannel();

		// resend window안의 frame들 중 send cool time이 지난 것들을 재송신한다.
		for( Iterator<SenderFrame>i = resendWindow.iterator(); i.hasNext()  ; )
		{
			SenderFrame frameToSend = i.next();

			// Uses a strict >, so a frame is due only after its cool time has fully passed.
			if (currTimeMs - frameToSend.lastSendTimeMs > frameToSend.resendCoolTimeMs && resendLimitCount > 0)
			{

				//resend count 및 전송 속도제어 변수 갱신.
				{
					if (frameToSend.firstSendTimeMs > 0)
						maxResendElapsedTimeMs = Math.max(maxResendElapsedTimeMs, currTimeMs - frameToSend.firstSendTimeMs);
					
					//resend cool time을 RTO 같이 증대시킨다. 최대 MaxResendCoolTimeMs.
					frameToSend.resendCoolTimeMs *= ReliableUdpConfig.EnlargeResendCoolTimeRatio;
					frameToSend.resendCoolTimeMs = Math.min(frameToSend.resendCoolTimeMs, ReliableUdpConfig.MaxResendCoolTimeMs);
					frameToSend.lastSendTimeMs = currTimeMs;	 
					frameToSend.resendCount++;
					totalResendCount++;
				}

				sendOneFrame(frameToSend);
				
				
				// Frames on an unreliable channel stay in the window after a resend; only an ack
				// removes them.
				if (isUdpReliable)
				{
					//reliable 채널이면 보낸 뒤 resend window에서 제거.
					i.remove();
				}
				
				if (--resendLimitCount <= 0)
				{										
					break;
				}
			}
		}	
	}
	
	//sendStream의 데이터를 frame 단위로 잘라 first sender window로 옮긴다.
	//bPromiseIncreseSpeed가 true면 조건을 따지지 않고 바로 옮긴다.
	public void streamToSenderWindowOnNeed(boolean promiseIncreaseSpeed)
	{
		long nowTimeMs = owner.dg_INTERNAL.getAbsoluteTimeMs();
		
		// Frames are cut when forced, when the UDP send buffer is empty, or 30 ms after the last
		// cut, so small writes gather into fuller frames.
		if( (promiseIncreaseSpeed || owner.dg_INTERNAL.isUdpSendBufferEmpty() || nowTimeMs - lastDoStreamToSenderWindowTimeMs > ReliableUdpConfig.StreamToSenderWindowCoalesceIntervalMs))
		{
		lastDoStreamToSenderWindowTimeMs = nowTimeMs;
				
		// Drains every pending byte, at most FrameLength bytes per frame. For example, 3000 bytes
		// with FrameLength 1300 give 1300, 1300 and 400.
		while ( sendStream.getLength() > 0 )
		{
			SenderFrame frame = new SenderFrame();
			frame.frameNumber = nextFrameNumber();
					
			// data를 붙인다.
			int length = Math.min(ReliableUdpConfig.FrameLength, sendStream.getLength());
			frame.data = new ByteArray();
			frame.data.setCount(length);
								
			frame.type = ReliableUdpFrameType.Data;
			
			// The copy must come before popFront, which discards these bytes.
			sendStream.getBlockedData(frame.data.data, length);
			
			firstSenderWindow.add(frame);

			// sendStream로부터 읽은 내용만큼 size줄이기
			sendStream.popFront(length);
		}
			
		}
		
	}
	
	/**
	 * Returns the current number and then advances it. yieldFrameNumberForSendingLongFrameReliably
	 * draws from this same sequence.
	 */
	public int nextFrameNumber()
	{
		int c = currentFrameNumber;
		currentFrameNumber = FrameNumberUtil.nextFrameNumber( currentFrameNumber );
		return c;
	}
		
	public void processAckFrame(ReliableUdpFrame ackFrame)
	{
		lastReceivedAckTimeMs = owner.dg_INTERNAL.getAbsoluteTimeMs();
		totalAckFrameReceivedCount++;
		
		//ack된 frame들을 resend window에서 지운다.
		removeFromSenderWindowUnderExpectedFrame(ackFrame.frameNumber);
		lastExpectedFrameNumberAtSender = ackFrame.frameNumber;
		
		// The +1 is applied after blending in the speed reported by the ack.
		remoteReceiveSpeed = Sysutil.lerp(remoteReceiveSpeed, ackFrame.recentReceiveSpeed, 0.9) + 1;
	}

				
	//주어진 frame number 이전의 것들을 resend window에서 삭제함. 
	public void removeFromSenderWindowUnderExpectedFrame(int expectedFrameID)
	{
		for(Iterator<SenderFrame> i = resendWindow.iterator();i.hasNext(); )
		{
			SenderFrame sf =  i.next();
			
			// frame number가 한 바퀴 돌아도 맞도록 차이의 부호로 비교한다.
			if (expectedFrameID - sf.frameNumber <= 0)
				break;
			
			i.remove();
		}
	}
	
	public void sendOneFrame(ReliableUdpFrame frame)
	{
		// send data packet
		owner.dg_INTERNAL.sendOneFrameToUdpLayer(frame);
		
		// Only Data frames count toward send speed and reset the data-send timer; Ack frames do
		// neither.
		if ( frame.type == ReliableUdpFrameType.Data )
		{
			// count frames for recent send speed
			recentSendFrameToUdpCount ++;
			lastDataSendTimeElapsedMs = 0;
		}
	}
	
	
	
	
	//for input: user-supplied stream
	protected StreamQueue sendStream = new StreamQueue(NetConfig.StreamGrowBy);
	
	
	
	/**
	 * Both queues stay in frame-number order because frames are appended as they are numbered.
	 */
	protected Queue<SenderFrame> firstSenderWindow = new LinkedList<SenderFrame>();
	protected Queue<SenderFrame> resendWindow = new LinkedList<SenderFrame>();
	
	
	//송신 속도 제한(frame 개수).
	protected int sendSpeedLimit = ReliableUdpConfig.MaxSendSpeedInFrameCount;
	

	
	
	protected int totalSendStreamLength = 0;	//총 얼마나 보냈는지.
	
	protected int totalResendCount = 0;	//자세한 재전송 비율을 알 수 있도록 총 재전송 횟수를 셈.
	protected int totalFirstSendCount = 0;	//총 첫 송신 횟수.
	
	
	/**
	 * Starts at ReceiveSpeedBeforeUpdate (100), not 0, so the first speed estimate is not pulled
	 * toward zero.
	 */
	protected int recentSendFrameToUdpCount = ReliableUdpConfig.ReceiveSpeedBeforeUpdate; 
	protected long recentSendFrameToUdpStartTimeMs = 0; 
	protected int recentSendFrameToUdpSpeed = ReliableUdpConfig.ReceiveSpeedBeforeUpdate;		//최종 계산된 결과. 
	
	//첫 송신 후 재송신까지 걸린 최대 시간.
	protected long maxResendElapsedTimeMs = 0;
	
	protected int lastExpectedFrameNumberAtSender = 0;
	protected int lastReceivedAckFrameNumber = 0;

	
	
	
	protected long lastReceivedAckTimeMs = 0; 	//가장 최근에 받은 ACK시간.

}
