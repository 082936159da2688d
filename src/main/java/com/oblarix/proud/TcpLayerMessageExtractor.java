/*
 * Splits a receive buffer into frames. Each frame is the 2-byte splitter, a scalar payload length,
 * and then that many payload bytes. extract reads from readOffset and adds one ReceivedMessage per
 * complete frame to extractedMessageAddTarget. It leaves in outLastSuccessOffset how many bytes
 * past readOffset were fully consumed, so a partial frame stays for the next call. The public
 * fields must be set before each call; addedCount ends as the frame count, or -1 on a fatal error.
 */
package com.oblarix.proud;

import java.util.List;

/**
 TCP 클래스의 extract 를 위한 클래스.  
 */
class TcpLayerMessageExtractor {
    
    /**
     * recvStreamCount is the end index of valid data counted from index 0, not from readOffset.
     */
    public byte[] recvStream = null;
    public int recvStreamCount = 0; // InQueueSize 가 아니라 실제 데이터량
    public List<ReceivedMessage> extractedMessageAddTarget;
    public int senderHostID = 0;
    public int messageMaxLength = 0;
    public int outLastSuccessOffset = 0;
    
    public int addedCount = 0;

	
    public ErrorType extract(int readOffset) {
        assert (messageMaxLength > 0);
        
        // Returns without touching outLastSuccessOffset, so it keeps the previous call's value.
        if (recvStreamCount == 0) {
            return ErrorType.Ok;
        }
        
        // messageMaxLength 는 길이 헤더가 제외된 넘이어야 한다.
        addedCount = 0;
        int lastSuccessOffset = 0;
        Message msg = new Message();
        msg.useExternalBuffer(recvStream, recvStreamCount);
        msg.setLength(recvStreamCount);
        msg.setReadOffset(readOffset);
        
        
        while (true)
        {
            // Each frame gets a fresh buffer because the ReceivedMessage keeps it.
            ByteArray content = new ByteArray();
            short splitter;
            int payloadLength = 0;
            try
            {
                // splitter + 1바이트짜리 정수 헤더는 넘어가야한다.
                splitter = msg.readShort();
                if (splitter == TcpLayer_C.Splitter) {
                    // 데이터 본문 길이
                    payloadLength = msg.readScalarInt();
                }
            }
            catch (Exception e)
            {
                // 파싱 중단
                outLastSuccessOffset = lastSuccessOffset;
                // A header cut off by the end of data stops parsing at the last whole frame,
                // leaving those bytes for later.
                return ErrorType.Ok;
            }

            // Without the splitter, scanning restarts at the last good offset and looks for a zero
            // byte, then resumes just after it. For example, with readOffset 0 and bytes 'a','b',0
            // before a frame, lastSuccessOffset becomes 3. With no zero byte, the bytes are kept
            // and parsing stops.
            if (splitter != TcpLayer_C.Splitter) {
            	msg.setReadOffset(readOffset + lastSuccessOffset);
            	
                // Ignore the preamble before the terminator character 0.
                ByteArray msgData = msg.getData();
                int textReadOffset = readOffset + lastSuccessOffset;
                boolean terminatorFound = false;
                for (int textIndex = textReadOffset; textIndex < msg.getLength(); textIndex++)
                {
                    if (msgData.data[textIndex] == 0)
                    {
                        lastSuccessOffset = textIndex + 1 - readOffset;
                        msg.setReadOffset(textIndex + 1);
                        terminatorFound = true;
                        break;
                    }
                }
                if (!terminatorFound)
                {
                    outLastSuccessOffset = lastSuccessOffset;
                    return ErrorType.Ok;
                }
                continue;
            }

            if (payloadLength < 0)
            {
                // 음수는 무효다.
                outLastSuccessOffset = msg.getLength() - readOffset;
                addedCount = -1;
                return ErrorType.InvalidPacketFormat;
            }
            if (payloadLength > messageMaxLength)
            {
            	// receive large data
                outLastSuccessOffset = msg.getLength() - readOffset;
                addedCount = -1;
                return ErrorType.TooLargeMessageDetected;
            }

            
            // Payload not fully arrived yet; the frame start is kept for the next call.
            if (!msg.canRead(payloadLength))
            {
                // 이럴때가 간혹 있다. TCP 데이타 조각화때문에.
                outLastSuccessOffset = lastSuccessOffset;
                return ErrorType.Ok;
            }

            content.setCount(payloadLength);
            if (!msg.read(content.data, payloadLength))
            {
                outLastSuccessOffset = lastSuccessOffset;
                return ErrorType.Ok;
            }

            // 추훌하게 메시지 정보 생성
            ReceivedMessage ri = new ReceivedMessage();

            ri.remoteHostID = senderHostID;
            ri.unsafeMessage = new Message(content);
            extractedMessageAddTarget.add(ri);
            
            addedCount++;
    		
            // The checkpoint moves only after a whole frame is stored. For example, readOffset 10
            // with the frame ending at read offset 18 gives 8.
            lastSuccessOffset = msg.getReadOffset() - readOffset;
        }
    }
};
