package com.oblarix.proud;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Reassembles fragmented UDP packets per sender address. */
class UdpPacketDefragBoard
{
	/** Maps the pair of address and port to defragging packets. */
	private Map<InetSocketAddress, DefraggingPackets> addrPortToDefraggingPacketsMap = new HashMap<InetSocketAddress, DefraggingPackets>();

	/** UDP is connection-less, so some frags may be lost and never come again.
	 This function removes partially assembled packets that have timed out, and drops senders
	 that have no pending packets once it is safe for the speed calculation. */
	private void pruneTooOldDefragBoard(long absoluteTimeMs)
	{
		Iterator<Map.Entry<InetSocketAddress, DefraggingPackets>> itr = addrPortToDefraggingPacketsMap.entrySet().iterator();
		while (itr.hasNext())
		{
			Map.Entry<InetSocketAddress, DefraggingPackets> entryPair = itr.next();
			DefraggingPackets v = entryPair.getValue();

			Iterator<Map.Entry<Integer, DefraggingPacket>> vitr = v.map.entrySet().iterator();
			while (vitr.hasNext())
			{
				Map.Entry<Integer, DefraggingPacket> packetEntry = vitr.next();
				if (absoluteTimeMs - packetEntry.getValue().createdTimeMs > NetConfig.AssembleFraggedPacketTimeoutMs)
				{
					vitr.remove();
				}
			}

			// An empty sender entry is kept until the speed calculator allows removal, so receive
			// speed survives the gaps between packets.
			if (v.map.size() == 0 && v.recentReceiveSpeed.isRemovingSafeForCalcSpeed(absoluteTimeMs))
			{
				itr.remove();
			}
		}
	}

	/** Returns the size of flag list that is required to defrag fragmented packet */
	private static int getAppropriateFlagListLength(int packetLength)
	{
		// If MtuLength is 500, a length of 1000 needs 2 flags and a length of 1001 needs 3.
		return packetLength <= 0 ? 0 : (packetLength - 1) / NetConfig.MtuLength + 1;
	}

	/** Pushes a received fragment and pops the assembled packet if complete.

	 Returns :
	 - AssembledPacketError.Assembling    if assembling is going/failed
	 - AssembledPacketError.Error        if fragment error is found
	 - AssembledPacketError.Ok    if assembled packet is retrieved to output */
	protected AssembledPacketError pushFragmentAndPopAssembledPacket(final byte[] fragData, int fragLength, final InetSocketAddress senderAddr, int srcHostID, int localHostID, long currTimeMs, int messageMaxLength, /*OUT*/ AssembledPacket output)
	{
		Message msg = new Message();
		msg.useExternalBuffer(fragData, fragLength);
		msg.setLength(fragLength);
		msg.setReadOffset(0);

		FragHeader fragHeader = new FragHeader();

		if (!msg.read(fragHeader))
		{
			return AssembledPacketError.Error;
		}

		// the upper 2 bits of splitterFilter give the fragment type
		byte readSplitter = (byte) ((fragHeader.splitterFilter & (0xC000)) >> 14);
		if (readSplitter != 1 && readSplitter != 2) {
			return AssembledPacketError.Error;
		}

		// decode filter key
		int p1 = srcHostID;
		int p2 = localHostID;
		byte readFiltertag = (byte) (fragHeader.splitterFilter & 0xFF);
		// Filtered fragments return Assembling rather than Error, so they are dropped the same way
		// as a fragment that is still waiting.
		byte filterKey = (byte) ((byte) (fragHeader.packetID & 0xFF) ^ readFiltertag);
		if (FilterTag.shouldBeFiltered(filterKey, p1, p2) == true) {
			return AssembledPacketError.Assembling;
		}

		// check if packet header is in valid range, may include fragment_id, packet_length and so on.
		if (readSplitter == 1) {
			assert (NetConfig.MtuLength > 0); // 0일 수 없다.
			if (fragHeader.packetLength <= 0 ||

					// 논리적으로 받을 수 없는 길이이므로 위변조된 패킷으로 보고 quiet하게 처리함.
					fragHeader.packetLength > messageMaxLength ||

					fragHeader.fragmentID < 0 ||
					fragHeader.fragmentID > (fragHeader.packetLength) / NetConfig.MtuLength)
			{
				return AssembledPacketError.Error;
			}
		}

		// it's a defect to have a packetLength larger than max message size
		if (readSplitter == 2 && (fragHeader.packetLength <= 0 || fragHeader.packetLength > messageMaxLength)) {
			return AssembledPacketError.Error;
		}

		// Every fragment except the last carries exactly MtuLength bytes. For example, with length
		// 1200 and MtuLength 500, fragment 2 must carry 200 bytes.
		int fragOffset = NetConfig.MtuLength * fragHeader.fragmentID;
		int desiredFragLength = Math.min(NetConfig.MtuLength, fragHeader.packetLength - fragOffset);
		int fragPayloadLength = (msg.getLength() - msg.getReadOffset());

		if (readSplitter == 1 && desiredFragLength != fragPayloadLength) {
			return AssembledPacketError.Error;
		}

		// this also inits default SpeedCalc state at first.
		DefraggingPackets packets = addrPortToDefraggingPacketsMap.get(senderAddr);
		if (packets == null) {
			packets = new DefraggingPackets();
			packets.recentReceiveSpeed.touchFirstTimeMs(currTimeMs);
			addrPortToDefraggingPacketsMap.put(senderAddr, packets);
		}

		if (readSplitter == 1) { // Fragmented

			// Partial packets are keyed by packetID within each sender address. A later fragment
			// whose packetLength differs discards the whole partial packet.
			DefraggingPacket packet = packets.map.get(fragHeader.packetID);
			if (packet == null) {
				packet = new DefraggingPacket();
				packet.assembledData.setCount(fragHeader.packetLength);
				packet.fragFillFlagList.setCount(getAppropriateFlagListLength(fragHeader.packetLength));
				// these fields init the newly constructed DefraggingPacket.
				packet.createdTimeMs = currTimeMs;
				Arrays.fill(packet.fragFillFlagList.data, false);

				packets.map.put(fragHeader.packetID, packet);
			} else if (packet.assembledData.getCount() != fragHeader.packetLength) {
				// A packet with the same packetID but a different length is known,
				// so both are invalid. Remove it.
				packets.map.remove(fragHeader.packetID);
				return AssembledPacketError.Error;
			}

			// Sanity checks against malformed or colliding fragments.
			if (fragHeader.fragmentID >= packet.fragFillFlagList.getCount()) {
				return AssembledPacketError.Error;
			}
			if (fragOffset + fragPayloadLength > packet.assembledData.getCount()) {
				return AssembledPacketError.Error;
			}

			// A repeated fragment is neither counted nor copied again, and it adds nothing to the
			// speed. The speed counts fragLength, header included.
			if (!packet.fragFillFlagList.get(fragHeader.fragmentID)) { // collision 때문에 두번 set 될 수 있음
				packet.fragFillFlagList.set(true, fragHeader.fragmentID);
				packet.fragFilledCount++;

				packets.recentReceiveSpeed.accumulate(fragLength, currTimeMs);

				System.arraycopy(msg.getData().data, msg.getReadOffset(), packet.assembledData.data, fragOffset, fragPayloadLength);
			}

			// are all fragment arrived?
			if (packet.fragFillFlagList.getCount() == packet.fragFilledCount) {

				output.senderAddr = senderAddr;
				output.packet = packet;

				packets.map.remove(fragHeader.packetID);

				return AssembledPacketError.Ok;
			}
		} else if (readSplitter == 2) { // Unfragmented long packet

			assert (fragPayloadLength == msg.getLength() - msg.getReadOffset());
			// An unfragmented packet with an empty payload falls through and returns Assembling.
			if (fragPayloadLength > 0) {
				packets.recentReceiveSpeed.accumulate(fragLength, currTimeMs);

				output.senderAddr = senderAddr;
				DefraggingPacket packet = new DefraggingPacket();
				packet.assembledData.setCount(fragPayloadLength);
				System.arraycopy(msg.getData().data, msg.getReadOffset(), packet.assembledData.data, 0, fragPayloadLength);
				output.packet = packet;
				return AssembledPacketError.Ok;
			}
		}

		return AssembledPacketError.Assembling;
	}

	/** Updates receive speeds and erases too outdated packets.
	 Therefore, this should be called periodically. */
	public void doForLongInterval(long currTimeMs)
	{
		for (DefraggingPackets pack : addrPortToDefraggingPacketsMap.values())
		{
			doForLongInterval(pack, currTimeMs);
		}

		pruneTooOldDefragBoard(currTimeMs);
	}

	private void doForLongInterval(DefraggingPackets pack, long currTimeMs)
	{
		pack.recentReceiveSpeed.doForLongInterval(currTimeMs);
	}

	/** Gets the recent receive speed from the given sender. */
	public long getRecentReceiveSpeed(InetSocketAddress src)
	{
		// An unknown sender yields 0.
		long total = 0;

		DefraggingPackets packets = addrPortToDefraggingPacketsMap.get(src);
		if (packets != null)
		{
			total = packets.recentReceiveSpeed.getRecentSpeed();
		}

		return total;
	}

	/**
	 * Drops that sender's partial packets and its speed history together.
	 */
	public void remove(InetSocketAddress srcAddr)
	{
		addrPortToDefraggingPacketsMap.remove(srcAddr);
	}

	public void clear()
	{
		addrPortToDefraggingPacketsMap.clear();
	}
}
