/*
 * Stores a received frame by copying it through CloneTo.
 */
package com.oblarix.proud;

class ReceiverFrame extends  ReliableUdpFrame{
	
	public ReceiverFrame(ReliableUdpFrame from)
	{
		from.CloneTo(this);
	}
	  
}
