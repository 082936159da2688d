/*
 * Runs one network client connection for a single server slot as a polled state machine and routes
 * its traffic. The owning manager calls clientSet to create the NetClient, attach the proxy and
 * stub and store the address, then calls process once per frame. process issues the connect on its
 * first pass and pumps frameMove, while the event sink moves m_ConnState to SUCCESS or FAIL, or
 * back to NONE. SendData takes server, P2P or voice targets from the manager's member tables, and
 * the nested stub dispatches incoming RMIs by ID, either updating those tables or forwarding
 * payloads to the manager.
 */
package org.cocos2dx.proud;

import android.util.Log;

import com.oblarix.proud.ByteArray;
import com.oblarix.proud.ErrorInfo;
import com.oblarix.proud.ErrorType;
import com.oblarix.proud.FrameMoveResult;
import com.oblarix.proud.Guid;
import com.oblarix.proud.HostID;
import com.oblarix.proud.INetClientEvent;
import com.oblarix.proud.Message;
import com.oblarix.proud.NetClient;
import com.oblarix.proud.NetConnectionParam;
import com.oblarix.proud.ReceivedMessage;
import com.oblarix.proud.RmiContext;

import org.cocos2dx.Akasha.AkashaActivity;

/****************************************************************************
 * ProudMain.java
 * 
 * Wraps one Proudnet NetClient together with its CS proxy and S2C stub.
 * 
/****************************************************************************/

public class ProudMain{

	/**
	 * Server slot indexes. Each ProudMain gets one as serverKind and keeps it in myPsk, and
	 * SERVER_MAX sizes the manager's array of connections.
	 */
	public static final int SERVER_GATEWAY 	= 0;	//!< GateWay server
	public static final int SERVER_GAME 	= 1; 	//!< Package server
	public static final int SERVER_MESSANGER = 2; 	//!< Messenger
	public static final int SERVER_DEDICATE = 3;	//!< DedicateServer
	public static final int SERVER_UPDATE = 4;	
	public static final int SERVER_MAX = 5;	//!< Server MAX
	
		
	/**
	 * Parsed into a Guid in Connect and sent as param.protocolVersion on every connect.
	 */
	static String GUID="7B7E9C20-309C-4364-B49C-C60CCD25AFA0";
	
	/**
	 * Byte order switch for the static pack and unpack helpers: 1 selects little-endian and any
	 * other value big-endian. It is static, so changing it affects every instance and caller at
	 * once.
	 */
	public static int LittleEndian = 1;	//!< LittleEndian
	
	/**
	 * Created in clientSet and set back to null by Clear. process and Connect dereference it, so
	 * they rely on clientSet having run first.
	 */
	public NetClient client = null; 
	/**
	 * Created once per instance and attached to each new NetClient in clientSet, so the same proxy
	 * and stub are reused across reconnects.
	 */
	Client2Dedi_C2S_proxy csProxy =  new Client2Dedi_C2S_proxy();
	S2CStub scStub = new S2CStub();
	
	/**
	 * Server slot index from the constructor. It appears in log text and is passed as the psk byte
	 * when received data is forwarded to the manager.
	 */
	int myPsk = 0;
	
	public static final int CONN_STATE_NONE = 0;	//!< Not connected
	public static final int CONN_STATE_TRY = 1;		//!< Try Connect!
	public static final int CONN_STATE_SUCCESS = 2;	//!< Connected
	public static final int CONN_STATE_FAIL = 3;	//!< Connection failed
	/**
	 * Written by process, Connect and the event sink callbacks. process returns it to the manager
	 * as the slot's state byte.
	 */
	public byte m_ConnState = CONN_STATE_NONE;	//!< Connection state
	
	public int m_procLoop = 0;
	
	/**
	 * Set by clientSet and read by Connect. Clear resets them to empty and zero.
	 */
	public String IP = "";				//!< Server IP
	public int PORT = 0;				//!< Server PORT
		
	//Client
	public boolean bClientSet = false;		//!< Whether the client has been set up
	
	/**
	 * Throttles logging. 0 means the current state has not been logged yet, and 1 means it has. In
	 * FAIL it counts up to 3, so a failure is logged three times. Connect and a successful join
	 * reset it to 0.
	 */
	int debugState = 0;
	
	ProudManager m_ProudManager;
	
    public ProudMain(ProudManager manager, int serverKind) {
    	m_ProudManager = manager;
    	myPsk = serverKind;
    }  
		
	/**
	 * Returns the instance to its state before clientSet, so process reports NONE until clientSet
	 * runs again. The client is disconnected before its reference is dropped.
	 */
	void Clear(){
		IP = "";
		PORT = 0;
		
		//Client
		bClientSet = false;
		
		m_ConnState = CONN_STATE_NONE;
		debugState = 0;
		
		if(client!=null)
			client.disconnect();
		
		client = null;
	}
	
	
	/**
	 * Builds a fresh NetClient, wires it to this instance's event sink, proxy and stub, and stores
	 * the address. It does this only when no client is set up yet. A second call while bClientSet
	 * is true ignores the new ip and port, so Disconnect must run before the slot can be
	 * retargeted.
	 */
	public void clientSet(String strIP,int iPort){
		if(bClientSet !=true){
			if(client!=null){
				client.disconnect();
				client = null;
			}
			
			client = new NetClient();
			// NONE makes the next process call issue Connect.
			m_ConnState = CONN_STATE_NONE;
		
			client.setEventSink(eventSink);
			debug("clientSet() ---- 1");

	        client.attachProxy(csProxy);
	        debug("clientSet() ---- 2");

	        client.attachStub(scStub);
	        
	        IP = strIP;
	        PORT = iPort;
	 
				
		}
		// Set outside the if block so that process starts polling. debugState is reset so the next
		// state gets logged.
		bClientSet = true;
		debugState = 0;
	}
	
	/**
	 * Per-frame pump, run by the manager for every slot. The first switch acts on the state: NONE
	 * issues the connect, and TRY and SUCCESS pump frameMove. FAIL does nothing, so a failed slot
	 * stays failed until Disconnect and clientSet run. The second switch only logs. onLeaveServer
	 * sets NONE, so the next call reconnects to the same address. The return value is the state
	 * byte, for example 2 when connected.
	 */
	public byte process(){
		
		// Before clientSet there is no client to pump, so this reports NONE and logs that fact
		// only once.
		if(bClientSet == false){
			if(debugState==0){
				debug("bClientSet["+myPsk+"] : false");
				debugState = 1;
			}
			return CONN_STATE_NONE;
		}else{
			switch(m_ConnState){
			case CONN_STATE_NONE:
				// Connect switches the state to TRY, so this branch runs once per attempt.
				boolean issued = Connect();
				debug("["+myPsk+"] connect() - RE : "+ issued);
				// a refused connect ends the try at once, as a failed join does
				if (!issued)
					m_ConnState = CONN_STATE_FAIL;
				client.frameMove(null);
				break;
			case CONN_STATE_TRY:
				client.frameMove(null);
				break;
			case CONN_STATE_SUCCESS:
				
				FrameMoveResult fm = new FrameMoveResult();

				client.frameMove(fm);
				break;
			case CONN_STATE_FAIL:
				
				break;
			}
			
			
			switch(m_ConnState)
			{
			case CONN_STATE_NONE:
				if(debugState==0){
					debug("["+myPsk+"] CONN_STATE_NONE");
					debugState = 1;
				}
				
				break;
			case CONN_STATE_TRY:
				if(debugState==0){
					debug("["+myPsk+"] CONN_STATE_TRY");
					debugState = 1;
				}
				
				break;
			case CONN_STATE_SUCCESS:
				if(debugState==0){
					debug("["+myPsk+"] CONN_STATE_SUCCESS");
					debugState = 1;
				}
					
				
				break;
			case CONN_STATE_FAIL:
				// FAIL is the only state logged more than once: debugState goes 0, 1, 2 and stops
				// at 3.
				if(debugState < 3){
					debug("bClientSet["+myPsk+"] : CONN_STATE_FAIL");
					debugState++;
				}
					
				
				break;
			}
		}
		
		return  m_ConnState;
	}
	
	
	
	/**
	 * Requests a join using the stored IP, PORT and protocol GUID, and returns whether the client
	 * accepted the request. The join result is delivered separately through onJoinServerComplete.
	 * The state is set to TRY before the call. A refusal, meaning false or a RuntimeException that
	 * is logged and swallowed, leaves the state at TRY, and process then turns it into FAIL.
	 */
	public boolean Connect(){
		m_ConnState = CONN_STATE_TRY;
		debugState = 0;
		
		debug("******* IsConnect ********");
		debug("["+myPsk+"]ip :"+IP);
		debug("["+myPsk+"]port :"+PORT);
		
		debug("**************************");
		
		// Locks on this instance, the same monitor that the P2P join and leave callbacks hold.
		synchronized (this) {
			debug("-- 1");
			NetConnectionParam param= new NetConnectionParam();
			debug("-- 2");
			param.serverIP = IP; 
			debug("-- 3");
			param.serverPort = PORT;
			
			debug("-- 4");
			param.protocolVersion = new Guid(GUID);
			
			debug("-- 5");
			boolean issued = false;
			try {
				issued = client.connect(param);
			} catch (RuntimeException e) {
				debug("["+myPsk+"] connect() refused: " + e.getMessage());
			}
			debug("**** connect set :" + issued);

			return issued;
		}

	}
	
	/**
	 * Sends only while connected; in any other state the data is dropped without notice. Each send
	 * is one reliable rmiSend with the protocol number as a named parameter. p2p 2 or -1 targets
	 * the server. p2p 1 with protocol 1001 or 1002 targets the P2P table, and p2p 1 with protocol
	 * 1000 targets the voice table. Any other combination sends nothing.
	 */
	public void SendData(int p2p,byte[] data, int protocol){
		
		if(m_ConnState == CONN_STATE_SUCCESS){
			ByteArray baBuf; 
			Message m;

			baBuf = new ByteArray(data, data.length);
			m = new Message(baBuf);
			
			// p2p -1 / 2: send to the server
			if((p2p == 2)
			|| (p2p==-1))
				{
			csProxy.rmiSend(new int[]{HostID.Server},RmiContext.ReliableSend,m,"protocol",protocol);
		}else if(p2p ==1  && (protocol==1001 || protocol==1002)){	// send to the P2P members
			// The array is sized by p2pOffset, then filled with the entries that are not -1, in
			// slot order. For example, members {7,-1,9,-1} with an offset of 2 give targets {7,9}.
			int[] members = new int[m_ProudManager.p2pOffset];
			int memberCount = 0;

			for (int i = 0; i < 4; i++) {
				if (m_ProudManager.p2pMember[i] != -1) {
					members[memberCount] = m_ProudManager.p2pMember[i];
					memberCount++;
				}
			}
			
			csProxy.rmiSend(members, RmiContext.ReliableSend,
					m,"protocol",protocol);
			
		}else if (p2p==1 && protocol==1000){
			if(m_ProudManager.VoiceOffset!=0){
				// Same compaction as the P2P branch, over VoiceMember and VoiceOffset. An offset
				// of zero skips the send and only logs.
				int[] voiceMembers = new int[m_ProudManager.VoiceOffset];
				int memberCount = 0;
				
				for (int i = 0; i < 4; i++) {
					if (m_ProudManager.VoiceMember[i] != -1) {
						voiceMembers[memberCount] = m_ProudManager.VoiceMember[i];
						memberCount++;
					}
				}
				
				for(int i=0;i<memberCount;i++){
					Log.e("p2p", "\ubcf4\ub0b4\ub294\uac70?? "+voiceMembers[i]);
				}
				
				
				csProxy.rmiSend(voiceMembers, RmiContext.ReliableSend,
						m,"protocol",protocol);
				
			}else{
				Log.e("p2p", "\ubcf4\uc774\uc2a4 \ucc44\ud305\uc744 \ubc1b\uc744\uc0ac\ub78c\uc774 \uc5c6\uc74c.");
			}
		}
		}
	}
	
	/**
	 * Same as Clear, so bClientSet drops and the slot needs clientSet again before process will
	 * reconnect.
	 */
	public void Disconnect() {
		Clear();
	}
	
	
	// Connection event handlers
	public  INetClientEvent eventSink = new INetClientEvent() {
		// Result of the join that Connect requested. Ok moves the slot to SUCCESS and re-arms
		// state logging. Anything else moves it to FAIL, where process stops pumping the client.
		public void onJoinServerComplete(ErrorInfo info, ByteArray replyFromServer) {

			if (info.errorType == ErrorType.Ok){
				debug("CONN_STATE_SUCCESS");
				debug("Success to connect server. Allocated hostID[" +myPsk+"]:"+ client.getLocalHostID());
				m_ConnState = CONN_STATE_SUCCESS;
				debugState = 0;
			}else{
				debug("["+myPsk+"]Failed to connect server. OTL;; "+info.toString());
				m_ConnState = CONN_STATE_FAIL;
				
			}
		}
		// The client is disconnected but kept, and bClientSet stays true. The NONE state therefore
		// makes the next process call reconnect to the same IP and PORT.
		public void onLeaveServer(ErrorInfo errorInfo) {
			
			debug("onLeaveServer"+errorInfo);
			
			client.disconnect();
			m_ConnState = CONN_STATE_NONE;
		}
		
		
		// P2P member tracking
		public void onP2PMemberJoin(int memberHostID, int groupHostID, int memberCount, ByteArray customField){
			// Records each joining member except this host in the manager's P2P table. Once all
			// four slots are full, AddP2pMember returns false and the member is not recorded.
			synchronized (ProudMain.this) {
				
				Log.e("p2p", "\ub370\ub514\uc811\uc18d : HostID \ucd94\uac00 ");
				Log.e("p2p", "meberHostID : "+memberHostID+" groupHostID : "+groupHostID+" memberCount : "+memberCount);
				Log.e("p2p", "\ub370\ub514\uc811\uc18d : \ub0b4 \ud638\uc2a4\ud2b8 \uc544\uc774\ub514 HostID "+client.getLocalHostID());
				
				if(memberHostID!=client.getLocalHostID()){
					m_ProudManager.AddP2pMember(memberHostID);
				}
				
			}
		}

		public void onP2PMemberLeave(int memberHostID, int groupHostID, int memberCount){
			// Frees the leaving host's P2P slot. An unknown host ID changes nothing.
			synchronized (ProudMain.this) {
				Log.e("p2p", "\ub370\ub514\ub04a\uc74c : HostID \uc0ad\uc81c ");
				Log.e("p2p", "meberHostID : "+memberHostID+" groupHostID : "+groupHostID+" memberCount : "+memberCount);
				m_ProudManager.RmvP2pMember(memberHostID);
				
			}
		}
		
		
		
		// Logs the reason's ordinal, not its name.
		public void onChangeServerUdpState(ErrorType reason) {
			debug(String.format("serverudp changed:%d",reason.ordinal()));
		}

		public void onError(ErrorInfo errorInfo) {
			debug(String.format("%s occured at onError",errorInfo.toString()));
		}

		public void onInformation(ErrorInfo errorInfo) {
			debug(String.format("%s occured at onInformation",errorInfo.toString()));
		}

		public void onException(int hostID, Exception e) {
			debug(String.format("%s occured at onException",e.toString()));
		}
		public void onWarning(ErrorInfo errorInfo) {
			
		}
		@Override
		public void onSynchronizeServerTime() {
			
		}
		
		public void onChangeP2PRelayState(int remoteHostID, ErrorType reason) {
			debug(String.format("p2p direct :%d",reason.ordinal()));
		}
		
		@Override
		public void onNoRmiProcessed(int rmiID) {
			
		}
		@Override
		public void onReceivedUserMessage(int sender, RmiContext rmiContext,
				byte[] payload) {
			
		}
	};
	
	
	/**
	 * All logging in this class goes to standard output with a fixed prefix.
	 */
	public void debug(String text) {
		System.out.println("[proudnet:]" + text);
	}
	
	/**
	 * Stub attached in clientSet. It overrides both the pre-processing hook and the dispatch of
	 * received messages.
	 */
	class S2CStub extends Client2Dedi_S2C_stub{

		/**
		 * Reads a 2-byte protocol number from the start of the data and a 4-byte int right after
		 * it, logs both and returns true. A read failure, such as data shorter than 6 bytes, is
		 * caught and returns false.
		 */
		public boolean Before_processReceivedMessage( ReceivedMessage receivedMessage,Object hostTag ) { 
			Message msg = receivedMessage.getReadOnlyMessage();
			
		
			try { 
				// The first 2 bytes hold the protocol
				byte[] data = msg.getData().data;
				
				// With LittleEndian at 1, leading bytes E8 03 give 1000.
				int protocol = byte_Short(data,0);
	
				
				int length = data.length;
				length = length - 2;
				
				byte[] tempBuffer = new byte[length];
				System.arraycopy(data,2,tempBuffer,0,tempBuffer.length);
				data = null;
				int value = byte_Int(tempBuffer, 0);
				
				
				debug("STUB["+protocol+"] : "+value );
				
				return true;
				
				 } catch (Exception e) { 
					 debug("[STUB] \uc544\ub194\uc528\ud30d... \u3160\u315c " + e);
				 return false;
			 }
		}
		
		// Dispatches a received RMI by its RMI ID
		public boolean processReceivedMessage(ReceivedMessage pa,Object hostTag) {
			Message m;
			
			// Sender host ID. Case 1000 matches it against p2pMember to find the sender's slot
			// index.
			int remoteID = pa.getRemoteHostID();
			
			
			if(remoteID==0)
			{
				this.showUnknownHostIDWarning(remoteID); 
			}

			
			// Begin to read message
			m = pa.getReadOnlyMessage();
			
			

			// Saved so that a failed RMI ID read can restore the read position before reporting
			// the message as unhandled.
			int orgOffset= m.getReadOffset();
			int rmiID = -1;
			try{
				rmiID = m.readRmiID();
			} catch(Exception e){
				// the read state of m is invalid, so put the original offset
				m.setReadOffset(orgOffset);
				
				return false;  
			}
				
			try {
				switch(rmiID)
				{
					// Voice data is forwarded with the sender's slot index in p2pMember, using the
					// message's full byte array. A sender not in the table is dropped but still
					// reported as handled.
					case 1000:
						
						for (int i = 0; i < 4; i++) {
							if (m_ProudManager.p2pMember[i] == remoteID) {
								
								byte[] data = m.getData().data;
								AkashaActivity.ReceiveData(data, data.length, i);
							
								return true;
							}
	
						}	
						
						return true;
					case 1001:
						// The host ID is read after the first two bytes, the same layout
						// Before_processReceivedMessage reads. 1001 adds that host to the voice
						// table and 1002 removes it.
						int addedHostID = byte_Int(m.getData().data, 2);
						m_ProudManager.AddVoiceMember(addedHostID);
						Log.e("Voice", "\ucd94\uac00\ub41c VoiceHostId ---> "+ addedHostID);
						return true;
					case 1002:
						int removedHostID = byte_Int(m.getData().data, 2);
						m_ProudManager.RmvVoiceMember(removedHostID);
						Log.e("Voice", "\uc0ad\uc81c\ub41c VoiceHostId ---> "+ removedHostID);
						return true;
					// Every other RMI ID passes the full byte array to the manager, tagged with
					// this slot's index.
					default:
						
						
						byte[] data = m.getData().data;
						m_ProudManager.Proud_RecvData((byte)myPsk,data); 
						return true;
	
				}
			
				 } catch (Exception e) { 
					 debug("[STUB] \uc544\ub194\uc528\ud30d... \u3160\u315c " + e);
					 
				 return false;
			 }
		
		
		}// bool processReceivedMessage 
		
	}
	
	
	/**
	 * Writes the 4 bytes of val at offset in the selected byte order and returns the offset just
	 * past them. For example, 0x01020304 little-endian gives 04 03 02 01. dest needs 4 bytes of
	 * room from offset.
	 */
	public static int write_Int(int val, byte[] dest, int offset) {
		if (LittleEndian == 1) // littleEndian
		{
			dest[offset++] = (byte) (val & 0x000000ff);
			dest[offset++] = (byte) ((val & 0x0000ff00) >> 8);
			dest[offset++] = (byte) ((val & 0x00ff0000) >> 16);
			dest[offset++] = (byte) ((val & 0xff000000) >> 24);
		} else {
			dest[offset++] = (byte) ((val & 0xff000000) >> 24);
			dest[offset++] = (byte) ((val & 0x00ff0000) >> 16);
			dest[offset++] = (byte) ((val & 0x0000ff00) >> 8);
			dest[offset++] = (byte) (val & 0x000000ff);
		}
		return offset;
	}
	
	/**
	 * Inverse of write_Int. Each byte is masked into its own position, so the sign extension of a
	 * Java byte does not spill into the other bytes.
	 */
	public static int byte_Int(byte[] src, int offset) {
		int value = 0;
		if (LittleEndian == 1) {
			value |= src[offset++] & 0xff;
			value |= (src[offset++] << 8) & 0xff00;
			value |= (src[offset++] << 16) & 0xff0000;
			value |= (src[offset++] << 24) & 0xff000000;
		} else {
			value |= (src[offset++] << 24) & 0xff000000;
			value |= (src[offset++] << 16) & 0xff0000;
			value |= (src[offset++] << 8) & 0xff00;
			value |= src[offset++] & 0xff;
		}
		return value;
	}
	
	/**
	 * Writes only the low 16 bits of val and returns offset plus 2.
	 */
	public static int write_Short(int val, byte[] dest, int offset) {
	
		if (LittleEndian == 1) // littleEndian
		{
			dest[offset++] = (byte) (val & 0x000000ff);
			dest[offset++] = (byte) ((val & 0x0000ff00) >> 8);
		} else // bigEndian 
		{
			dest[offset++] = (byte) ((val & 0x0000ff00) >> 8);
			dest[offset++] = (byte) (val & 0x000000ff);
		}
		
		return offset;
	}
	
	/**
	 * Reads two bytes into a signed short. For example, little-endian FF 7F gives 32767 and FF FF
	 * gives -1.
	 */
	public static short byte_Short(byte[] src, int offset) {
		short value = 0;
		if (LittleEndian == 1) {
			value |= src[offset++] & 0xff;
			value |= (src[offset++] << 8) & 0xff00;

		} else {
			value |= (src[offset++] << 8) & 0xff00;

			value |= src[offset++] & 0xff;

		}
		return value;
	}
	
	/**
	 * Returns offset plus 1, so calls chain like the other writers.
	 */
	public static int write_Byte(byte val, byte[] dest, int offset) {

		dest[offset++] = val;

		return offset;
	}
	
	


}
