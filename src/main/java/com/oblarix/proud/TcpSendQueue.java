/*
 * Byte-accounted FIFO of outgoing TCP packets. pushBack_Copy appends an assembled packet, and
 * fillSendBuf copies pending bytes into an output buffer. popFront removes however many bytes the
 * socket accepted, keeping a partly sent head packet aside. totalLength always equals the unsent
 * bytes across that partial packet and the queue. doForLongInterval refreshes the brake, speed and
 * allowed-speed objects.
 */
package com.oblarix.proud;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

class TcpSendQueue {

	private Queue<TcpPacketCtx> queue = new LinkedList<TcpPacketCtx>();
	/**
	 * Already removed from queue; its first partialSentLength bytes are sent.
	 */
	private TcpPacketCtx partialSentPacket = null;// 줄어들고 있을 것이다.
	private int partialSentLength = 0;
	private int totalLength = 0;

	// 수신측에서 측정된 최근 수신 속도
	private RecentReceiveSpeedAtReceiverSide recentReceiveSpeedAtReceiverSide = new RecentReceiveSpeedAtReceiverSide();

	public SendBrake sendBrake = new SendBrake();
	public AllowedMaxSendSpeed allowedMaxSendSpeed = new AllowedMaxSendSpeed();
	public SendSpeedMeasurer sendSpeed = new SendSpeedMeasurer();
	
	public void pushBack_Copy(SendFragRefs sendData, TcpSendOpt sendOpt) {
		TcpPacketCtx packet = new TcpPacketCtx();
        packet.fromSendOpt(sendOpt);

  		sendData.toAssembledByteArray(packet.packet);
		queue.add(packet);
		totalLength += packet.packet.getCount();

	}

	public void fillSendBuf(ByteArray output, int length) {

		output.setCount(0);
		int accTotal = 0;

		if (partialSentPacket != null) {
			int len = partialSentPacket.packet.getCount() - partialSentLength;
			assert (len > 0);
			// 이미 보낸 앞부분은 건너뛰고 남은 부분만 넣는다.
			byte[] remain = Arrays.copyOfRange(partialSentPacket.packet.data, partialSentLength,
					partialSentLength + len);
			output.addRange(remain, len);
			accTotal += len;
		}

		// The length check runs after each append, so whole packets can overshoot length. For
		// example, length 100 with packets of 60 and 60 yields 120 bytes.
		for (TcpPacketCtx packetCtx : queue) {
			output.addRange(packetCtx.packet.data, packetCtx.packet.getCount());
			accTotal += packetCtx.packet.getCount();
			
			// 필요한 만큼 모여졌으면 빠져 나간다.
			if (accTotal >= length)
				break;
		}
	}

	public int getLength() {
		return totalLength;
	}

	public void popFront(int length) {

		if (length < 0) {
			Sysutil.throwInvalidArgumentException();
		}

		if (length == 0)
			return;

		// 처리 중이던게 있었다!
		if (partialSentPacket != null) {
			// 이번에도 남은 양보다 적게 보냈다. 이 경우 또 부분만 처리하고 끝냄.
			if (partialSentLength + length < partialSentPacket.packet.getCount()) {
				partialSentLength += length;
				totalLength -= length;
				return;
			} else {
				// 일단 incompleted였던 패킷 처리.
				int remainder = partialSentPacket.packet.getCount()
						- partialSentLength;
				totalLength -= remainder;
				length -= remainder;
				partialSentPacket = null;
				partialSentLength = 0;
			}
		}

		while (length > 0 && queue.size() > 0) {
			// remove from queue when complete.
			TcpPacketCtx headPacket = queue.poll();
			// For example, queued packets of 40 and 70 with popFront(60): the 40 is dropped and
			// the 70 becomes partial with 20 sent. Any length beyond the queued bytes is ignored
			// once the queue empties.
			if (headPacket.packet.getCount() <= length) {

				totalLength -= headPacket.packet.getCount();
				length -= headPacket.packet.getCount();
			} else {
				// not complete.
				partialSentPacket = headPacket;
				partialSentLength = length;
				totalLength -= length;
				length = 0;
			}
		}
	}

	// recentReceiveSpeed 갱신 관련하여 이 함수를 호출함.
	public void doForLongInterval(long currTimeMs) {

		sendBrake.doForLongInterval(currTimeMs);
		sendSpeed.doForLongInterval(currTimeMs);

		recentReceiveSpeedAtReceiverSide.doForLongInterval(currTimeMs);

		// Runs last because it reads the speeds that the calls above have just updated.
		allowedMaxSendSpeed.doForLongInterval(sendSpeed.getRecentSpeed(),
				recentReceiveSpeedAtReceiverSide.getValue());

	}

}
