/*
 * Queues outgoing UDP payloads per remote address and hands them out one datagram at a time:
 * either as a whole packet, or as an MTU-bounded fragment of a batch of coalesced packets.
 * addNewPacket files data into that address's PacketQueue by priority and by whether it may be
 * fragmented, then links the queue into sendReadyList unless it is empty or braked.
 * popAnySendQueueFilledOneWithCoalesce serves the head queue and then rotates it or unlinks it, so
 * addresses take turns. doForShortInterval relinks queues whose brake has lifted.
 * doForLongInterval updates rate measurements, asks the delegate for receiver-side speed under
 * heavy sending, and evicts idle queues.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class UdpPacketFragBoard
{
	/**
	 * Intrusive list of queues that hold data and are not braked. A queue's getOwner() being
	 * non-null is the membership test that every path checks before erase or pushBack.
	 */
	private ListNode<PacketQueue>.ListOwner sendReadyList = null;

	/**
	 * One queue per destination address. The map owns the queues; sendReadyList only links some of
	 * them.
	 */
	private Map<InetSocketAddress,PacketQueue> addrPortToQueueMap = new HashMap<InetSocketAddress,PacketQueue>();

	/**
	 * When true, isExistent also asks the queue's SendBrake against its allowed max send speed. A
	 * queue over the rate then stays off sendReadyList until a later doForShortInterval re-checks
	 * it.
	 */
	private boolean enableSendBrake = true;

	// read-only member
	private IUdpPacketFragBoardDg dg = null;

	public static final byte FragSplitter = 0x01; // 01
	public static final byte FullPacketSplitter = 0x02; // 10

	/**
	 * The PacketQueue made here only serves to create the empty list owner; it never enters the
	 * map.
	 */
	public UdpPacketFragBoard(IUdpPacketFragBoardDg inputDg)
	{
		PacketQueue temp = new PacketQueue();
		sendReadyList = temp.createOwner();
        dg = inputDg;
	}

	/**
	 * Links the queue at the back only if it is not already linked, so repeated calls never
	 * double-insert. A queue that is empty or braked stays out.
	 */
	private void addToSendReadyListOnNeed(PacketQueue packetQueue,long currTimeMs)
    {
        if (packetQueue.getOwner() == null &&
		    packetQueue.isExistent(currTimeMs,enableSendBrake))
        {
			sendReadyList.pushBack(packetQueue);
        }
    }

	/**
	 * Unlinks the queue from sendReadyList before dropping its map entry, so no linked node
	 * outlives it. Unknown addresses are ignored.
	 */
	public void remove(InetSocketAddress key)
    {
		PacketQueue pq = addrPortToQueueMap.get(key);

        // No address found.
        if (pq == null){} // ignore.
        else
        {
			if(pq.getOwner() != null)
				sendReadyList.erase(pq);

            addrPortToQueueMap.remove(key);
		}
	}

	/**
	 * Unlinks each linked queue, then empties the map; queued and partly fragmented data is
	 * discarded.
	 */
	public void clear()
    {
		for(Map.Entry<InetSocketAddress, PacketQueue> entry : addrPortToQueueMap.entrySet())
		{
			PacketQueue p = entry.getValue();

			if(p.getOwner() != null)
				sendReadyList.erase(p);
		}
		addrPortToQueueMap.clear();
	}

	public boolean enableSendBrake() { return enableSendBrake; }
    public void enableSendBrake(boolean value) { enableSendBrake = value; }

	/**
	 * Empty sendData is ignored. filterTag is recorded only when the queue is first created, so
	 * later calls with another tag keep the original.
	 */
	public void addNewPacket(
         int finalDestHostID
        ,short filterTag
        ,InetSocketAddress sendTo
        ,SendFragRefs sendData
        ,long addedTimeMs
        ,UdpSendOpt sendOpt)
	{
        if (!sendData.isEmpty())
        {

            PacketQueue packetQueue = addrPortToQueueMap.get(sendTo);

            if (packetQueue == null)
            {
            	PacketQueue pq = new PacketQueue();
            	pq.remoteAddr = sendTo;
            	pq.filterTag = filterTag;
            	pq.lastAccessedTimeMs = addedTimeMs;
            	addrPortToQueueMap.put(sendTo, pq);
            	packetQueue = pq;
            }

            // Guards the invariant that each queue's remoteAddr equals its map key.
            if (packetQueue.remoteAddr.equals(sendTo) == false)
            {
                throw new RuntimeException("PacketQueue consistency failed!");
            }

            // The ordinal must lie in [0, Last). Last, the UdpSendOpt default, is rejected, and
            // this check runs before the Ring0 override, so callers must set a real priority even
            // when priorities are disabled.
            if (sendOpt.priority.ordinal() < 0 || sendOpt.priority.ordinal() >= MessagePriority.Last.ordinal())
                Sysutil.throwInvalidArgumentException();

            // With priorities disabled, everything shares Ring0, giving one FIFO per frag kind.
            if (NetConfig.EnableMessagePriority == false)
                sendOpt.priority = MessagePriority.Ring0;
            
    		PacketQueue.PerPriorityQueue subQueue = packetQueue.priorities[sendOpt.priority.ordinal()];
            
            boolean found = false;
			// Replacement by uniqueID: when uniqueID and finalDestHostID are both nonzero, a
			// queued packet with the same uniqueID and hostID, in the same priority and frag-kind
			// list, has its bytes overwritten in place. It keeps its queue position and its
			// original ttl. Packets already moved onto the frag board are not searched.
			if (sendOpt.uniqueID != 0 && finalDestHostID != 0)
            {
            	UdpPacketCtx subQueueElem; 
            	if( sendOpt.INTERNAL_USE_fraggingOnNeed )
            		subQueueElem = subQueue.fraggableUdpPacketList.getFirst();
            	else
            		subQueueElem = subQueue.noFraggableUdpPacketList.getFirst();

                for(; subQueueElem != null; subQueueElem = subQueueElem.getNext())
                {
                	UdpPacketCtx subQueueElemItr = subQueueElem;
                    if (subQueueElemItr.uniqueID != 0 &&
                        sendOpt.uniqueID == subQueueElemItr.uniqueID &&
                        finalDestHostID == subQueueElemItr.hostID)
                    {
                        sendData.copyTo(subQueueElemItr.packet);
                        found = true;
                        break;
                    }
                }
            }

            // Otherwise the packet is appended at the tail as a new entry carrying this call's ttl
            // and hostID.
            if (found == false)
            {
				UdpPacketCtx sendInfo = new UdpPacketCtx();
				if( sendOpt.INTERNAL_USE_fraggingOnNeed )
					subQueue.fraggableUdpPacketList.pushBack(sendInfo);
				else
					subQueue.noFraggableUdpPacketList.pushBack(sendInfo);

                sendInfo.uniqueID = sendOpt.uniqueID;
                sendInfo.ttl = sendOpt.ttl;
                sendInfo.hostID = finalDestHostID;
                sendData.copyTo(sendInfo.packet);
            }

            // After an add the queue cannot be empty; reaching this means a list lost the packet.
            if (packetQueue.isEmpty())
            {
                throw new RuntimeException("PacketQueue consistency 2 failed!");
            }

            // Refreshing the access time keeps doForLongInterval from evicting a queue that is
            // still being fed.
            packetQueue.lastAccessedTimeMs = addedTimeMs;

            // 즉시 발송 대기 목록에 넣는다. 단 brake 중일 때는 안한다.
            addToSendReadyListOnNeed(packetQueue,addedTimeMs);
        }
	}

	public int getTotalPacketCountOfAddr(InetSocketAddress addr)
    {
		PacketQueue pq = addrPortToQueueMap.get(addr); 
        return pq != null ? pq.getTotalCount() : 0;
	}

	/**
	 * An address with no queue counts as empty.
	 */
	public boolean isEmptyPacketQueueOfAddr(InetSocketAddress addr)
    {
		PacketQueue pq = addrPortToQueueMap.get(addr); 
		return pq != null ? pq.isEmpty() : true;
	}

	/**
	 * Remaining payload bytes: the queued packets plus the unsent part of the frag board, with
	 * headers excluded.
	 */
	public int fromTotalPacketInBytesByAddr(InetSocketAddress addr)
	{
        
		PacketQueue pq = addrPortToQueueMap.get(addr);
		return pq != null ? pq.getTotalLengthInBytes() : 0;
	}

	// 보낼 것을 하나 꺼냈으면 true, 보낼 준비가 된 queue가 없으면 false
	public boolean popAnySendQueueFilledOneWithCoalesce(UdpPacketFragBoardOutput output,long currentTimeMs)
    {	
        PacketQueue head = sendReadyList.getFirst();
        if (head == null)
        {
			return false;
		}
        else
        {
			// A linked queue must hold data: it is only linked when non-empty, and it is unlinked
			// here once it drains.
			if (head.isEmpty())
                throw new RuntimeException("Unexpected state in RemoteToPacketSendMap!");

            assert NetUtil.isUnicastEndpoint(head.remoteAddr);

			head.popFragmentOrFullPacket(currentTimeMs, output);
            // popFragmentOrFullPacket writes a header into every datagram, so a count of zero
            // means nothing was produced.
            if (output.sendFragFrag.getCount() == 0)
                throw new RuntimeException("Unexpected state in RemoteToPacketSendMap #2!");

			if (!head.isExistent(currentTimeMs,enableSendBrake) && head.getOwner() != null)
            {
				sendReadyList.erase(head);
                head.lastAccessedTimeMs = currentTimeMs;
            }
            else
            {
				// 다른 queue에도 차례가 가도록 뒤로 보낸다.
				if (head.getOwner() != null)
					sendReadyList.erase(head);

				sendReadyList.pushBack(head);
                head.lastAccessedTimeMs = currentTimeMs;
            }

			return true;
		}
	}

	/**
	 * Per-queue housekeeping. The iterator's remove lets entries be dropped mid-scan. A queue idle
	 * longer than RemoveTooOldUdpSendPacketQueueTimeoutMs is evicted even if it still holds
	 * packets.
	 */
	public void doForLongInterval(Long absoluteTimeMs, int overSendSuspectingThresholdInBytes)
    {
		assert(NetConfig.RemoveTooOldUdpSendPacketQueueTimeoutMs > NetConfig.AssembleFraggedPacketTimeoutMs * 10L);

        Iterator<InetSocketAddress> itr = addrPortToQueueMap.keySet().iterator();
		while (itr.hasNext()) 
		{
			InetSocketAddress key = itr.next();
			PacketQueue p = addrPortToQueueMap.get(key);

			p.sendBrake.doForLongInterval(absoluteTimeMs);
			p.sendSpeed.doForLongInterval(absoluteTimeMs);

			p.recentReceiveSpeedAtReceiverSide.doForLongInterval(absoluteTimeMs);

            // When recent send speed exceeds the threshold, the delegate is asked about
            // receiver-side speed for this address. Values given to setReceiveSpeedAtReceiverSide
            // feed recentReceiveSpeedAtReceiverSide.
            if (p.sendSpeed.getRecentSpeed() > overSendSuspectingThresholdInBytes)
                dg.requestReceiveSpeedAtReceiverSide_NoRelay(key);

            // Allowed max speed is recomputed from measured send speed and the receiver-side
            // figure; isExistent's brake check reads it.
            p.allowedMaxSendSpeed.doForLongInterval(p.sendSpeed.getRecentSpeed(), p.recentReceiveSpeedAtReceiverSide.getValue());
            if (absoluteTimeMs - p.lastAccessedTimeMs > NetConfig.RemoveTooOldUdpSendPacketQueueTimeoutMs)
            {
				if (p.getOwner() != null)
					sendReadyList.erase(p); 
                itr.remove();
            }
        }
	}

	// 보낼 수 있게 된 queue를 sendReadyList에 넣는다.
	public void doForShortInterval(long absoluteTimeMs)
    {
		assert(NetConfig.RemoveTooOldUdpSendPacketQueueTimeoutMs > NetConfig.AssembleFraggedPacketTimeoutMs * 10L);

		for(Map.Entry<InetSocketAddress, PacketQueue> entry : addrPortToQueueMap.entrySet())
		{
			PacketQueue p = entry.getValue();
			addToSendReadyListOnNeed(p,absoluteTimeMs);
		}
	}

	/**
	 * Unknown addresses are ignored, so a value arriving after eviction has no effect.
	 */
	public void setReceiveSpeedAtReceiverSide(InetSocketAddress dest,long speed, long currTimeMs)
    {
		PacketQueue queue = addrPortToQueueMap.get(dest);
        if (queue != null)
        {
            queue.recentReceiveSpeedAtReceiverSide.setValue(speed, currTimeMs);
        }
        else
        {
            // 없는 address에 대한 것이면 그냥 무시하자.
        }
	}

	/**
	 * Per-address state: priority lists of whole and fraggable packets, the frag board (a batch of
	 * fraggable packets sent as one fragmented packet), its cursor, and rate-control objects.
	 * Extending ListNode lets it be linked into sendReadyList directly.
	 */
	class PacketQueue extends ListNode<PacketQueue>
	{
		/**
		 * Two FIFOs per priority: packets that may be combined and split across fragments, and
		 * packets sent whole in one datagram.
		 */
		class PerPriorityQueue
		{
			public ListNode<UdpPacketCtx>.ListOwner fraggableUdpPacketList = new UdpPacketCtx().createOwner();
			public ListNode<UdpPacketCtx>.ListOwner noFraggableUdpPacketList = new UdpPacketCtx().createOwner();

			public int getTotalLengthInBytes()
			{
				int ret = 0;
                
				for(UdpPacketCtx pk = fraggableUdpPacketList.getFirst();pk != null;pk = pk.getNext())
					ret += pk.packet.getCount();

				for(UdpPacketCtx pk = noFraggableUdpPacketList.getFirst();pk != null;pk = pk.getNext())
					ret += pk.packet.getCount();

				return ret;
			}
		}

		/**
		 * Indexed by MessagePriority ordinal; popFragmentOrFullPacket scans from index 0 upward.
		 */
		protected PerPriorityQueue[] priorities = new PerPriorityQueue[MessagePriority.Last.ordinal()];
		protected long lastAccessedTimeMs = 0;

		protected InetSocketAddress remoteAddr = NetUtil.makeUnassignedInetSocketAddress();
		protected int filterTag = 0;

		// 이것들은 짐싼 것이 다 보내졌음이 확정될 때까지는 erase하지 않는다. 그래야 fragment header가 교체되지 않는다.
		protected List<UdpPacketCtx> fragBoardedPackets = new ArrayList<UdpPacketCtx>();
		/**
		 * Sum of payload bytes on the frag board. It is also the packetLength in every fragment
		 * header of the current packetID.
		 */
		protected int fragBoardTotalBytes = 0;

		/**
		 * Fragment cursor. destFragID numbers the next fragment. globalOffsetInFragBoard counts
		 * board bytes already sent, and srcIndexInFragBoard with localOffsetInFragBoard locates
		 * that byte as packet index plus offset. Example: packets of 300 and 500 bytes with global
		 * 400 gives index 1, local 100.
		 */
		protected int destFragID = 0;
		protected int globalOffsetInFragBoard = 0;
		protected int localOffsetInFragBoard = 0;
		protected int srcIndexInFragBoard = 0;

		/**
		 * Incremented once per new frag board and written into fragment headers as an int; whole
		 * packets use packetID 0.
		 */
		protected long currentPacketID = 0L;

		protected	SendBrake sendBrake = new SendBrake();
		protected	SendSpeedMeasurer sendSpeed = new SendSpeedMeasurer();
		protected AllowedMaxSendSpeed allowedMaxSendSpeed = new AllowedMaxSendSpeed();
		protected	RecentReceiveSpeedAtReceiverSide recentReceiveSpeedAtReceiverSide = new RecentReceiveSpeedAtReceiverSide();

		public PacketQueue()
		{
			for (int i = 0; i < MessagePriority.Last.ordinal(); i++)
				priorities[i] = new PerPriorityQueue();
		}

		/**
		 * Frag-board packets are counted, so a queue partway through a board stays non-empty and
		 * sendable until its last fragment goes out.
		 */
		public int getTotalCount()
		{
			int ret = 0;
			for (int i = 0; i < MessagePriority.Last.ordinal(); i++)
            {
				ret += priorities[i].fraggableUdpPacketList.getCount();
				ret += priorities[i].noFraggableUdpPacketList.getCount();
			}
			return ret + fragBoardedPackets.size();
		}

		boolean isEmpty()
        {
			for (int i = 0; i < MessagePriority.Last.ordinal(); i++)
            {
				if (priorities[i].fraggableUdpPacketList.getCount() > 0 ||
					priorities[i].noFraggableUdpPacketList.getCount() > 0)
					return false;
			}
			return fragBoardedPackets.size() > 0 ? false : true;// 이게 0이면 다 write된 것.
		}

		/**
		 * Example: a 1200-byte board with 1000 bytes sent, plus 50 queued bytes, gives 250.
		 */
		public int getTotalLengthInBytes()
		{
			int ret = 0;

			for (int i = 0; i < MessagePriority.Last.ordinal(); i++)
            {
				ret += priorities[i].getTotalLengthInBytes();
			}

            // -globalOffsetInFragBoard: 이미 나간 것의 크기.
            if (fragBoardTotalBytes > 0)
            {
                ret += fragBoardTotalBytes - globalOffsetInFragBoard;
            }

			return ret;
		}

		// true면 보낼 패킷이 있고 send brake에 걸리지 않아서 sendReadyList에 있어야 한다는 의미다.
		// false면 보낼 것이 없거나 brake 중이라서 sendReadyList에 없어야 한다는 의미다.
		public boolean isExistent(long currTimeMs,boolean enableSendBrake)
        {
            boolean result = true;

            if (getTotalCount() == 0)
                result = false;
			else if (enableSendBrake && sendBrake.brakeNeeded(currTimeMs,allowedMaxSendSpeed.getValue()) )
                result = false;

            return result;
		}

		/**
		 * Emits one datagram into output. Every no-fraggable list is checked first, from priority
		 * 0, so a whole packet of any priority goes ahead of all fragmented traffic, including a
		 * board already in progress.
		 */
		public void popFragmentOrFullPacket(long absoluteTimeMs, UdpPacketFragBoardOutput output)
        {
			int iPriority = 0;
			for (iPriority = 0; iPriority < MessagePriority.Last.ordinal(); iPriority++)
            {
				PerPriorityQueue perPriorityQueue = priorities[iPriority];

				// fragment 하지 않는 packet들은 먼저 보낸다.
				UdpPacketCtx headFullPacket = perPriorityQueue.noFraggableUdpPacketList.getFirst();
                if (headFullPacket == null)
                {
                    // fall through delibarately
                }
                else
                {
					output.resetForReuse();

                    // Output gets its own address object, rebuilt from the queue's address and
                    // port.
                    output.sendTo = new InetSocketAddress(remoteAddr.getAddress(),remoteAddr.getPort());

                    // Whole-packet header: bit 0x8000 set, packetID and fragmentID 0. The low byte
                    // is filterTag XOR packetID, which here is filterTag's low byte; e.g.
                    // filterTag 0x1234 gives 0x34.
                    output.fragHeader.splitterFilter = 0;
                    output.fragHeader.splitterFilter |= (short)0x8000;
                    output.fragHeader.packetLength = headFullPacket.packet.getCount();
                    output.fragHeader.packetID = 0;
                    output.fragHeader.fragmentID = 0;
                    output.fragHeader.splitterFilter |= (short)((filterTag ^ output.fragHeader.packetID) & 0xff);

                    // splitter filter까지 쓴다.
                    Message writeOnlyMsg = new Message(output.sendFragFrag);
                    // The header is serialized into sendFragFrag first, and the payload is
                    // appended after it.
                    writeOnlyMsg.write(output.fragHeader);

                    output.sendFragFrag.addRange(headFullPacket.packet.data, headFullPacket.packet.getCount());
                    output.ttl = headFullPacket.ttl;
                    // owningPackets tells the caller which queued packets this datagram carries;
                    // the node is then unlinked from its list.
                    output.owningPackets.add(headFullPacket);
                    perPriorityQueue.noFraggableUdpPacketList.erase(headFullPacket);
                    return;
                }
			}

            //'0x7fffffff - mtu'로 한 이유는 fragmentID가 0xffff가 넘어가버리면 곤란하기 때문
            //또한 signed int를 도입한 것은, MessageMaxLength - packet당 가용량의 음수는 unsigned로는 값이 너무 커져 버리기 때문에,
            //그 수를 signed로(packetSize와 타입을 맞추기 위해) 낮추기 위해서 였다.
            assert(NetConfig.MessageMaxLength < 2147473647);

			// 여기까지 왔으면 fragment로 보낸다.

			// 한번 만든 fragBoard의 frag을 다 보내기도 전에 업데이트되어서는 안된다.
            // 따라서 이것이 비어있을 때만 update한다.
            boolean fragBoardWasEmpty = fragBoardedPackets.size() == 0 ? true : false;

            short ttl = -1;
            // A new board is gathered only when the previous one is fully sent. Otherwise this
            // call emits the next fragment of the existing board, so packetID and packetLength
            // stay the same across its fragments.
            if (fragBoardWasEmpty)
            {
                resetFragBoardState();

                // Successive boards carry different packetIDs in their fragments.
                currentPacketID += 1;

                // Counts across all priorities, so the first packet taken from any list starts the
                // board and fixes its ttl.
                int appendCount = 0;
				for (iPriority = 0; iPriority < MessagePriority.Last.ordinal(); iPriority++)
                {
					PerPriorityQueue list = priorities[iPriority];

					boolean gatherDone = false;
					while (list.fraggableUdpPacketList.getCount() > 0)
                    {
						UdpPacketCtx head = list.fraggableUdpPacketList.getFirst();

                        // 패킷 합친게 mtu보다 크면 안합치고 나가자.
						if (appendCount == 0)
                        {
							fragBoardedPackets.add(head);
                            fragBoardTotalBytes += head.packet.getCount();
                            ttl = head.ttl;
							list.fraggableUdpPacketList.erase(head);
                        }
                        else
                        {
							if (fragBoardTotalBytes + head.packet.getCount() >= NetConfig.MtuLength
                                || ttl != head.ttl) // ttl이 다르면 다른 frag에 들어가야 한다.
                            {
								gatherDone = true;
								break;
							}
                            else
                            {
								fragBoardedPackets.add(head);
                                fragBoardTotalBytes += head.packet.getCount();
                                list.fraggableUdpPacketList.erase(head);
                            }
                        }
                        appendCount++;
                    }
					// Only the size or ttl limit ends gathering; an exhausted list lets gathering
					// continue into the next priority.
					if (gatherDone)
                        break;
                }
            }

            // An empty board here means there was nothing fraggable to send.
            if (fragBoardTotalBytes <= 0)
            {
				assert false;
                Sysutil.throwInvalidArgumentException();
            }

            output.resetForReuse();

            output.sendTo = new InetSocketAddress(remoteAddr.getAddress(),remoteAddr.getPort());

            // Example: a 1300-byte board with MtuLength 500 yields fragments of 500, 500 and 300
            // with fragmentIDs 0, 1, 2, each header carrying packetLength 1300.
            int currentFragLength = Math.min(NetConfig.MtuLength, fragBoardTotalBytes - globalOffsetInFragBoard);

            output.fragHeader.splitterFilter = 0;
            // Fragment header: bit 0x4000 set instead of 0x8000, and the real packetID is used.
            // Example: filterTag 0x34 and packetID 3 give a low byte of 0x37.
            output.fragHeader.splitterFilter |= (short)0x4000;
            output.fragHeader.packetLength = fragBoardTotalBytes;
            output.fragHeader.packetID = (int)currentPacketID;
            output.fragHeader.fragmentID = destFragID;
            output.fragHeader.splitterFilter |= (short)((filterTag ^ output.fragHeader.packetID) & 0xff);


            Message writeOnlyMsg = new Message(output.sendFragFrag);
            writeOnlyMsg.write(output.fragHeader);
            
            output.ttl = ttl;

            int oldGlobalOffsetInFragBoard = globalOffsetInFragBoard;
            // Copies currentFragLength bytes from the cursor across packet boundaries, each step
            // taking the smaller of what the fragment still needs and what the current packet has
            // left. Example: packets of 300 and 500 with a 400-byte fragment from offset 0: 300
            // from packet 0, then 100 from packet 1, leaving local offset 100.
            while (globalOffsetInFragBoard < oldGlobalOffsetInFragBoard + currentFragLength)
            {
                UdpPacketCtx curPacket = fragBoardedPackets.get(srcIndexInFragBoard);

                int fragAppendeeLength = Math.min(oldGlobalOffsetInFragBoard + currentFragLength - globalOffsetInFragBoard,
                    curPacket.packet.getCount() - localOffsetInFragBoard);
                // A non-positive step would never advance the loop, so the board is discarded and
                // an exception thrown.
                if (fragAppendeeLength <= 0)
                {
					assert false;
					
					fragBoardedPackets.clear();
                    
                    throw new RuntimeException("Unexpected at PacketQueue Pop!");
                }
                output.sendFragFrag.addRange(curPacket.packet.data, localOffsetInFragBoard, fragAppendeeLength);
                localOffsetInFragBoard += fragAppendeeLength;
                globalOffsetInFragBoard += fragAppendeeLength;

                assert (localOffsetInFragBoard <= curPacket.packet.getCount());
                if (localOffsetInFragBoard == curPacket.packet.getCount())
                {
                    srcIndexInFragBoard++;
                    localOffsetInFragBoard = 0;
                }
            }

            assert globalOffsetInFragBoard == oldGlobalOffsetInFragBoard + currentFragLength;
            assert globalOffsetInFragBoard <= fragBoardTotalBytes;

            destFragID++;

            // 주의: 다 처리한 것들을 제거해야 한다.
            if (globalOffsetInFragBoard == fragBoardTotalBytes)
            {
                // Only the datagram carrying the last fragment reports the board's packets in
                // owningPackets. Clearing the board lets the next call gather a new one.
                output.owningPackets.addAll(fragBoardedPackets);
                fragBoardedPackets.clear();
            }

			// The datagram length, header included, is charged to the brake and the speed meter,
			// which feed isExistent and doForLongInterval.
			int len = output.sendFragFrag.getCount();
			sendBrake.accumulate(len, absoluteTimeMs);
            sendSpeed.accumulate(len, absoluteTimeMs);
		}

		/**
		 * Called only before gathering a new board; currentPacketID and the queued lists are left
		 * untouched.
		 */
		private void resetFragBoardState()
        {
            fragBoardTotalBytes = 0;
            destFragID = 0;
            globalOffsetInFragBoard = 0;
            localOffsetInFragBoard = 0;
            srcIndexInFragBoard = 0;
        }
	}
}
