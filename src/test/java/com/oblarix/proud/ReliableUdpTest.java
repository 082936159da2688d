/*
 * Wires two ReliableUdpHosts through Link delegates that hand each frame straight to the other
 * host, on a shared clock that each loop step moves on 10 ms. One test sends 3000 bytes losslessly
 * and checks that all arrive with acks and nothing is resent. The other drops every frame toward a
 * for the first 50 ticks, so acks are lost, and checks that frames are resent and resendFrameCount
 * ends at 0.
 */
package com.oblarix.proud;

import static org.junit.Assert.*;

import org.junit.Test;

/** Two reliable-UDP hosts that hand their frames straight to each other, on a clock the test moves. */
public class ReliableUdpTest {
	long now = 1000;

	class Link implements IReliableUdpHostDelegate {
		ReliableUdpHost to;
		boolean drop;
		public long getAbsoluteTimeMs() { return now; }
		public boolean isReliableChannel() { return false; }
		public boolean isUdpSendBufferEmpty() { return true; }
		public int getRecentPingMs() { return 0; }
		public void sendOneFrameToUdpLayer(ReliableUdpFrame frame) {
			if (!drop)
				to.takeReceivedFrame(frame);
		}
	}

	final Link toB = new Link(), toA = new Link();
	final ReliableUdpHost a = new ReliableUdpHost(toB, 1), b = new ReliableUdpHost(toA, 1);
	{
		toB.to = b;
		toA.to = a;
	}

	@Test
	public void receiverAcksAndTheSenderDropsAckedFrames() {
		a.send(new byte[3000], 3000);
		for (int tick = 0; tick < 20; tick++, now += 10) {
			a.frameMove(10);
			b.frameMove(10);
		}

		ReliableUdpHostStats sender = new ReliableUdpHostStats(), receiver = new ReliableUdpHostStats();
		a.getStats(sender);
		b.getStats(receiver);
		assertEquals(3000, receiver.totalReceivedStreamLength);
		assertTrue(receiver.totalAckFrameCount > 0);
		assertEquals(0, sender.resendFrameCount);
		assertEquals(0, sender.totalResendCount);
	}

	@Test
	public void aLostAckIsSentAgainWhenTheFrameComesBack() {
		a.send(new byte[100], 100);
		for (int tick = 0; tick < 2000; tick++, now += 10) {
			// toA carries b's frames, acks included, to a.
			toA.drop = tick < 50;
			a.frameMove(10);
			b.frameMove(10);
		}

		ReliableUdpHostStats sender = new ReliableUdpHostStats();
		a.getStats(sender);
		assertTrue(sender.totalResendCount > 0);
		assertEquals(0, sender.resendFrameCount);
	}
}
