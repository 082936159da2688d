/*
 * Enumerates the kinds a LocalEvent can carry; LocalEvent's no-argument constructor starts each
 * event at None.
 */
package com.oblarix.proud;

//local event 종류 
enum LocalEventType
{
	None,
	ConnectServerSuccess,
	ConnectServerFail,
	ClientServerDisconnect,
	ClientJoinCandidate,
	ClientJoinApproved,
	ClientLeaveAfterDispose,
	AddMemberAckComplete,
	AddMember,
	DelMember,
	DirectP2PEnabled,
	RelayP2PEnabled,
	GroupP2PEnabled,
	ServerUdpChanged,
	SynchronizeServerTime,
	HackSuspected,
	TcpListenFail,
	P2PGroupRemoved,
	P2PDisconnected,
	UnitTestFail,
	Error,
	Warning,
}
