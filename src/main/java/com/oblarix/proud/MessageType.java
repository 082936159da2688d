package com.oblarix.proud;

/**
 * The ordinal is written as one byte and read back by index in readMessageType. The declaration
 * order is therefore the wire code, and inserting or moving a constant shifts every later code.
 * The trailing numbers mark the expected ordinals: for example, NotifyServerConnectionHint is 5
 * and UnreliablePing is 28. readMessageType accepts 0..255, so at most 256 constants can be sent.
 */
enum MessageType
{
	/// Invalid value.
	None, // 0

	/// Invoke Remote method.
	Rmi, // 1

	/// Event message
	UserMessage,

	/// HLA 형식에 적힌 것들을 주고 받음.
	/// Send data that is written as HLA.
	Hla,

	// 여기는 connect 및 disconnect관련함수.
	ConnectServerTimedout,

	NotifyServerConnectionHint, // 5
	NotifyCSEncryptedSessionKey,
	NotifyCSSessionKeySuccess, 
	NotifyServerConnectionRequestData,
	NotifyProtocolVersionMismatch,
	NotifyServerDeniedConnection, // 10
	NotifyServerConnectSuccess,
	RequestStartServerHolepunch,
	ServerHolepunch,
	ServerHolepunchAck,
	NotifyHolepunchSuccess, // 15
	NotifyClientServerUdpMatched,
	PeerUdp_ServerHolepunch, 
	PeerUdp_ServerHolepunchAck,
	PeerUdp_NotifyHolepunchSuccess, 
	ReliableUdp_Frame, // 20
	
	// server to client. reliable relay command 1.
	// Reliable relay command 1. (server to client)
	ReliableRelay1, 

	// server to peerp. unreliable relay command 1.
	// Unreliable relay command 1. (server to peer)
	UnreliableRelay1,

	// server to client. unreliable relay command that can compress a multicast frame
	// 압축된 UnreliableRelay1. 여러개에 보내는 multicast 전송에서 헤더량을 줄일 수 있다.
	UnreliableRelay1_RelayDestListCompressed,

	// (server to client) lingering udp dataframe type 1. 잔양데이터도 signed, encrypted, compressed, reliable등이 될 수 있다는 점만 다르고
	// UnreliableRelay1과 동일.
	LingerDataFrame1,

	// (peer to peer or peer to server) reliable relay command 2.
	ReliableRelay2,

	// (peer to peer or peer to server) unreliable relay command 2.
	UnreliableRelay2,

	// (peer to peer or peer to server) lingering udp dataframe type 2. 잔양데이터도 signed, encrypted, compressed, reliable등이 될 수 있다는 점만 다르고
	// UnreliableRelay2과 동일.
	LingerDataFrame2,

	// (server to peer or client to server) 사용자 ping.

	UnreliablePing, // 28

	// (server to peer or client to server) speedhack detector ping.

	SpeedHackDetectorPing, // 29

	UnreliablePong, // 30

	/**
	 * The spelling is part of the name. Only the ordinal, 31, goes on the wire.
	 */
	ArbitaryTouch, // 31

	// 클라이언트끼리 P2P udp 접속을 위한 handshake이다.
	PeerUdp_PeerHolepunch, // 32

	PeerUdp_PeerHolepunchAck, // 33

	P2PUnreliablePing, // 34

	P2PUnreliablePong, // 35

	S2CRoutedMulticast1,	// 36

	S2CRoutedMulticast2, // 37

	Encrypted_Reliable, // 38
	
	Encrypted_UnReliable, // 39

	Compressed, // 40

	RequestReceiveSpeedAtReceiverSide_NoRelay,
	ReplyReceiveSpeedAtReceiverSide_NoRelay , // 42

	NotifyConnectionPeerRequestData,		// 43
	NotifyCSP2PDisconnected,
	NotifyConnectPeerRequestDataSucess,
	NotifyCSConnectionPeerSuccess,
	
	Ignore,
	RequestServerConnectionHint, // 48

	// Get socket policy server
	PolicyRequest, // 49

	// With reliability
	P2PReliablePing, // 50

	/**
	 * Last constant, ordinal 51. Appending after it keeps existing codes unchanged.
	 */
	P2PReliablePong; // 51
	

}
