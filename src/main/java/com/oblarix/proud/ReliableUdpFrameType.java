package com.oblarix.proud;

/**
 * None is the type of a newly built frame. Only Data frames count toward send speed.
 */
enum ReliableUdpFrameType
{
	None,
	Data,			// includes new data
	Ack,

}
