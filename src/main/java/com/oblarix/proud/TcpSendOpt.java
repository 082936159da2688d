package com.oblarix.proud;

/**
 * Carries the unique ID and loopback flag. Each constructor copies just these two fields from its
 * source options.
 */
class TcpSendOpt {
	// 송신 고유 ID.
	protected long uniqueID = 0;

	// [default] true
	protected boolean enableLoopback = true;

	// blank constructor
	public TcpSendOpt() {
		super();
	}

	// from RmiContext
	public TcpSendOpt(RmiContext context) {
		uniqueID = context.uniqueID;
		// [default] enableLoopback이 true이면, 송신 대상이 loopback일 때도 송신을 시행함.
		enableLoopback = context.enableLoopback;


	}

	// from SendOpt
	public TcpSendOpt(SendOpt context) {
		this.uniqueID = context.uniqueID;
		// [default] enableLoopback이 true이면, 송신 대상이 loopback일 때도 송신을 시행함.
		this.enableLoopback = context.enableLoopback;

	}

	public TcpSendOpt(UdpSendOpt udpSendOpt) {
		this.uniqueID = udpSendOpt.uniqueID;
		// [default] enableLoopback이 true이면, 송신 대상이 loopback일 때도 송신을 시행함.
		this.enableLoopback = udpSendOpt.enableLoopback;

	}

}
