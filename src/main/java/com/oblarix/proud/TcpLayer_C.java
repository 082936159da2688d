package com.oblarix.proud;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.List;

class TcpLayer_C  {

	public NamedAddrPort localAddrAtServer;

	// thread-safe
	public volatile boolean socketClosedOrClosing_CS_PROTECTED = false;

	protected SocketChannel socketChannel = null;
	protected SelectionKey selectionKey = null;
	protected ByteBuffer recvBuffer = ByteBuffer
			.allocate(NetConfig.TcpIssueRecvLength);
	protected int readCount = 0;

	// 스트림에서 메시지 앞에 붙는 구분자.
	protected final static short Splitter = 0x5713;
	
	public StreamQueue recvStream = new StreamQueue(NetConfig.StreamGrowBy); // 남아있는
																				// 일부

	public TcpSendQueue sendQueue = new TcpSendQueue(); // 안보내고 남은
																			// 메시지들.

	public long lastRecvInvokeWarningTimeMs = 0;
	public long lastSendInvokeWarningTimeMs = 0;

	public InetSocketAddress localAddr;
	
	private Object m_critSec = new Object ();

	// Socket을 생성하고 인자를 설정하는 역할
	public TcpLayer_C() throws Exception {

		// The socket is opened in non-blocking mode here. Connecting happens elsewhere.
		socketChannel = SocketChannel.open();
		socketChannel.socket().setReceiveBufferSize(NetConfig.TcpIssueRecvLength);
		socketChannel.socket().setSendBufferSize(NetConfig.TcpSendBufferLength);
		socketChannel.configureBlocking(false);

		if (NetConfig.EnableSocketTcpKeepAliveOption)
		{
		    socketChannel.socket().setKeepAlive(true);
		}
		
	}

	// Extracted의 AddedCount를 넘겨주기 위함.
	protected static int addedCount = 0;

	// payload 앞에 splitter와 길이 헤더를 붙인다. payload 버퍼는 복사하지 않는다.
	protected static void addSplitterButShareBuffer(SendFragRefs payload, SendFragRefs ret, Message header) {

		// Frame layout is Splitter, scalar payload length, then payload. The header is a separate
		// message, so the payload bytes are added by reference.
		header.write(Splitter);
		header.writeScalar(payload.getTotalLength());
		ret.add(header);
		ret.add(payload);
	}
	
	
	/**
	 * One extractor is shared by all instances, so calls to
	 * extractMessagesFromStreamAndRemoveFlushedStream must not run at the same time.
	 */
	static TcpLayerMessageExtractor extractor = new TcpLayerMessageExtractor();
	
	// 수신 스트림에서 메시지를 뽑아내고, 처리된 만큼 스트림에서 제거한다.
	protected static ErrorType extractMessagesFromStreamAndRemoveFlushedStream(
			StreamQueue recvStream,
			List<ReceivedMessage> extractedMessageAddTarget, int senderHostID,
			int messageMaxLength) {
		
		extractor.recvStream = recvStream.block;
		// block holds already-consumed bytes before headIndex. Parsing starts at headIndex and
		// ends at headIndex + length.
		extractor.recvStreamCount = recvStream.getLength() + recvStream.headIndex;// InQueueSize 가 아니라 실제 큐사이즈
		extractor.extractedMessageAddTarget = extractedMessageAddTarget; 
        extractor.senderHostID = senderHostID;
        extractor.messageMaxLength = messageMaxLength;

        ErrorType outError = extractor.extract(recvStream.headIndex);
        addedCount = extractor.addedCount;
        // todo : 혹시 가능하다면, 그 queue 에 value 를 쓰기.
        recvStream.popFront(extractor.outLastSuccessOffset); 
        
        return outError;
	}


	public void closeSocket() throws Exception {
		synchronized (m_critSec)
		{
			// Closing happens only once. The flag is set before close(), so isSocketClosed reports
			// true even if close throws.
			if (socketClosedOrClosing_CS_PROTECTED == false)
			{
				socketClosedOrClosing_CS_PROTECTED = true;
				socketChannel.close();
			}
		}
	}
	/// TCP통신이 disable되었는지 알아냄. 주의! 이것을 보고, 연결 가능여부에 대한 추측을 하지 말 것.<br>
	/// @return 소켓이 닫혔거나 닫히는 중이면 true
	public boolean isSocketClosed() {
		return socketClosedOrClosing_CS_PROTECTED;
	}

	public void enableNagleAlgorithm(boolean value)
			throws Exception {
		socketChannel.socket().setTcpNoDelay(!value);
	}

	public void addToSendQueueWithSplitterAndSignal_Copy(
			SendFragRefs sendData, TcpSendOpt sendOpt) {

		SendFragRefs sendData2 = new SendFragRefs();

		Message header = new Message();
		addSplitterButShareBuffer(sendData, sendData2, header);
		sendQueue.pushBack_Copy(sendData2, sendOpt);
	}

	// option : Selector에 감지할 socket에 대해 register하고 selectionkey를 return받음.
	public void registSelect(Selector selector, boolean connect) throws Exception {

		// 초기화에는 일단 register
		if (selectionKey == null)
			selectionKey = socketChannel.register(selector,
					SelectionKey.OP_READ | SelectionKey.OP_WRITE | SelectionKey.OP_CONNECT);

		// During connect only OP_CONNECT is watched. Afterwards read and write are watched.
		if (connect)// 최초 connect의 경우만 들어옴.
			selectionKey.interestOps(SelectionKey.OP_CONNECT);
		else // 일단 send
			selectionKey.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
	}

	public void NonBlockSendUntilWouldBlock(long absoluteTimeMs, NetClientStats stats) {

		// socket이 닫혀있거나 selectionkey가 없거나 send가 불가할 경우는 pass

		while (!isSocketClosed()
				&& selectionKey != null
				&& selectionKey.isWritable())// isWritable() :Test whether this key's
												// channel is ready for writing
		{

			int brakedSendAmount = getBrakedSendAmount(absoluteTimeMs);
			if (brakedSendAmount <= 0)
				break; // 금지량이면 빠져나감.

			ByteArray sendBuf = new ByteArray();
			// fillSendBuf appends whole packets and may exceed brakedSendAmount. Only the bytes
			// write() accepts are counted and popped.
			sendQueue.fillSendBuf(sendBuf, brakedSendAmount);
			long writtenbytes;
			try
			{
				
				writtenbytes = socketChannel.write(ByteBuffer.wrap(sendBuf.data, 0, sendBuf.getCount()));
				// Zero bytes written means the socket buffer is full. Unsent data stays queued.
				if (writtenbytes <= 0)
				{
					return;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}

			stats.totalTcpSendBytes += writtenbytes;
			sendQueue.sendBrake.accumulate((int) writtenbytes, absoluteTimeMs);
			sendQueue.sendSpeed.accumulate((int) writtenbytes, absoluteTimeMs);
			sendQueue.popFront((int) writtenbytes);

			lastSendInvokeWarningTimeMs = 0;
		}
	}


	public ErrorType checkAndRecv() throws IOException
	{// 일단 데이터 받고 처리
		
		if (isSocketClosed()==false)
		{
			readCount = 0;
			((Buffer) recvBuffer).clear();
			try{
				
				readCount = socketChannel.read(recvBuffer);
			}
			catch (IOException ex)
			{
				throw new IOException(ex.getMessage());
			}
			
			// read returns -1 on an orderly close by the peer. A value of 0 just appends nothing.
			if(readCount < 0 )
				return ErrorType.DisconnectFromRemote;

			// 크기 제한을 두지 않으므로, 일단 다 넣는다.
			recvStream.pushBack_Copy(recvBuffer.array(), readCount);



        	lastRecvInvokeWarningTimeMs = 0;
			
        }
		
		return ErrorType.Ok;
    
	}


	public void doForLongInterval(long currTimeMs) {
		sendQueue.doForLongInterval(currTimeMs);
	}

	public int getBrakedSendAmount(long currTimeMs) {
		int queuedLength = sendQueue.getLength();
		// Limited by both the brake allowance and the bytes actually queued. 0 or less stops
		// sending.
		return Math.min(sendQueue.sendBrake.getMaxSendAmount(currTimeMs, sendQueue.allowedMaxSendSpeed.getValue()), queuedLength);
	}


	public void refreshLocalAddr()
	{
		localAddr = (InetSocketAddress) socketChannel.socket().getLocalSocketAddress();
	}
}
