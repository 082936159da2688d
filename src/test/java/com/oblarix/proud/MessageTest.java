/*
 * Checks Message reads under the test splitter, the lengths that Sysutil's zlib round trip
 * reports, that clones of ByteArray, BooleanArray and CompressedFrameNumbers stand apart from
 * their originals, and how an invalid packet error prints its last message.
 */
package com.oblarix.proud;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The message, compression and list rules that every packet rests on. */
public class MessageTest {

	@Test
	public void splitterFollowsEachReadUnit() throws Exception {
		Message m = new Message();
		// With the splitter on, the int, scalar and byte must still come back in write order.
		m.setEnableTestSplitter(true);
		m.write(1234);
		m.writeScalar(300);
		m.write((byte) 7);
		assertTrue(m.canRead(4));
		assertEquals(1234, m.readInt());
		assertEquals(300, m.readScalarInt());
		assertEquals(7, m.readByte());
	}

	@Test
	public void uncompressGivesTheInflatedLength() {
		byte[] packed = new byte[Sysutil.zlibCompressBound(200)];
		RefHolder<Integer> packedLength = new RefHolder<Integer>(0);
		assertTrue(Sysutil.zlibCompress(packed, packedLength, new byte[200], 200));
		// length goes in as the room in the output, 300, and comes out as the inflated size, 200.
		RefHolder<Integer> length = new RefHolder<Integer>(300);
		assertTrue(Sysutil.zlibUncompress(new byte[300], length, packed, 0, packedLength.value));
		assertEquals(200, (int) length.value);
	}

	@Test
	public void copiesStandApart() {
		assertEquals(0, ((ByteArray) new ByteArray().clone()).getCount());
		assertEquals(0, ((BooleanArray) new BooleanArray().clone()).getCount());

		CompressedFrameNumbers numbers = new CompressedFrameNumbers();
		for (int n = 5; n <= 7; n++)
			numbers.addSortedNumber(n);
		CompressedFrameNumbers copy = (CompressedFrameNumbers) numbers.clone();
		copy.addSortedNumber(8);
		List<Integer> out = new ArrayList<Integer>();
		numbers.uncompress(out);
		// Two calls still leave 5, 6, 7 once, so uncompress refills out instead of appending; the
		// copy alone gains 8.
		numbers.uncompress(out);
		assertEquals(Arrays.asList(5, 6, 7), out);
		copy.uncompress(out);
		assertEquals(Arrays.asList(5, 6, 7, 8), out);
	}

	@Test
	public void invalidPacketErrorPrintsTheMessage() {
		assertTrue(new InvalidPacketFormatErrorInfo().toString().endsWith("lastReceivedMessage:null"));
		String s = ErrorInfo.from(ErrorType.InvalidPacketFormat, 1, "bad", new ByteArray(new byte[] { 1, 2 }, 2)).toString();
		assertTrue(s, s.endsWith("lastReceivedMessage:[1, 2]"));
	}
}
