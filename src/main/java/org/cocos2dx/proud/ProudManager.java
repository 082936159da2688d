/*
 * Owns one ProudMain per server slot and passes data between native code and those connections.
 * The Proud2 methods take a slot index to set up, pump, send on or close a slot, and received
 * payloads go back out through a native method. It also keeps two four-slot host ID tables, one
 * for P2P members and one for voice members. In both, -1 marks a free slot and a counter tracks
 * filled slots. ProudMain reads these tables to choose send targets and updates them from its
 * callbacks.
 */
package org.cocos2dx.proud;

import android.util.Log;

import org.cocos2dx.Akasha.AkashaActivity;

/****************************************************************************
 * ProudManager.java
 * 
 * ProudMain 연결들과 P2P/보이스 멤버 목록을 관리한다.
/****************************************************************************/
public class ProudManager {
	AkashaActivity m_MainAct;

    /**
     * Native methods. JniObject is invoked once from the constructor, before the slots are built.
     */
    private  native void JniObject();
   // 외부 JNI 메소드 등록 ( Receive )
    private native void Proud2RecvDataJNI(byte psk, byte[] buf, int len);
	
	/**
	 * Indexed by the psk argument of the slot methods, so psk must be in 0 to SERVER_MAX-1 or
	 * indexing throws.
	 */
	public ProudMain network[] = new ProudMain[ProudMain.SERVER_MAX];

	/**
	 * -1 marks a free slot. p2pOffset counts the filled slots and sizes the target array in
	 * ProudMain.SendData, so the two must stay in step.
	 */
	public int p2pMember[] = { -1, -1, -1, -1 };

	public int p2pOffset = 0;
	
	/**
	 * Same scheme for voice chat targets, with VoiceOffset as the count.
	 */
	public int VoiceMember[] = { -1, -1, -1, -1 };
	
	public int VoiceOffset = 0;
	
	public ProudManager(AkashaActivity act) {
		// JNI Object 생성
		debug("############  ProudManager_START  ############");
		m_MainAct= act;
		this.JniObject();
		
		//Proud생성
		for (int i=0; i< ProudMain.SERVER_MAX;i++) {
			this.network[i] = new ProudMain(this, i);
		}
		debug("############  ProudManager_END  ############");
	}
	
	
	/**
	 * Converts UTF-16LE bytes to EUC-KR bytes and logs both decodings. If the first conversion
	 * throws, the method returns null; the second block then fails on the null and logs an error.
	 */
	public byte[] GetProudString(byte[] text) {
		byte[] result = null;

		try {

		//GetProudString 출력UTF-16LE
		//Cocos2dxBitmap 출력EUC-KR
			String decoded = new String(text, "UTF-16LE");
			Log.e("GetProudString", "출력"+decoded);
			
			result = decoded.getBytes("EUC-KR");
		} catch (Exception e) {

		}
		
		try {

			//GetProudString 출력UTF-16LE
			//Cocos2dxBitmap 출력EUC-KR
				String decoded = new String(result, "EUC-KR");
				Log.e("Cocos2dxBitmap", "출력"+decoded);
				
			} catch (Exception e) {
				Log.e("Cocos2dxBitmap","출력ERROR");
			}

		

		return (result);
	}

	/**
	 * Returns the EUC-KR decoding, trimmed; the UTF-8 decoding is only printed. If decoding
	 * throws, the platform default charset is used instead.
	 */
	public String buf2String(byte[] buf) {
		String str = "";
		
		try {
			str = new String(buf, 0, buf.length, "EUC-KR").trim();
			System.out.println("<co> "+str);
			
			String utf8 = new String(buf, 0, buf.length, "UTF-8").trim();
			System.out.println("<co2> "+utf8);
			
		} catch (Exception e) {
			str = new String(buf, 0, buf.length).trim();
			System.out.println("<coExcp> "+str);
			
		}
		
		return str;
	}

	// 연결 종료
	public void Proud2Disconnect(int psk) {
		network[psk].Disconnect();
	}
	
	// ProudMain 생성 후, setClient를 설정한다.
	public void Proud2ClientSet(int psk,byte[] ip, int port) {
		// The IP arrives as bytes and is decoded by buf2String before clientSet.
		debug("NetWork Create::::  start");
		
		//Call Proud String ---> String
		String ipText = buf2String(ip);
		
		//setClient
		network[psk].clientSet(ipText, port);
		
		
	
		
		debug("NetWork Create::::  end");
	}

	//Manager를 통해서 전체 Update  (별도로 명령호출해도됨)
	public byte[] Proud2ProcessJNI(){
		// One state byte per slot, in slot order. For example, {2,0,0,3,0} means slot 0 is
		// connected and slot 3 failed. Each process call also performs that slot's connect and
		// frame pumping.
		byte[] conState = new byte[ProudMain.SERVER_MAX];
		
		//각각 Frame Update 
		for (int i=0; i< ProudMain.SERVER_MAX;i++) {
			conState[i] = network[i].process();
	
		}
		return conState;
	}

	//RMI 호출 Call
	public void Proud2SendDataJNI(int psk,int p2p, byte[] buf, int protocol){
		network[psk].SendData(p2p, buf, protocol);
	}
	
	//JNI로 전달
	public void Proud_RecvData(byte psk,byte[] buf){
		Proud2RecvDataJNI(psk,buf,buf.length);
	}

	public void processProudNet() {

		if (network == null) {
			return;
		}
		
		
	}
	
	
	/**
	 * Copies the first two filled P2P slots, in slot order, into a two-element array. Unused
	 * entries stay 0; for example, {-1,12,-1,-1} gives {12,0}.
	 */
	public int[] Proud2P2PGetMemberHostID() {
		int[] hostIDs = new int[2];
		for (int i = 0, n = 0; i < 4 && n < hostIDs.length; i++) {
			if (p2pMember[i] != -1)
				hostIDs[n++] = p2pMember[i];
		}
		return hostIDs;
	}
	
	//P2P 맴버추가
	public boolean AddP2pMember(int hostID) {
		// Takes the lowest free slot and returns false when all four are taken. Duplicates are not
		// checked, so one host can occupy two slots.
		boolean found = false;
		for (int i = 0; i < 4; i++) {
			if (p2pMember[i] == -1) {
				p2pMember[i] = hostID;
				p2pOffset++;
				found = true;
				break;
			}
		}
		
		return found;
	}
	//P2P멤버삭제
	public boolean RmvP2pMember(int hostID) {
		// Frees only the first slot holding hostID and decrements the count. Returns false if
		// hostID is not found.
		boolean found = false;
		for (int i = 0; i < 4; i++) {
			if (p2pMember[i] == hostID) {
				p2pMember[i] = -1;
				p2pOffset--;
				found = true;
				break;
			}
		}

		return found;
	}

	public void ResetP2pMember() {
		Log.e("P2pHostID  초기화", "P2p");
		// Every slot becomes -1 and the count becomes 0.
		for (int i=0;i<4;i++){
			p2pMember[i] = -1;
			p2pOffset = 0;
		}
	}
	
	//보이스챗
	public boolean AddVoiceMember(int hostID) {
		// Voice counterpart of AddP2pMember, with the same lowest-free-slot rule and a false
		// result when full.
		boolean found = false;
		for (int i = 0; i < 4; i++) {
			if (VoiceMember[i] == -1) {
				VoiceMember[i] = hostID;
				VoiceOffset++;
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	public boolean RmvVoiceMember(int hostID){
		boolean found = false;
		for (int i = 0; i < 4; i++) {
			if (VoiceMember[i] == hostID) {
				VoiceMember[i] = -1;
				VoiceOffset--;
				found = true;
				break;
			}
		}

		return found;
	}
	
	public void ResetVoiceMember() {
		Log.e("VoiceHostID  초기화", "Voice");
		for (int i=0;i<4;i++){
			VoiceMember[i] = -1;
			VoiceOffset = 0;
		}
	}

	/**
	 * Throws if the slot's client is null, that is, before clientSet or after Disconnect.
	 */
	public int GetLocalHostID(int psk) {
		
		return network[psk].client.getLocalHostID();
	}
	
	
	
	/**
	 * Both overloads print to standard output with the manager prefix.
	 */
	void debug(int num) {

		debug( num + "");
	}

	void debug(String text) {
		System.out.println("[ProudMgr]" + text);
	}
	
	
	
}
