/*
 * Joins one sender and one receiver to a shared delegate that supplies time, ping, channel kind
 * and UDP output. Incoming frames go to the receiver, whose bytes are read via getReceivedStream;
 * outgoing bytes queue on the sender. frameMove must run each tick: it advances the receiver, then
 * the sender, which is where frames reach UDP and resends happen.
 */
package com.oblarix.proud;

class ReliableUdpHost
{
	protected IReliableUdpHostDelegate dg_INTERNAL = null;
	
	protected ReliableUDPSender sender_INTERNAL = null;
	protected ReliableUDPReceiver receiver_INTERNAL = null;
	
	//constructor
	public ReliableUdpHost(IReliableUdpHostDelegate dg, int firstFrameNumber)
	{
		dg_INTERNAL = dg;
		// Sender and receiver are seeded with the same firstFrameNumber, so numbering on both
		// sides starts together.
		sender_INTERNAL = new ReliableUDPSender( this, firstFrameNumber );
		receiver_INTERNAL = new ReliableUDPReceiver( this, firstFrameNumber );
	}
	
	public void takeReceivedFrame(ReliableUdpFrame frame)
	{
		receiver_INTERNAL.processReceivedFrame( frame );
	}
	
	//interface for user buffer
	public StreamQueue getReceivedStream()
	{
		return receiver_INTERNAL.receivedStream;
	}

	public void send(byte[] stream, int count)
	{
		sender_INTERNAL.sendViaReliableUdp( stream, count ); 
		// Bytes are cut into frames here only if the UDP send buffer is empty or 30 ms have passed
		// since the last cut; otherwise they wait in sendStream until frameMove.
		sender_INTERNAL.streamToSenderWindowOnNeed(false);
	}
		
	//매 프레임마다 수행.
	public void frameMove(long elapsedTimeMs)
	{
		receiver_INTERNAL.frameMove( elapsedTimeMs );
		
		sender_INTERNAL.frameMove( elapsedTimeMs );
	}

		
	public void getStats( ReliableUdpHostStats ret )
	{
		ret.receivedFrameCount = receiver_INTERNAL.receiverWindow.size();
		ret.receivedStreamCount =receiver_INTERNAL. receivedStream.getLength();
		ret.totalReceivedStreamLength = receiver_INTERNAL.totalReceivedStreamLength;
		ret.totalAckFrameCount = receiver_INTERNAL.totalAckFrameCount;
		ret.recentReceiveSpeed = receiver_INTERNAL.recentReceiveSpeed;
		ret.expectedFrameNumber = receiver_INTERNAL.expectedFrameNumber;
		ret.lastReceivedDataFrameNumber = receiver_INTERNAL.lastReceivedDataFrameNumber;
		ret.totalReceiveDataCount = receiver_INTERNAL.totalReceivedDataFrameCount;
		
		ret.sendStreamCount = sender_INTERNAL.sendStream.getLength();
		ret.firstSendFrameCount = sender_INTERNAL.firstSenderWindow.size();
		ret.resendFrameCount = sender_INTERNAL.resendWindow.size();
		ret.totalSendStreamLength = sender_INTERNAL.totalSendStreamLength;
		ret.totalResendCount = sender_INTERNAL.totalResendCount;
		ret.totalFirstSendCount = sender_INTERNAL.totalFirstSendCount;
		ret.recentSendFrameToUdpSpeed = sender_INTERNAL.recentSendFrameToUdpSpeed;
		ret.sendSpeedLimit = sender_INTERNAL.sendSpeedLimit;
		// peek returns the queue head, the earliest-added frame still waiting; an empty window
		// reports 0.
		if(sender_INTERNAL.firstSenderWindow.size()>0)
			ret.firstSenderWindowLastFrame = sender_INTERNAL.firstSenderWindow.peek().frameNumber;
		else
			ret.firstSenderWindowLastFrame =0;
		if(sender_INTERNAL.resendWindow.size()>0)
			ret.resendWindowLastFrame = sender_INTERNAL.resendWindow.peek().frameNumber;
		else
			ret.resendWindowLastFrame =0;
		ret.lastExpectedFrameNumberAtSender =sender_INTERNAL.lastExpectedFrameNumberAtSender;
	}
	
	/**
	 * Takes a number from the sender's sequence, so the next data frame cut from the stream skips
	 * it.
	 */
	public int yieldFrameNumberForSendingLongFrameReliably()
	{
		return sender_INTERNAL.nextFrameNumber();
	}
	public int getRecvExpectFrameNumber()
	{
		return receiver_INTERNAL.expectedFrameNumber;
	}

	
}
