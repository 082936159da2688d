/*
 * Connects one RemotePeer to a reliable-UDP engine. Outgoing data gets a splitter header, is
 * flattened into one byte array and given to host. The engine calls sendOneFrameToUdpLayer, which
 * sends frames over the direct UDP path. While relayed, it sends only data frames to the server as
 * LingerDataFrame1 messages and sends no acks. Incoming frames are parsed, given to host, and the
 * reassembled stream is cut into complete messages. resetEngine must run before any method that
 * uses host.
 */
package com.oblarix.proud;

import java.util.List;

class RemotePeerReliableUdp implements IReliableUdpHostDelegate {
    /**
     * Null until resetEngine.
     */
    protected ReliableUdpHost host = null;
    
    protected RemotePeer owner = null;
    
    /**
     * Set when message extraction reports a negative added count, and never cleared in this class.
     */
    protected boolean failed = false;
    
    public RemotePeerReliableUdp(RemotePeer owner) {
        this.owner = owner;
    }
    
    /**
     * Replaces the whole engine, dropping its send and receive state, and starts frame numbering
     * at frameNumber.
     */
    public void resetEngine(int frameNumber) {
        host = new ReliableUdpHost(this , frameNumber);
    }
    
    public void sendWithSplitter_Copy(SendFragRefs sendData) {
        SendFragRefs sendFrags = new SendFragRefs();
        Message header = new Message();
        // The splitter shares buffers with sendData, so the fragments are copied into one
        // contiguous array before the engine takes them.
        TcpLayer_C.addSplitterButShareBuffer(sendData, sendFrags, header);
        
        ByteArray sendBytes = new ByteArray();
        sendFrags.copyTo(sendBytes);
        host.send(sendBytes.data, sendBytes.getCount());
    }
    
    public int getNextFrameNumberForAnotherReliablySendingFrame() {
        return host.yieldFrameNumberForSendingLongFrameReliably();
    }
    
    public ErrorType enqueReceivedFrameAndGetFlushedMessages(ReliableUdpFrame frame, List<ReceivedMessage> ret) {
        // Clearing first means ret holds only the messages completed by this frame.
        ret.clear();        
        
        host.takeReceivedFrame(frame);
        
        ErrorType errorType = TcpLayer_C.extractMessagesFromStreamAndRemoveFlushedStream(host.getReceivedStream(), ret, owner.getPeerHostID(), owner.owner.settings.clientMessageMaxLength);
        // Reads the count that the extraction call just left in a static field on TcpLayer_C, so
        // it must follow that call directly.
        int addedCount = TcpLayer_C.addedCount;
        
        if (addedCount < 0) {
            failed = true;
        }
        return errorType;
    }
    
    /**
     * Parses an ack frame (frame number and receive speed) or a data frame (frame number and
     * bytes). Any read failure returns Unexpected before the engine is touched.
     */
    public ErrorType enqueReceivedFrameAndGetFlushedMessages(Message msg, List<ReceivedMessage> ret) {
        ReliableUdpFrame frame = new ReliableUdpFrame();
        try {
            frame.type = msg.readReliableUdpFrameType();
        } catch (Exception e) {
            return ErrorType.Unexpected;
        }
        
        switch (frame.type) {
            case Ack:
                try {
                    frame.frameNumber = msg.readFrameNumber();
                    frame.recentReceiveSpeed = msg.readInt();
                } catch (Exception e) {
                    return ErrorType.Unexpected;
                }
                
                break;
            case Data:
                try {
                    frame.frameNumber = msg.readFrameNumber();
                } catch (Exception e) {
                    return ErrorType.Unexpected;
                }
                
                frame.data = new ByteArray();
                if (!msg.read(frame.data)) {
                    return ErrorType.Unexpected;
                }
                
                break;
            default:
                assert(false);
        }
        
        return this.enqueReceivedFrameAndGetFlushedMessages(frame, ret);
    }
    
    public void heartbeat() {
        host.frameMove(owner.owner.getElapsedTimeMs());
    }
    
    public void sendOneFrameToUdpLayer(ReliableUdpFrame frame) {
        // Frames default to the unreliable PN priority; config flags can raise acks or data frames
        // to Ring1.
        MessagePriority priority = RmiContext.UnreliableSendForPN.priority;
        switch (frame.type) {
            case Ack:
                if (ReliableUdpConfig.HighPriorityAckFrame) {
                    priority = MessagePriority.Ring1;
                }
                
                break;
            case Data:
                if (ReliableUdpConfig.HighPriorityDataFrame) {
                    priority = MessagePriority.Ring1;
                }
                
                break;
        }
        
        if (!owner.relayedP2P()) {
            SendFragRefs sendFrags = new SendFragRefs();
            Message header = new Message();
            RemotePeerReliableUdpHelper.buildSendDataFromFrame(frame, sendFrags, header);
            owner.getToPeerUdp().sendWithSplitter_Copy(sendFrags, new UdpSendOpt(priority, true));
        } else {
            // While relayed, acks are not sent because the server path is sent as Reliable.
            switch (frame.type) {
                case Ack:
                    break;
                case Data:
                {
                    Message header = new Message();
                    header.write(MessageType.LingerDataFrame1);
                    header.write(owner.getPeerHostID());
                    header.write(frame.frameNumber);
                    // Splitter testing is turned off while the header is written and restored
                    // after the send.
                    boolean enable = header.getEnableTestSplitter();
                    header.setEnableTestSplitter(false);
                    
                    // The length is written before the payload so the receiver knows how many
                    // frame bytes follow.
                    header.writeScalar(frame.data.getCount());
                    
                    SendFragRefs sendData = new SendFragRefs();                 
                    sendData.add(header);
                    sendData.add(frame.data.data, frame.data.getCount());
                    
                    owner.owner.send_ToServer_Directly_Copy(owner.getPeerHostID(), MessageReliability.Reliable, sendData, new UdpSendOpt(RmiContext.UnreliableSendForPN));
                    
                    header.setEnableTestSplitter(enable);
                    
                    break;
                }
                default:
                    assert(false);
                    break;
            }
        }
    }
    
    public boolean isUdpSendBufferEmpty() {
        // While relayed, the buffer always reads as not empty.
        return !owner.relayedP2P() ? owner.getToPeerUdp().isUdpSendBufferPacketEmpty() : false;
    }
    
    protected int getRecvExpectFrameNumber() {
        return host.getRecvExpectFrameNumber();
    }
    
    public boolean isReliableChannel() {
        // The relayed path through the server counts as a reliable channel.
        return owner.relayedP2P();
    }
    
    public long getAbsoluteTimeMs() {
        return owner.owner.getAbsoluteTimeMs();
    }
    
    public int getRecentPingMs() {
        // A negative recent ping is reported as 0.
        return Math.max(owner.recentPingMs, 0);
    }
}
