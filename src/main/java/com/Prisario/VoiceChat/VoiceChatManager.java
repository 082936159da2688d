/*
 * Splits each encoded voice frame from the base class into packets sent through ProudManager to
 * the dedicated server, and rebuilds incoming fragments separately for each of four party slots
 * before the base class decodes and plays them. Each packet carries a 5-byte prefix: a packet ID
 * byte, the server constant, then the se flag (1 first, 0 middle, 2 last), the total count and the
 * index. The per-slot buffer, offset and combine flag are shared across calls, so each slot's
 * fragments must arrive in order, starting with a start packet.
 */
package com.Prisario.VoiceChat;

import android.util.Log;

import org.cocos2dx.proud.ProudMain;
import org.cocos2dx.proud.ProudManager;

public class VoiceChatManager extends VoiceChat{

	/**
	 * These two sizes together give the 5-byte prefix, so every payload starts at offset 5 and a
	 * full packet is 455 bytes.
	 */
	final int V_PACKET_RMI_ID_SIZE = 2;		//디스패치시 입력되는 프로토콜 ID
	final int V_PACKET_HEADER_SIZE = 3;		//해더 사이즈
	final int V_PACKET_DATA_SIZE = 450;		//음성 사이즈
	
	final int V_SERVER_DEDICATE = ProudMain.SERVER_DEDICATE;
	final int V_P2P = 1;
	
	ProudManager m_ProudManager;
	
	public VoiceChatManager(ProudManager manager)
	{
		 super();		 
		 m_ProudManager = manager;
	}
	
	
	//-----------------------------------------------------------------------------
	// 보이스 채팅 켜고 끌 때 서버에 알린다
	//-----------------------------------------------------------------------------
	
	public void SetVoiceChat(int onoff)
	{
		// The base class starts or stops capture, playback and the worker thread before the server
		// is told about the change.
		super.SetVoiceChat(onoff);
		
		// The notice is 6 bytes: an ID byte, the server constant, then the local host ID in
		// little-endian order from intToByte.
		byte [] buf = new byte[6];
		int myHostId = m_ProudManager.GetLocalHostID(V_SERVER_DEDICATE);
		byte [] myHostBuf = intToByte(myHostId); 
		
		switch(onoff)
		{
		case 0: 	//끄기
			buf[0] = (byte)0xEA;	//보이스 채팅 중단ID	
			buf[1] = V_SERVER_DEDICATE;
			System.arraycopy(myHostBuf, 0, buf, 2, 4);
			m_ProudManager.Proud2SendDataJNI(V_SERVER_DEDICATE,V_P2P, buf, 1002);	//서버에 보냄
			break;
			
		case 1: 	//켜기
			// Start notices use ID 0xE9 and argument 1001, while stop notices use 0xEA and 1002;
			// any other onoff value sends nothing.
			buf[0] = (byte)0xE9;	//보이스 채팅 시작ID
			buf[1] = V_SERVER_DEDICATE;
			System.arraycopy(myHostBuf, 0, buf, 2, 4);
			m_ProudManager.Proud2SendDataJNI(V_SERVER_DEDICATE,V_P2P, buf, 1001);	//서버에 보냄
			break;
		}		
	}

	//-----------------------------------------------------------------------------
	// 데이타 관련
	//-----------------------------------------------------------------------------
	
	//추가분
	int PartySu = 4;
	int MaxDataLen = 16000;         //최대 음성 데이타 배열 길이
	byte[][] VoiceRecvBuf = new byte[PartySu][MaxDataLen];  
	
	int[] VoiceRecvOffSet = new int[PartySu];		//플레이어의 현재 누적데이터 길이
	Boolean[] bPacketCombine = {false, false, false, false}; //처음은false
	
	
	// 음성데이타를 보낸다.
	
	public synchronized void SendData(byte[] data, int len)
	{            
		Log.e("음성지원", "SendData : 데이타를 C++로 보내는 함수_mgr");
		
		DivisionSendData( data, len); 	//데이터 쪼개서 보내기
		
	}
	
	//패킷을 쪼개서 보내기
	//450? : {M_DATAPACKET(1~2), SE,COUNT,SEQUENCE(1*3), Data(450)} = 455(1Byte처리)
	void DivisionSendData(byte[] data, int len)
	{
		// The count is always len / 450 + 1, so 1000 bytes gives 3 packets carrying 450, 450 and
		// 100 bytes. An exact multiple such as 900 also gives 3, and the last packet then holds
		// only the 5-byte prefix.
		short count = (short) (len / V_PACKET_DATA_SIZE + 1);                
		byte se;
		byte[] buf = new byte[V_PACKET_DATA_SIZE + V_PACKET_RMI_ID_SIZE + V_PACKET_HEADER_SIZE];
    
		//카운터 이하와 이상은 일부러 나눴습니다.
		for (int i = 0; i < count; i++)
		{
			// Only the last packet gets an array sized to its remainder. When count is 1 it is
			// marked se = 1, so the receiver delivers it at once.
			if (i == count - 1)   //시퀀스의 마지막 패킷
			{
				byte[] lastBuf = new byte[(len - (i * V_PACKET_DATA_SIZE)) + (V_PACKET_RMI_ID_SIZE + V_PACKET_HEADER_SIZE)];
				lastBuf[0] = (byte)0xE8; //보이스 채팅 패킷ID 사용자 패킷
				lastBuf[1] = V_SERVER_DEDICATE;
				if(i == 0)  //카운터 1
					se = 1;
				else if( i== count - 1)  //카운터 끝
					se = 2;
				else                    //그외의 카운터
					se = 0;
          
				lastBuf[2] = se;                    
				lastBuf[3] = (byte) count;          //패킷의 전체 카운터
				lastBuf[4] = (byte) i;              //패킷의 현재 카운터
            
				System.arraycopy(data, i * V_PACKET_DATA_SIZE, lastBuf, 5, len - (i * V_PACKET_DATA_SIZE));
				//Proudnet Dispatch SenddData(서버로,P2P,패킷,길이)
				m_ProudManager.Proud2SendDataJNI(V_SERVER_DEDICATE,V_P2P,lastBuf, 1000);
			}
			else
			{                
				buf[0] = (byte)0xE8; //보이스 채팅 패킷ID 사용자 패킷
				buf[1] = V_SERVER_DEDICATE;
            
				if (i == 0)                                                                   //카운터 첫번째 시작
									se = 1;
				else if (i == count - 1)																											// 카운터 끝
									se = 2;
				else																																			//그외의 카운터
									se = 0;
            
				buf[2] = se;                            
				buf[3] = (byte)count; //패킷의 전체 카운터
				buf[4] = (byte)i; //패킷의 현재 카운터
            
				System.arraycopy(data, i * V_PACKET_DATA_SIZE, buf, 5, V_PACKET_DATA_SIZE);
				m_ProudManager.Proud2SendDataJNI(V_SERVER_DEDICATE,V_P2P,buf, 1000);
			}
		}          
	}
	
	
	// 음성데이타를 받는다
	public synchronized void ReceiveData(byte[] data,int len, int chatIndex){		
		SumReceiveData(data, len, chatIndex);
	}
	
	//패킷을 합쳐서 받아오기여
	void SumReceiveData(byte[] data, int len, int chatIndex)
	{
		// Packets shorter than the 5-byte prefix, or claiming more bytes than the array holds, are
		// dropped without touching slot state.
		if (chatIndex < 0 || chatIndex >= PartySu || data == null
				|| len < V_PACKET_RMI_ID_SIZE + V_PACKET_HEADER_SIZE || len > data.length)
		{
			Log.e("음성채팅", "Error : 잘못된 음성 패킷 index : "+chatIndex+" Len : "+len);
			return;
		}
		// A slot already at its limit is reset, and this packet is discarded rather than stored.
		if (VoiceRecvOffSet[chatIndex] >= MaxDataLen)
		{
			Log.e("음성채팅", "Error : MaxDataLen를 넘어가는 데이타??");
			VoiceRecvOffSet[chatIndex] = 0;
			bPacketCombine[chatIndex] = false;
		}
		else
		{
			byte se = data[2];
			byte packetCount = data[3];
			byte sequence = data[4];
        
			int headerSize = V_PACKET_RMI_ID_SIZE + V_PACKET_HEADER_SIZE;        
			Log.e("음성채팅", "SE: "+ se+" Count : "+packetCount+" Sequence : "+ sequence+" Len : "+len);
			
			// A start packet writes from 0, so it is checked against an empty buffer even if an
			// earlier sequence was left unfinished.
			int startOffset = (se == 1) ? 0 : VoiceRecvOffSet[chatIndex];
			if (startOffset + (len - headerSize) > MaxDataLen)
			{
				Log.e("음성채팅", "Error : MaxDataLen를 넘어가는 데이타??");
				VoiceRecvOffSet[chatIndex] = 0;
				bPacketCombine[chatIndex] = false;
				return;
			}
        
			switch (se)
			{                
			case 0:         //카운터 첫번째 아닌 것도 아닌것
				// Middle packets are ignored unless a start packet opened the sequence. The
				// sequence byte is only logged, so fragments are appended in arrival order.
				if (bPacketCombine[chatIndex])
				{
					System.arraycopy(data, headerSize, VoiceRecvBuf[chatIndex], VoiceRecvOffSet[chatIndex], len - headerSize);
					VoiceRecvOffSet[chatIndex] += len - headerSize;
				}
				break;
                
			case 1:         //카운터 첫번째 시작
				bPacketCombine[chatIndex] = true;
				VoiceRecvOffSet[chatIndex] = 0;

				System.arraycopy(data, headerSize, VoiceRecvBuf[chatIndex], VoiceRecvOffSet[chatIndex], len - headerSize);
            
				VoiceRecvOffSet[chatIndex] += len - headerSize;
            
				// A start packet with count 1 is a whole frame, so it is delivered immediately and
				// the slot is reset.
				if (packetCount == 1)         //카운터와 시퀀스가 1일때처리
				{
					bPacketCombine[chatIndex] = false;
					Log.e("음성채팅","ReceiveVoice Go index : "+chatIndex+", TotalLen : "+VoiceRecvOffSet[chatIndex]);
					super.ReceiveData(VoiceRecvBuf[chatIndex],VoiceRecvOffSet[chatIndex],chatIndex);
					VoiceRecvOffSet[chatIndex] = 0;
				}
				break;
                
			case 2:         // 카운터 끝
				// An end packet completes the frame only if a start was seen. The base class then
				// decodes and queues playback for this slot.
				if (bPacketCombine[chatIndex])
				{
					System.arraycopy(data, headerSize, VoiceRecvBuf[chatIndex], VoiceRecvOffSet[chatIndex], len - headerSize);
					VoiceRecvOffSet[chatIndex] += len - headerSize;

					bPacketCombine[chatIndex] = false;
					Log.e("음성채팅", "ReceiveVoice Go index : "+chatIndex+", TotalLen : "+VoiceRecvOffSet[chatIndex] );
					super.ReceiveData(VoiceRecvBuf[chatIndex],VoiceRecvOffSet[chatIndex],chatIndex);
					VoiceRecvOffSet[chatIndex] = 0;
				}
				break;
			} 
		}
	}

	
	//int형 byte로
	public static final byte[] intToByte(int intVar) { 
		// Bytes are produced least significant first, so 0x01020304 becomes {0x04, 0x03, 0x02,
		// 0x01}.
		byte[] littleInt = new byte []
		{		
			//거꾸로
			(byte)((intVar >> 0*8) & 0xff) , // shift는 n승       
			(byte)((intVar >> 1*8) & 0xff) ,
			(byte)((intVar >> 2*8) & 0xff) ,
			(byte)((intVar >> 3*8) & 0xff)
		};    
     
		return littleInt;
    }
	
	//이하 JNI
	private static native void NativeVoiceSendData(byte[] RealData, int RealDataLen);
	
}
