package com.oblarix.proud;

import java.util.Random;

/**
 * Static helpers for reliable-UDP frames: picking a start frame number and laying out a frame as
 * send fragments.
 */
class RemotePeerReliableUdpHelper {

	/// Keep sure, the framenumber is never zero.
	public static int getRandomFrameNumber(Random random)
	{
		// nextInt(Integer.MAX_VALUE) yields 0..MAX_VALUE-1. Bumping 0 to 1 gives the range
		// 1..MAX_VALUE-1, so 1 is twice as likely as any other value.
		int ret = random.nextInt(Integer.MAX_VALUE);
		if (ret == 0)
			ret++;
		return ret;
	}

	/// Builds the send data of a ReliableUdpFrame as Frags: the header, then the payload for data frames.
	public static void buildSendDataFromFrame(ReliableUdpFrame frame, SendFragRefs ret, Message header)
	{
		// Drop stale fragments first so ret holds only this frame. The header is written into as
		// given, so pass an empty message or its old bytes lead the frame.
		ret.clear();
		
		header.write(MessageType.ReliableUdp_Frame);
		header.write(frame.type);
		switch (frame.type)
		{
		case Data:
			header.write(frame.frameNumber);
			header.writeScalar(frame.data.getCount());
			
			// The payload is not written into the header. It follows the header as a second
			// fragment of getCount() bytes.
			ret.add(header);
			ret.add(frame.data.data, frame.data.getCount());
			break;
		case Ack:
			header.write(frame.frameNumber);
			header.write(frame.recentReceiveSpeed);
			ret.add(header);
			break;
		// A frame must have a real type by now. Other types send only the message type and frame
		// type.
		case None:
			assert false;
			break;
		default:
			break;
		}
	}
}
