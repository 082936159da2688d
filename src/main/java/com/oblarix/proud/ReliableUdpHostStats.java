package com.oblarix.proud;

/**
 * Snapshot filled by ReliableUdpHost.getStats. Later changes in the host do not show here until it
 * is filled again.
 */
public class ReliableUdpHostStats {
	// ReliableUDPReceiver
	public int receivedFrameCount = 0; // receiver window 상의 frame 개수. 상태 모니터링용.
	public int receivedStreamCount = 0; // receivedStream의 byte 개수. 상태 모니터링용.
	public int totalReceivedStreamLength = 0; // total sum of
	// received stream count.
	// 속도 측정용.
	public int totalAckFrameCount = 0; // received ack frame(for send) count.
	public int recentReceiveSpeed = 0; // sender의 frame 전송 속도를 조절하기 위한 것.

	public int expectedFrameNumber = 0;

	public int lastReceivedDataFrameNumber = 0;
	public int totalReceiveDataCount = 0; // 상대가 몇 개나 data frame을 보내 왔는지..
	// ReliableUDPSender
	public int sendStreamCount = 0; // sendStream의 byte 개수. 즉 사용자가 보내라고 한
	// 바이트 개수. 상태 모니터링용.
	public int firstSendFrameCount = 0; // didn't tried to send to wire even once yet.
	public int resendFrameCount = 0; // at least tried-send to wire once.
	public int totalSendStreamLength = 0; // total sum of send stream count.
	// 속도 측정용.
	public int totalResendCount = 0; // total sum of resend count.
	public int totalFirstSendCount = 0; // total sum of first send count.
	public int recentSendFrameToUdpSpeed = 0;

	public int sendSpeedLimit = 0; // 상대가 받는 속도보다 너무 많이 보내지 않도록 하는 제한.

	/**
	 * Head frame number of the queue, or 0 when the queue is empty, which looks the same as frame
	 * number 0.
	 */
	public int firstSenderWindowLastFrame = 0;
	public int resendWindowLastFrame = 0;

	public int lastExpectedFrameNumberAtSender = 0;
}
