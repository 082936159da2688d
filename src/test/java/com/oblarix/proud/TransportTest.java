/*
 * Checks four transport pieces, each on objects the test builds itself. The TCP message extractor
 * is fed a byte stream built with Message and asked how far it got. A NamedAddrPort is made from a
 * socket address and turned back into one. NetClient is given RMI ranges that clash, and a UDP
 * socket is closed without ever opening.
 */
package com.oblarix.proud;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** How the library frames its TCP stream, names addresses and keeps RMI ranges apart. */
public class TransportTest {

	/**
	 * Sets the extractor's fields directly, so the stream, its count, the list to fill and the
	 * 100-byte limit must all be in place before extract runs. It asserts an Ok result and the
	 * expected number of added messages, then returns the offset after the last whole message.
	 */
	static int extract(byte[] stream, int readOffset, int expectedMessages) {
		TcpLayerMessageExtractor extractor = new TcpLayerMessageExtractor();
		extractor.recvStream = stream;
		extractor.recvStreamCount = stream.length;
		extractor.extractedMessageAddTarget = new ArrayList<ReceivedMessage>();
		extractor.messageMaxLength = 100;
		assertEquals(ErrorType.Ok, extractor.extract(readOffset));
		assertEquals(expectedMessages, extractor.addedCount);
		return extractor.outLastSuccessOffset;
	}

	@Test
	public void preambleAfterConsumedBytesIsMeasuredFromTheReadOffset() {
		Message stream = new Message();
		stream.write(new byte[] { 1, 1, 1, 1, 0, 'h', 'i', 0 });
		// The frame written here is the splitter, a scalar length of 2 and those two payload
		// bytes, so the extractor is expected to yield one message.
		stream.write(TcpLayer_C.Splitter);
		stream.writeScalar(2);
		stream.write(new byte[] { 7, 8 });
		// getData().data can be longer than what was written, so the copy is cut to getLength().
		byte[] bytes = Arrays.copyOf(stream.getData().data, stream.getLength());
		// five bytes were consumed before; the text up to its 0 is skipped, then the frame is read
		assertEquals(bytes.length - 5, extract(bytes, 5, 1));
		// text with no 0 yet is kept whole for the next call
		assertEquals(0, extract(Arrays.copyOf(bytes, 7), 5, 0));
	}

	@Test
	public void addressFromASocketAddressGoesBack() {
		NamedAddrPort named = new NamedAddrPort(new InetSocketAddress("127.0.0.1", 7000));
		assertEquals("127.0.0.1:7000", named.toString());
		assertEquals(new InetSocketAddress("127.0.0.1", 7000), named.toAddrPort());
	}

	/**
	 * Each helper builds a proxy or stub whose only overridden methods report the given first and
	 * last RMI IDs.
	 */
	static RmiProxy proxy(final int first, final int last) {
		return new RmiProxy() {
			public int getFirstRmiID() { return first; }
			public int getLastRmiID() { return last; }
		};
	}

	static RmiStub stub(final int first, final int last) {
		return new RmiStub() {
			public int getFirstRmiID() { return first; }
			public int getLastRmiID() { return last; }
		};
	}

	@Test
	public void overlappingOrReservedRmiRangesAreRefused() {
		NetClient client = new NetClient();
		// A proxy and a stub may share 100-110; only a second proxy or a second stub over it is
		// refused, as the loop below checks.
		client.attachProxy(proxy(100, 110));
		client.attachStub(stub(100, 110));
		// The third attach uses a fresh client, so its refusal cannot come from an overlap with
		// 100-110.
		for (Runnable attach : new Runnable[] { () -> client.attachProxy(proxy(105, 120)),
				() -> client.attachStub(stub(105, 120)), () -> new NetClient().attachProxy(proxy(65531, 65532)) }) {
			// fail() throws an AssertionError, which is not a RuntimeException, so an attach that
			// wrongly succeeds is not swallowed by the catch.
			try {
				attach.run();
				fail();
			} catch (RuntimeException e) {
			}
		}
		// A range clear of 100-110 is still accepted on the same client after the refused
		// attempts.
		client.attachProxy(proxy(200, 210));
	}

	@Test
	public void closingAUdpSocketThatNeverOpenedIsQuiet() {
		// Built with port 0 and a null second argument; closeSocketOnly must not throw although no
		// socket was ever opened.
		UdpSocket_C socket = new UdpSocket_C(0, null);
		socket.closeSocketOnly();
		assertTrue(socket.isSocketClosed());
	}
}
