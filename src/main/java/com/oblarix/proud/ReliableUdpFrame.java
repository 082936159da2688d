/*
 * Holds one reliable-UDP wire frame (type, payload, frame number, recent receive speed) and copies
 * every field into another frame.
 */
package com.oblarix.proud;

//Wire packet structure
class ReliableUdpFrame
{
	public ReliableUdpFrameType type = ReliableUdpFrameType.None;
	public ByteArray data = null;
	public int frameNumber = 0;
	
	public int recentReceiveSpeed = 0;
	
	//frame을 dest로 깊은 복사한다.
	public void CloneTo(ReliableUdpFrame dest)
	{
		dest.frameNumber = frameNumber;
		
		if ( this.data != null )
		{
			dest.data = (ByteArray) this.data.clone();
		}
		else
		{
			// A null payload leaves dest with no payload.
			dest.data = null;
		}
		
		dest.type = type;
		dest.recentReceiveSpeed = recentReceiveSpeed;
	}	
}
