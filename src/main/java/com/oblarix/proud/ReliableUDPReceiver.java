package com.oblarix.proud;

import java.util.ArrayList;
import java.util.List;

/**  Reliable UDP 수신측. 받은 data frame을 순서대로 stream에 모으고 ack를 보낸다.
@remark 모두 non-thread safe function이다. */
class ReliableUDPReceiver 
{
	ReliableUdpHost owner = null;
	
	protected long lastSendAckOnNeedTimeMs = 0;

	/** 다음에 도착할 것으로 기대하는 frame 번호. */
	protected int expectedFrameNumber = 0;
	
	// 마지막으로 받은 data frame 번호.
	protected int lastReceivedDataFrameNumber = 0;

	// ack를 sender에게 보내야 하면 true가 된다.
	boolean mustSendAck=false;
	
	/** 도착한 data frame을 frame 번호 순으로 쌓아놓는 곳. 순서가 뒤바뀐 frame도 여기에 보관된다. */
	protected List<ReceiverFrame> receiverWindow = new ArrayList<ReceiverFrame>();

	/** 순서대로 모인 stream 데이터가 들어갈 곳이다. */
	protected StreamQueue receivedStream = new StreamQueue(NetConfig.StreamGrowBy);

	protected int totalReceivedStreamLength = 0; // bytes이다.
	
	protected int totalAckFrameCount = 0;
	
	/** 최근 받기 속도 측정용이다. */
	protected int recentReceiveFrameCount=0;
	protected long recentReceiveFrameCountStartTimeMs=0;
	protected int recentReceiveSpeed=ReliableUdpConfig.ReceiveSpeedBeforeUpdate;

	protected int totalReceivedDataFrameCount=0;
	protected int totalDuplicateRecevieDataFrameCount=0;
	/** 주기적으로 호출되어 최근 받기 속도를 갱신하고 필요하면 ack를 보낸다. */
	public void frameMove( long elapsedTimeMs )
	{
					long currTimeMs = owner.dg_INTERNAL.getAbsoluteTimeMs();

					// 메시지 받은 속도를 계산한다.
					if(recentReceiveFrameCountStartTimeMs==0)
					{
						// 일단 현재 시간으로 기록한다.
						recentReceiveFrameCountStartTimeMs = currTimeMs;
					}

					if(currTimeMs - recentReceiveFrameCountStartTimeMs> ReliableUdpConfig.CalcRecentReceiveIntervalMs)
					{
						recentReceiveSpeed = Sysutil.lerp( recentReceiveSpeed , recentReceiveFrameCount ,  (long)((double)0.1/(currTimeMs-recentReceiveFrameCountStartTimeMs)));

						// 받은 frame 수를 reset하고 측정 구간을 다시 시작한다.
						recentReceiveFrameCount = 0;
						recentReceiveFrameCountStartTimeMs = currTimeMs;
					}

		// 필요하면 ack를 보낸다.
		sendAckOnNeed(currTimeMs);
	}
	
	public void sendAckOnNeed(long currentTimeMs)
	{
		// 1. Send ACK on need.
		// 다만 coalescing할 필요가 있어서 짧은 시간 안에 여러번 보내는 것은 삼간다.
		if( ( currentTimeMs - lastSendAckOnNeedTimeMs > ReliableUdpConfig.StreamToSenderWindowCoalesceIntervalMs) && mustSendAck)
		{
			{
				// ACK 프레임을 만들어 보낸다.
				ReliableUdpFrame frame=new ReliableUdpFrame();
				frame.type = ReliableUdpFrameType.Ack;
				frame.frameNumber = expectedFrameNumber;

				owner.sender_INTERNAL.sendOneFrame( frame );
				totalAckFrameCount ++ ;
				lastSendAckOnNeedTimeMs = currentTimeMs;
				mustSendAck= false;
			}
		}
	}

	/** 수신한 frame의 종류에 따라 처리한다. */
	public void processReceivedFrame(ReliableUdpFrame frame)
	{
		switch( frame.type )
		{
		case Data:
			processDataFrame( frame);
			break;
		case Ack:
			processAckFrame( frame);
			break;
		default:
			break;

		}
	}

	
	/** 데이터 프레임을 받은 경우이다. */
	public void processDataFrame(ReliableUdpFrame frame) {
		totalReceivedDataFrameCount ++;

		lastReceivedDataFrameNumber = frame.frameNumber;

		// A resent frame means the sender missed the ack, so an old frame asks for one too.
		if (!owner.dg_INTERNAL.isReliableChannel())
			mustSendAck = true;

		if (isTooOldFrame(frame.frameNumber)) {
			// 이미 지나간 frame이 들어왔다. 무시한다.
			return;
		}


		addToReceivedFrames( frame);
		// 연속된 프레임이 있을 경우 receiver window를 flush시킨다.
		flushAckAccumulatedToOutput();
	}
	

	
	/** 연속 번호구간 중에 모을 수 있는 건 모은다. */
	public void flushAckAccumulatedToOutput() {
		while (receiverWindow.size() > 0)
		{
			ReceiverFrame rf = receiverWindow.get(0);
			if (rf.frameNumber != expectedFrameNumber)
			{
				break;
			}

			receivedStream.pushBack_Copy(rf.data.data,rf.data.getCount());
			totalReceivedStreamLength += rf.data.getCount();
			receiverWindow.remove(0);
			expectedFrameNumber = FrameNumberUtil.nextFrameNumber(expectedFrameNumber);
		}
	}


	    
	public ReliableUDPReceiver(ReliableUdpHost owner, int firstFrameNumber)
	{
	        this.owner = owner;
	        expectedFrameNumber = firstFrameNumber;
	        lastReceivedDataFrameNumber = firstFrameNumber;
	}



	/** 프레임을 frame 번호 순서에 맞게 receiver window에 넣는다. 이미 있는 번호면 중복으로 세고 버린다. */
	public void addToReceivedFrames(ReliableUdpFrame recvFrame)
	{
	        int receivedFrameNumber = recvFrame.frameNumber;
	
	        for( int i = 0; i < receiverWindow.size(); ++i )
	        {
	                ReceiverFrame RWF = receiverWindow.get(i);
	                if( RWF.frameNumber == receivedFrameNumber )
	                {
	                        // 이미 받은 frame이다.
	                        totalDuplicateRecevieDataFrameCount++;
	                        return;
	                }
	                else
	                {
	                                if( receivedFrameNumber - RWF.frameNumber < 0  )
	                                {
	                                        // 이 자리 앞에 끼워 넣는다.
	                                        receiverWindow.add(i ,new ReceiverFrame(recvFrame) );	
	                                        recentReceiveFrameCount++;
	                                        return;
	                                }	
	                }
	        }
	
	        // 가장 큰 번호이므로 맨 뒤에 넣는다.
	        receiverWindow.add(new ReceiverFrame(recvFrame));
	        recentReceiveFrameCount++;
	        return;
	}
	
	public void processAckFrame(ReliableUdpFrame frame) {
		owner.sender_INTERNAL.processAckFrame(frame);
	}


	public boolean isTooOldFrame(int frameID) {
		return frameID - expectedFrameNumber < 0;
	}
}
