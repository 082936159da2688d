/*
 * Wraps one UDP DatagramChannel for a networking client. Outgoing messages are queued into
 * udpPacketFragBoard and drained one datagram at a time by NonBlockSendUntilWouldBlock while the
 * selector reports the key writable. Incoming datagrams are read into recvBuffer by
 * NonblockRecvUntilWouldBlock. The expected order is createSocket, then registSelect, then the
 * send and receive calls from the select loop, with doForLongInterval called periodically for
 * upkeep of both boards. closeSocketOnly and restoreSocket share m_critSec and the closing flag,
 * so a closed socket can be reopened and rebound to the local IP of the TCP connection to the
 * server.
 */
package com.oblarix.proud;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

class UdpSocket_C
{
	public DatagramChannel socketChannel=null;
	public SelectionKey selectionKey=null;

	/**
	 * One buffer is reused by every receive; DatagramChannel.receive discards the bytes of a
	 * datagram beyond NetConfig.UdpIssueRecvLength.
	 */
	protected ByteBuffer recvBuffer = ByteBuffer.allocate( NetConfig.UdpIssueRecvLength );
	
	/**
	 * Set under m_critSec by closeSocketOnly and cleared only by restoreSocket, after a new
	 * channel has opened.
	 */
	private boolean		socketClosedOrClosing_CS_PROTECTED=false;
	private int ttlToRestoreOnSendCompletion=-1;
	private boolean ttlMustBeRestoreOnSendCompletion=false;

	public	UdpPacketFragBoard udpPacketFragBoard=null;

	/**
	 * Holds the datagram now being sent. A nonzero count means it still waits to go out, so it
	 * survives across calls until a send succeeds.
	 */
	public UdpPacketFragBoardOutput sendIssuedFragment=new UdpPacketFragBoardOutput();
	
	public	boolean		garbaged=false;
	public  InetSocketAddress localAddr=NetUtil.makeUnassignedInetSocketAddress();
	public  InetSocketAddress addrOfHereAtServer=NetUtil.makeUnassignedInetSocketAddress();
	public	long recycleTimeMs=0;
	public	int restoredCount=0;	// 복구 이력 카운터
	public	boolean justRestored=false;

	public long lastUdpRecvIssuedTimeMs=0;

	protected UdpPacketDefragBoard udpPacketDefragBoard=new UdpPacketDefragBoard();
	
	public InetSocketAddress sendtoAddr=null;

    /**
     * Makes closing and reopening the channel atomic with the closing flag.
     */
    private Object m_critSec = new Object();

	 public UdpSocket_C(long currentTimeMs,IUdpPacketFragBoardDg fragBoardDg)
	 {
		lastUdpRecvIssuedTimeMs = currentTimeMs;
		sendIssuedFragment.sendFragFrag.setGrowPolicy( GrowPolicy.HighSpeed );
		udpPacketFragBoard = new UdpPacketFragBoard(fragBoardDg);
	 }

	public void doForLongInterval(long currentTimeMs,int overSendSuspectingThresholdInBytes)
	{
		udpPacketFragBoard.doForLongInterval(currentTimeMs,overSendSuspectingThresholdInBytes);
		udpPacketDefragBoard.doForLongInterval(currentTimeMs);
	}

	/**
	 * Returns false and leaves socketChannel null when opening or binding throws, or when
	 * refreshLocalAddr rejects the bound address. On success the channel gets NetUtil's default
	 * UDP settings and localAddr holds the bound address.
	 */
	public boolean createSocket(InetSocketAddress udpLocalAddr)
	{
		boolean ret=false;

		try {
			socketChannel = DatagramChannel.open();
			socketChannel.socket().bind(udpLocalAddr);
		} catch (IOException ex) {
			if (socketChannel != null) {
				try {
					socketChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				socketChannel = null;
			}
			return ret;
		}
		
		//할당된 UDP 소켓주소를 얻는다.
		{
			if (!refreshLocalAddr()) {
				try {
					socketChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socketChannel = null;
			} else {
				// Udp default behavior 설정
				NetUtil.setUdpDefaultBehavior(socketChannel);

				ret = true;
			}
		}
		return ret;
	}
	
	
	/**
	 * Needs an open channel in nonblocking mode, because SelectableChannel.register throws
	 * IllegalBlockingModeException for a blocking channel. isWritable reflects the ready set from
	 * the latest select, so the send loop sees writability only as of that select.
	 */
	public void registSelect(Selector selector) throws Exception
	{
		selectionKey = socketChannel.register(selector, (SelectionKey.OP_READ | SelectionKey.OP_WRITE));
		selectionKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
	}

	/**
	 * Copies the bound address and port into localAddr and returns true. If the address converts
	 * to 0 or -1, localAddr keeps its old value and false is returned.
	 */
	private boolean refreshLocalAddr()
	{
		boolean ret=false;
		InetSocketAddress socketaddr = new InetSocketAddress(socketChannel.socket().getLocalAddress(),socketChannel.socket().getLocalPort());
		int binaryAddress = BytesConverter.toInt(socketaddr.getAddress().getAddress(), 0);
		// 0.0.0.0 이나 255.255.255.255 에 바인딩된 주소는 쓰지 않는다.
		if(binaryAddress != 0 && binaryAddress != -1)
		{
			localAddr = socketaddr;
			ret = true;
		}
	
		return ret;
	}

	/**
	 * Stops when the queue is empty, the socket is closed or not writable, a send transfers
	 * nothing, or a send throws. A fragment is popped only when sendIssuedFragment is empty, so
	 * one left over by a zero-byte send is retried first on the next call. Each successful send
	 * clears the count and adds one datagram and its byte count to stats.
	 */
	public void NonBlockSendUntilWouldBlock(long curTime, NetClientStats stats)
	{
		while (true)
		{
			// 사용 가능한 소켓이 아니거나, Selection Key가 이상이면 보낼수 없다.
			if( isSocketClosed() || selectionKey == null || (selectionKey.isWritable() == false))
				break;
			
			if (sendIssuedFragment.sendFragFrag.getCount()==0)
			{
				boolean popOk = udpPacketFragBoard.popAnySendQueueFilledOneWithCoalesce(sendIssuedFragment,curTime);

				// 보내질 데이터 없다
				if(popOk==false)
				{
					break;
				}
			}
			
			if (sendIssuedFragment.sendFragFrag.getCount()!=0)
			{
				// TTL 지정이 있으면 전송 완료 시 복구 대상으로 표시만 한다.
				if (sendIssuedFragment.ttl>=0)
				{
					try
					{
						ttlMustBeRestoreOnSendCompletion = true;
					}
					catch(Exception e)
					{
						e.printStackTrace();
						break;
					}
				}

				// Rebuilt from the fragment's destination before each send, and left public for
				// other code to read.
				sendtoAddr = new InetSocketAddress(sendIssuedFragment.sendTo.getAddress(), sendIssuedFragment.sendTo.getPort());

				int bytesTransfered=0;
				try
				{
					int procCnt = sendIssuedFragment.sendFragFrag.getCount();
					bytesTransfered = socketChannel.send(ByteBuffer.wrap(
							sendIssuedFragment.sendFragFrag.data, 0,
							procCnt), sendtoAddr);

					// A nonblocking DatagramChannel.send returns 0 when the datagram cannot go out
					// now; the loop then stops and keeps the fragment.
					if ( bytesTransfered > 0)
					{
						sendIssuedFragment.sendFragFrag.setCount(0);
						stats.totalUdpSendCount += 1;
						stats.totalUdpSendBytes += bytesTransfered;
						
						if (ttlMustBeRestoreOnSendCompletion)
						{
							ttlMustBeRestoreOnSendCompletion=false;
						}
					}
					else
					{
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			else
			{
				break;
			}
		}
	}
	/**
	 * Performs one receive per call. With no datagram waiting, receive returns null, so sender is
	 * null and udpReceiveBytes is 0 because clear reset the position; a 120-byte datagram leaves
	 * position 120. An exception is rethrown as a new IOException carrying only its message, and
	 * lastUdpRecvIssuedTimeMs then stays unchanged.
	 */
	public void NonblockRecvUntilWouldBlock(long curTime, RecvFromInfo recvFromInfo) throws IOException
	{
		((Buffer) recvBuffer).clear();

		try
		{
			recvFromInfo.sender =  (InetSocketAddress) socketChannel.receive(recvBuffer);
			recvFromInfo.udpReceiveBytes = recvBuffer.position();
		}
		catch(IOException e)
		{
			throw new IOException(e.getMessage());
		}

		lastUdpRecvIssuedTimeMs = curTime;
}
    
  	/**
  	 * The asserts run only with assertions enabled. TcpLayer_C.addSplitterButShareBuffer fills
  	 * sendData2 from sendData, and the frag board then queues sendData2 for sendTo with the filter
  	 * tag, host ID and options.
  	 */
  	public void addToSendQueueWithSplitterAndSignal_Copy(int finalDestHostID, short filterTag,InetSocketAddress sendTo, SendFragRefs sendData, long curTime, UdpSendOpt sendOpt)
  	{
		assert (BytesConverter.toInt(sendTo.getAddress().getAddress(), 0) != -1);
		assert (BytesConverter.toInt(sendTo.getAddress().getAddress(), 0) != 0);

		SendFragRefs sendData2 = new SendFragRefs();
		Message ignored = new Message();
		TcpLayer_C.addSplitterButShareBuffer(sendData,sendData2,ignored);
  		udpPacketFragBoard.addNewPacket(finalDestHostID,filterTag,sendTo,sendData2,curTime,sendOpt);
  	}

	/**
	 * Wraps msg in SendFragRefs and queues it through the overload above.
	 */
	public void addToSendQueueWithSplitterAndSignal_Copy(int finalDestHostID, short filterTag,InetSocketAddress sendTo, Message msg, long curTime, UdpSendOpt sendOpt)
	{
		addToSendQueueWithSplitterAndSignal_Copy(finalDestHostID, filterTag,sendTo,new SendFragRefs(msg),curTime,sendOpt);
	}

	/**
	 * Both queries look only at the frag board's queue for destAddr.
	 */
	public int getUdpSendBufferPacketFilledCount(InetSocketAddress destAddr)
	{
		return udpPacketFragBoard.getTotalPacketCountOfAddr(destAddr);
	}

	public boolean isUdpSendBufferPacketEmpty(InetSocketAddress destAddr)
	{
		return udpPacketFragBoard.isEmptyPacketQueueOfAddr(destAddr);
	}

	protected void restoreTtlOnCompletion()
	{
		if (ttlMustBeRestoreOnSendCompletion)
		{
			ttlMustBeRestoreOnSendCompletion=false;
		}
	}

	/**
	 * Empties both boards. A datagram already copied into sendIssuedFragment is kept and still
	 * goes out on the next send call.
	 */
	public void resetPacketFragState()
	{
		udpPacketFragBoard.clear();
		udpPacketDefragBoard.clear();
	}

	/**
	 * Only the first call closes the channel; later calls find the flag already set. Closing the
	 * channel also cancels its selection key.
	 */
	public	void	closeSocketOnly() // closing/closed 상태 변수를 함께 설정합니다.
	{
		synchronized (m_critSec)
		{
			if (!socketClosedOrClosing_CS_PROTECTED)
			{
				// enter closing state
				socketClosedOrClosing_CS_PROTECTED = true;

				try {
					if (socketChannel != null)
						socketChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socketChannel = null;
			}
		}
	}
	
	public	void	onCloseSocketAndMakeOrphan()
	{
		closeSocketOnly();
	}

	/// <summary> socket 닫힌 표시 (closing or closed) 를 받아옵니다.  </summary>
	/// <returns> closing or closed 표시 값 </returns>
	public boolean isSocketClosed()
	{
		// Read without m_critSec. Also true after a failed createSocket, which leaves the channel
		// null.
		return socketChannel==null || socketClosedOrClosing_CS_PROTECTED;
	}
  
	/**
	 * Meant for a closed socket; an open one is passed to Sysutil.throwInvalidArgumentException.
	 * Under m_critSec a new channel is opened, the flag cleared and restoredCount raised before
	 * binding. If open throws, false is returned and the flag stays set. The new channel is not
	 * registered with any selector here.
	 */
	protected boolean	restoreSocket(NetClient main)
	{
		boolean ret = false;

		assert(garbaged==false);

		if(!isSocketClosed())
		{
			Sysutil.throwInvalidArgumentException();
		}

		synchronized (m_critSec)
		{
			socketChannel = null;
			try {
				socketChannel = DatagramChannel.open();
			} catch (IOException e) {
				e.printStackTrace();
				return ret;
			}
			socketClosedOrClosing_CS_PROTECTED = false;
		
			restoredCount++;
		}

		// 서버와 연결된 TCP 소켓의 로컬 IP에 임의 포트로 바인딩한다.
		InetSocketAddress udpLocalAddr = new InetSocketAddress(main.toServerTcpLayer.localAddr.getAddress(), 0);
		int binaryAddress = BytesConverter.toInt(udpLocalAddr.getAddress().getAddress(), 0);
		// This check only reports through Sysutil.showUserMisuseError; the bind is still attempted
		// afterwards.
		if(binaryAddress == 0 || binaryAddress==-1)
		{
			Sysutil.showUserMisuseError("UDP ?????? ????? ?? TCP ?????? ??? ?????? ???????? ??\u03bc?!");
		}

		try {
			// Port 0 lets the system choose a free port. A bind failure is only printed, and
			// refreshLocalAddr then decides the result.
			socketChannel.socket().bind(udpLocalAddr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(refreshLocalAddr())
		{
			NetUtil.setUdpDefaultBehavior(socketChannel);
			ret = true;
		}

		return ret;
	}

}
