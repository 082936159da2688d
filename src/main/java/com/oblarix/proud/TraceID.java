/*
 * Enumerates four trace identifiers: System, Holepunch, HolepunchFreqFail, UdpSocketClose.
 */
package com.oblarix.proud;

enum TraceID
{
	System,
	Holepunch,
	HolepunchFreqFail,
	UdpSocketClose,
}
