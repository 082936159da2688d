/*
 * Holds per-fragment fill flags, the assembled bytes, a filled count and a creation time in
 * milliseconds.
 */
package com.oblarix.proud;


class DefraggingPacket {
	public BooleanArray fragFillFlagList = new BooleanArray();
	public ByteArray assembledData = new ByteArray();
	public int fragFilledCount = 0;
	public long createdTimeMs = 0;
};
