/*
 * Shared base of the server and client cores: it keeps the attached RMI proxies and stubs, with
 * non-overlapping ID ranges, and runs the outgoing path from send_CompressLayer to
 * send_SecureLayer to the subclass's send_BroadcastLayer. On receive, processMessage_Compressed
 * and processMessage_Encrypted unwrap those same headers into an output message and restore the
 * read offset on most failures. Subclasses supply session keys, the per-host encryption counters,
 * the error and warning queues and the event sink. attachProxy and detachProxy throw once
 * asyncCallbackMayOccur is true, so proxies must be attached and detached before the server starts
 * or the client connects.
 */
package com.oblarix.proud;

import java.util.ArrayList;
import java.util.List;

/**
The common internal object of CNetServer and CNetClient.
*/
abstract class NetCore implements IRmiHost
{	
	// RMI objects attached/detached
	protected List<RmiProxy> proxyList_NOCSLOCK = new ArrayList<RmiProxy>();
	protected List<RmiStub> stubList_NOCSLOCK = new ArrayList<RmiStub>();
	
	private static final String AsyncCallbackMayOccurErrorText = "Already async callback may occur! server start or client connection should have not been done before here!";
	private static final String BadRmiIDErrorText = "Wrong RMI ID is found. RMI ID should be >=1000 or <65530.";
	private static final String DuplicatedRmiIDErrorText = "Duplicated RMI ID is found. Review RMI ID declaration in .PIDL files.";
	
	/**
	 * While this returns true, attachProxy and detachProxy throw; the stub methods do not consult
	 * it.
	 */
	protected abstract boolean asyncCallbackMayOccur();
	
	/**
	 * Last stage of sending: gets either the plain payload or a header plus ciphertext, with a
	 * destination list that send_SecureLayer narrows to a single host when encrypting.
	 */
	protected abstract boolean send_BroadcastLayer(SendFragRefs payload, SendOpt sendContext, int[] sendTo); 
	
	protected abstract void enqueError(ErrorInfo info);
    protected abstract void enqueWarning(ErrorInfo info);
    
	/**
	 * Yields the counter written in front of each reliable encrypted payload; if it throws,
	 * send_SecureLayer skips that destination.
	 */
	protected abstract char nextEncryptCount(int hostID) throws Exception;
	/**
	 * Compared with the count found in a decrypted reliable message; nextDecryptCount advances it
	 * only after a match, and prevEncryptCount undoes a nextEncryptCount when encryption fails.
	 */
	protected abstract char getExpectedDecryptCount(int hostID) throws Exception;
	protected abstract boolean nextDecryptCount(int hostID);
	protected abstract SessionKey getCryptSessionKey(int hostID);
	protected abstract INetCoreEvent getEventSink_NOCSLOCK();
	protected abstract void prevEncryptCount(int remoteHostID);
	
	public abstract int getMessageMaxLength();
	
	/**
	 * Serializes group expansion, encryption with its counter updates, and error reporting inside
	 * the secure send and decrypt paths.
	 */
	private Object m_critSec = new Object();
	
	// RMI stub 관련
	public void attachProxy(RmiProxy proxy) {
		// Proxy IDs must lie below 65530 and end at 1 or above; a first ID of 65530 or a last ID
		// of 0 is refused.
		if ( asyncCallbackMayOccur() )
			throw new RuntimeException(AsyncCallbackMayOccurErrorText);

		// Rmi 예약영역을 침해하는지?
		if( proxy.getFirstRmiID() >= 65530 || proxy.getLastRmiID() < 1 )
			throw new RuntimeException(BadRmiIDErrorText);

		for( int index = 0; index < proxyList_NOCSLOCK.size(); index++ )
		{
			RmiProxy attached = proxyList_NOCSLOCK.get(index);
			
			// duplication 확인. lastRmiID는 +1해야 함
			int max1 = attached.getLastRmiID();
			// Last IDs are inclusive, so each is raised by one before being passed as a range end;
			// a false result from Sysutil.isCombinationEmpty means the ranges share an ID and the
			// proxy is refused.
			max1++;
			int max2 = proxy.getLastRmiID();
			max2++;
			if( Sysutil.isCombinationEmpty( attached.getFirstRmiID(), max1, proxy.getFirstRmiID(),max2) == false )
			{
				throw new RuntimeException(DuplicatedRmiIDErrorText);
			}
		}

		// The core is bound only after every check passes, so a rejected proxy stays unbound.
		proxy.core = this;
		proxyList_NOCSLOCK.add(proxy);		
	}

	/**
	 * Unlike attachProxy, there is no async-callback check and no reserved-range check; only
	 * overlap with the stubs already attached is tested.
	 */
	public void attachStub(RmiStub stub) {
		// duplication 확인
		for( int index = 0; index < stubList_NOCSLOCK.size(); index++ )
		{
			RmiStub attached = stubList_NOCSLOCK.get(index);
			
			/// duplication 확인. lastRmiID는 +1해야 한다.
			int max1 = attached.getLastRmiID();
			max1++;
			int max2 = stub.getLastRmiID();
			max2++;
			if( Sysutil.isCombinationEmpty( attached.getFirstRmiID(), max1, stub.getFirstRmiID(),max2) == false )
				throw new RuntimeException(DuplicatedRmiIDErrorText);			
		}
		
		stub.core = this;
		stubList_NOCSLOCK.add(stub);
	}

	/**
	 * Matching is by reference; if the proxy is not attached, nothing changes and no error is
	 * raised.
	 */
	public void detachProxy(RmiProxy proxy) {
		if ( asyncCallbackMayOccur() )
			throw new RuntimeException( AsyncCallbackMayOccurErrorText );

		for( int index = 0; index < proxyList_NOCSLOCK.size(); index++ )
		{
			RmiProxy attached = proxyList_NOCSLOCK.get(index);
			if( attached == proxy )
			{
				proxyList_NOCSLOCK.remove(index);
				proxy.core = null;
				break;
			}
		}
	}

	/**
	 * Same removal as detachProxy, but allowed at any time since no async-callback check is made.
	 */
	public void detachStub(RmiStub stub) {
		for( int index = 0; index < stubList_NOCSLOCK.size(); index++ )
		{
			RmiStub attached = stubList_NOCSLOCK.get(index);
			if( attached == stub )
			{
				stubList_NOCSLOCK.remove(index);
				stub.core = null;
				break;
			}
		}
	}
	
	/** This is used in the internal implementation. */
	public void showError_NOCSLOCK(ErrorInfo errorInfo)
	{
		// With no event sink set, the error is dropped.
		if( getEventSink_NOCSLOCK() != null )
		{
			getEventSink_NOCSLOCK().onError(errorInfo);
		}
	}
	
	public void showNotImplementedRmiWarning(String RMIName)
	{
		enqueWarning(ErrorInfo.from( ErrorType.InvalidPacketFormat , getLocalHostID() ,String.format("Warning: Not Implemented Rmi %s Called!", RMIName)));
	}
	
	public void postCheckReadMessage(Message msg, String RMIName)
	{
		// A handler that left bytes unread still gets its message processed; only a warning is
		// queued.
		if( msg.getReadOffset() != msg.getLength() )
			enqueWarning(ErrorInfo.from( ErrorType.InvalidPacketFormat , getLocalHostID() ,String.format("Warning: Rmi Received Message %s can't Read All!", RMIName)));
	}
		
	/**
	 * Unencrypted sends and reliability Last pass straight through. Otherwise groups are expanded
	 * and each host is encrypted separately; the return value is the result of the last per-host
	 * send, and false if nothing was sent.
	 */
	protected boolean send_SecureLayer(SendFragRefs payload, SendOpt sendContext, int[] sendTo)
	{
		boolean ret = false;
		
		// 암호화 안하면 바로 보냄
		if( sendContext.encryptMode == EncryptMode.None || sendContext.reliability == MessageReliability.Last )
		{
			ret = send_BroadcastLayer(payload, sendContext, sendTo);
			return ret;
		}
		
		int[] ungroupedSendDestList= null;
		String errorOut = "";
		synchronized (m_critSec) {
			//멀티cast는 개별 암호 처리 필요하여, 그룹 멤버를 분리한다.
			ungroupedSendDestList = convertGroupToIndividualsAndUnion(sendTo);
		}
		
		for( int index = 0; index < ungroupedSendDestList.length; index++ )
		{
			int remote = ungroupedSendDestList[index];
			// Each host gets its own one-element destination list because each gets its own
			// ciphertext.
			int[] sendDest = new int[1];
			sendDest[0] = remote;
			
			if( getLocalHostID() == remote )
			{
				// loopback이면, 암호화하지 않고 그대로 안쪽으로 흘려보냄
				ret = send_BroadcastLayer(payload, sendContext, sendDest);
			}
			else
			{
				SessionKey sessionKey= getCryptSessionKey(remote);
				// With no session key for this host, an error is queued and this host gets
				// nothing.
				if( sessionKey == null )
				{ // secure layer 아직 설정 안됐으면 에러 처리
					synchronized (m_critSec) {
						if( errorOut.length() > 0 )
							enqueError( ErrorInfo.from( ErrorType.EncryptFail , remote , errorOut ));
						else
							enqueError( ErrorInfo.from( ErrorType.EncryptFail , remote, "StartServerParameter.m_enableP2PEncryptedMessaging=false. P2P Messaging can not encrypted!!" ));
					}
						
				}
				else
				{
					synchronized (m_critSec) {
						Message tmpHeap = new Message();
						
						// 신뢰성 있는 전송일 경우에만 카운트를 붙여주므로 메시지에 추가한다.
						if( sendContext.reliability == MessageReliability.Reliable )
						{
							// Only reliable messages carry the counter; it is written before the
							// payload so it is encrypted with it.
							char encryptCount = 0;
							try{
								encryptCount = nextEncryptCount(remote);
							}
							catch(Exception e)
							{
								enqueError(ErrorInfo.from( ErrorType.EncryptFail, remote , "NextEncryptCount ?????? ????!!"));
								// Skips to the next destination; leaving through continue also
								// releases the lock.
								continue;
							}
							tmpHeap.write( encryptCount );
						}
					
						tmpHeap.appendFragments(payload);
						Message encryptedHeap = new Message();
						boolean success = false;
						// Secure uses AES; any other mode reaching here uses RC4.
						if( sendContext.encryptMode == EncryptMode.Secure )
							success = CryptoAes.encryptMessage(sessionKey.aesKey, tmpHeap, encryptedHeap, 0);
						else
							success = CryptoRc4.encryptMessage(sessionKey.rc4Key, tmpHeap, encryptedHeap, 0);
					
						if( success )
						{
							// Header layout is message type, encrypt mode, then the ciphertext
							// length as a scalar; processMessage_Encrypted reads the mode and
							// length in that order.
							Message header = new Message();
						
							if( sendContext.reliability == MessageReliability.Reliable )
							{
								header.write( MessageType.Encrypted_Reliable );
							}
							else
							{
								header.write( MessageType.Encrypted_UnReliable );
							}
							header.write( sendContext.encryptMode );
							header.writeScalar(encryptedHeap.getLength());
						
							SendFragRefs sendData = new SendFragRefs();
							sendData.add(header);
							sendData.add(encryptedHeap);
						
							ret = send_BroadcastLayer(sendData, sendContext, sendDest);
								
						}
						else
						{
							// The counter is stepped back so the next reliable message reuses it
							// and stays in step with the receiver's expected count.
							enqueError(ErrorInfo.from( ErrorType.EncryptFail, remote, "Encrypt Error" ));
						
							// 순서번호가 건너 뛰기가 되지 않게끔 다시 돌려 놓는다.
							if( sendContext.reliability == MessageReliability.Reliable )
								prevEncryptCount(remote);
						}				
					}
				}
			}
		}
		
		return ret; 
	}
 
	// 압축한 뒤 secure layer로 넘긴다.
	protected boolean send_CompressLayer(SendFragRefs payload, SendOpt sendContext, int[] sendTo)
	{
		// 압축 대상일 때만 압축한다.
		// 너무 작게 파일 자잘하게 보내면 지연만 생기므로
		if( sendContext.compressMode != CompressMode.None && payload.getTotalLength()>50 )
		{
			// 원래의 크기로 정보 미리 저장
			int payloadLength = 0;

			// Fragments are flattened into one contiguous message so zlib can read them as one
			// buffer.
			Message payloadMessage = new Message();
			payloadMessage.appendFragments(payload);
			payloadLength = payloadMessage.getLength();
			
			Message compressedMessage = new Message();
			compressedMessage.setLength(payloadLength);

			int actualCompressedLength = Sysutil.zlibCompressBound(payloadLength);
			// Carries the output capacity into zlibCompress and the actual compressed size back
			// out.
			RefHolder<Integer> refCompressedLength = new RefHolder<Integer>( actualCompressedLength );
			
			if( Sysutil.zlibCompress(compressedMessage.getData().data,
					refCompressedLength,
					payloadMessage.getData().data,
					payloadLength) )
			{
				// Compression is kept only if it saves more than 9 bytes: a 200-byte payload
				// compressed to 180 gives 189 < 200 and is sent compressed; compressed to 195
				// gives 204 and the original is sent below.
				actualCompressedLength = refCompressedLength.value;
				// 용량 크기 면에서 보낼만한지 체크 - 비압축 패킷 크기보다 작아야 한다.
				if( actualCompressedLength+9 < payload.getTotalLength() )
				{
					// overwrite
					compressedMessage.setLength(actualCompressedLength);

					// Header is Compressed type, compressed length, then original length, the
					// order processMessage_Compressed reads them.
					Message header = new Message();

					header.write( MessageType.Compressed );

					// 압축 패킷 래핑에 필요한 정보 추가
					// 압축된 크기
					header.writeScalar( compressedMessage.getLength() );
					// 압축 해제 후 실제 크기
					header.writeScalar( payload.getTotalLength() );

					SendFragRefs compressedPayload = new SendFragRefs();
					compressedPayload.add(header);
					compressedPayload.add(compressedMessage);

					return send_SecureLayer(compressedPayload, sendContext, sendTo );
				}
				// 안 보낼만하면 보내는 대상 원본으로 해서 그대로 보낸다.
			}
			else
			{
				// A compression failure is reported against the first destination only, and the
				// payload still goes out uncompressed.
				String errorOut = "Packet compression failed!";
				enqueError(ErrorInfo.from( ErrorType.CompressFail , sendTo[0] ,errorOut ));
				return send_SecureLayer(payload, sendContext, sendTo );
			}
		}

		// 어차피 압축이 안되므로 원본을 보낸다.
		return send_SecureLayer(payload, sendContext, sendTo );
	}	
		
	// Compressed를 unzip한다.
	protected boolean processMessage_Compressed(ReceivedMessage receivedInfo, Message uncompressedOutput) //Compressed
	{
		// The type byte is already consumed; what follows is the compressed length, the original
		// length, then the zlib data.
		Message compressedMessage = receivedInfo.unsafeMessage;
		
		// rollback을 위해 읽기 pointer 저장
		int orgReadOffset = compressedMessage.getReadOffset();
			
		int compressedAgainLength = 0;
		int uncompressedPayloadLength = 0;
		int srcReadOffset = 0;
		
		try {
			// 압축된 길이와 압축 해제 후 길이를 읽어온다.
			compressedAgainLength = compressedMessage.readScalarInt();
			uncompressedPayloadLength = compressedMessage.readScalarInt();
			srcReadOffset = compressedMessage.getReadOffset();
		}
		catch(Exception e)
		{
			compressedMessage.setReadOffset( orgReadOffset );
			return false;
		}
		
		// 용량 점검
		if( uncompressedPayloadLength > getMessageMaxLength() || uncompressedPayloadLength < 0 )
		{
			compressedMessage.setReadOffset( orgReadOffset );
			return false;
		}
		
		int actualUncompressedLength = uncompressedPayloadLength;

		uncompressedOutput.setLength(uncompressedPayloadLength); //위에서 uncompressedLength를 구했으므로 이제 압축 해제 시작

		RefHolder<Integer> refActualUncompressedLength = new RefHolder<Integer>( actualUncompressedLength );
		// Inflates exactly compressedAgainLength bytes starting right after the two scalars.
		if( Sysutil.zlibUncompress(uncompressedOutput.getData().data,
				refActualUncompressedLength,
				compressedMessage.getData().data,
				srcReadOffset,
				compressedAgainLength) == false )
		{
			compressedMessage.setReadOffset( orgReadOffset );
			return false;
		}		
		
		actualUncompressedLength = refActualUncompressedLength.value;

		// Output that inflates to a size other than the one declared in the header is treated as
		// corrupt.
		if( actualUncompressedLength != uncompressedPayloadLength )
		{
			compressedMessage.setReadOffset( orgReadOffset );
			return false;
		}

		return true;
	}	
	
	// 받은 네트워크 데이터 복호화 - 처리될 메시지 출력
	protected boolean processMessage_Encrypted(MessageType msgType, ReceivedMessage receivedInfo,Message decryptedOutput ) //Encrypted_Reliable, or Encrypted_UnReliable
	{
		Message msg = receivedInfo.getReadOnlyMessage();
	
		int orgReadOffset = msg.getReadOffset();
	
		// 암호화 방식을 읽어온다.
		EncryptMode mode = EncryptMode.None;
		try
		{
			mode = msg.readEncryptMode();
			// The ciphertext length is read only to move past it; decryption is given the start
			// offset.
			msg.readScalarInt();
		}
		catch(Exception e)
		{
			msg.setReadOffset(orgReadOffset) ; // 원래 위치로 되돌아감
			return false;
		}
		int srcReadOffset = msg.getReadOffset();

		String errorOut = "";
		boolean decryptedSuccess = false;

		// 암호화 서비스 있는가?
		SessionKey sessionKey= getCryptSessionKey(receivedInfo.remoteHostID);
		// A missing session key, or a mode other than Secure or Fast, leaves decryptedSuccess
		// false and ends in the error below.
		if( sessionKey != null )
		{
			// 복호화 실행
			if( mode == EncryptMode.Secure )
				decryptedSuccess = CryptoAes.decryptMessage(sessionKey.aesKey, msg, decryptedOutput, srcReadOffset);
			else if( mode == EncryptMode.Fast )
				decryptedSuccess = CryptoRc4.decryptMessage(sessionKey.rc4Key, msg, decryptedOutput, srcReadOffset);
		}

		// 복호화 오류발생 관련
		if( decryptedSuccess == false )
		{
			synchronized (m_critSec) {
				errorOut += " decrypt failed";
				enqueError( ErrorInfo.from( ErrorType.DecryptFail, receivedInfo.remoteHostID , errorOut ));
				msg.setReadOffset(orgReadOffset); // 원래 위치로 되돌아감
				return false;
			}
		}

		// 받은 암호 카운트가 일치하는지 체크 필요 : Reliable에서만 보내는 것이므로 Reliable에서만 체크한다.
		if( msgType == MessageType.Encrypted_Reliable )
		{
			// The sender wrote the count as a 2-byte char; both sides are compared as signed
			// shorts, so all 16-bit values still compare exactly.
			short receivedDecryptCount = 0;
			short expectedDecryptCount = 0;
			try
			{
				receivedDecryptCount = decryptedOutput.readShort();
				expectedDecryptCount = (short)getExpectedDecryptCount(receivedInfo.remoteHostID);
			}
			catch(Exception e) {
				synchronized (m_critSec) {
					enqueError( ErrorInfo.from( ErrorType.DecryptFail, receivedInfo.remoteHostID , "decryptCount1 read or getExpectedDecryptCount failed!!" ));
					decryptedOutput.setReadOffset(orgReadOffset); // 원래 위치로 되돌아감
					return false;
				}
			}
		
			// 카운트가 일치하지 않으면 순서가 어긋난 것이므로 실패 처리
			if( receivedDecryptCount != expectedDecryptCount )
			{
				synchronized (m_critSec) {
					String errtxt = String.format( "decryptCount1(%d) != decryptCount2(%d)" , receivedDecryptCount , expectedDecryptCount );
					enqueError( ErrorInfo.from( ErrorType.DecryptFail, receivedInfo.remoteHostID , errtxt ));
					decryptedOutput.setReadOffset(orgReadOffset); // 원래 위치로 되돌아감
					return false;
				}
			}
		
			// The expected count advances only after a match, so a repeated or out-of-order
			// reliable message fails without shifting it.
			nextDecryptCount(receivedInfo.remoteHostID);
		}
	
		return true;
	}	
	
	void checkDefaultTimeoutTimeValidation(long timeoutTimeMs)
	{
		// The limit is NetConfig.getDefaultNoPingTimeoutTimeMs, 60000 ms, so a 30000 ms timeout
		// throws.
		if( timeoutTimeMs < NetConfig.getDefaultNoPingTimeoutTimeMs() )
			throw new RuntimeException("No ping timeout value is too small!");
	}
	
	/**
	 Sends user message to the given remote peer(s).
	 @param remotes Must not be null.
	 @param rmiContext Specifies more detailed message characteristics.
	 @param payload The byte array for the user message.
	 @return Whether the send request is successful.
	 */
	public boolean sendUserMessage(int[] remotes, RmiContext rmiContext, byte[] payload)
	{
		rmiContext.assureValidation();

		// The header holds only the UserMessage type; the payload bytes follow unchanged at their
		// full length.
		Message header = new Message();

		// 메시지 타입을 헤더에 기록
		header.write( MessageType.UserMessage );

		SendFragRefs fragRefs = new SendFragRefs();
		fragRefs.add(header);
		fragRefs.add(payload, payload.length);

		boolean ret = send(fragRefs,new SendOpt(rmiContext),remotes);
		
		return ret;
	}
	
	/**
	 * Clears every core reference so released proxies and stubs no longer point at this core;
	 * unlike detachProxy, there is no async-callback check.
	 */
	protected void cleanupEveryProxyAndStub() {
		
		for (int i = 0; i<proxyList_NOCSLOCK.size(); ++i)
		{
			RmiProxy proxy = proxyList_NOCSLOCK.get(i);
			proxy.core = null;
		}
		proxyList_NOCSLOCK.clear();
		
		for (int i = 0; i<stubList_NOCSLOCK.size(); ++i)
		{
			RmiStub stub = stubList_NOCSLOCK.get(i);
			stub.core = null;
		}
		stubList_NOCSLOCK.clear();
		
	}
	
}
