package com.oblarix.proud;

//CNetClient의 이벤트 핸들러.
public interface INetClientEvent extends INetCoreEvent {
	
	/**
	서버 연결 시도의 결과를 알린다.
	 * @client
	 * @param info 연결 결과
	 * @param replyFromServer 서버가 보낸 응답 데이터
	 */
	void onJoinServerComplete(ErrorInfo info, ByteArray replyFromServer);
	
	/**
	서버와의 접속이 끊어진 경우 호출된다.
	 * @client
	 * @param errorInfo 끊어진 원인을 세부적으로 보기위함
	 */
	void onLeaveServer(ErrorInfo errorInfo);
	
	/**
	서버의 시간 변경시 호출.
	 * @client 
	 */
	void onSynchronizeServerTime();

	/**
	 * remote peer와의 P2P relay 상태 변경시 호출.
	 * @client
	 * @param remoteHostID : remote peer와의 id
	 * @param errorInfo : 현재의 상태와 관련된 에러 
	 */
	void onChangeP2PRelayState(int remoteHostID, ErrorType errorInfo);

	/**
	 * 서버와의 UDP 연결상태 변경시 호출.
	 * @client
	 * @param errorInfo : 현재의 상태와 관련된 에러 
	 */	
	void onChangeServerUdpState(ErrorType errorInfo);
	
	/**
	 * P2P 그룹에 멤버가 들어오면 호출된다.
	 * @client
	 * @param groupHostID : P2P 그룹의 HostID
	 * @param memberHostID : 그룹안에서 새롭게 연결된 클라이언트의 HostID
	 * @param memberCount : 현재 그룹에 참여하고 있는 멤버의 인원수
	 * @param customField : 그룹에 딸린 사용자 데이터
	 */
	void onP2PMemberJoin(int groupHostID, int memberHostID, int memberCount, ByteArray customField);

	/**
	 * P2P 그룹에서 멤버가 나가면 호출된다.
	 * @client
	 * @param groupHostID : P2P 그룹의 HostID
	 * @param memberHostID : 그룹에서 나간 멤버의 HostID
	 * @param memberCount : 현재 그룹에 참여하고 있는 멤버의 인원수 
	 */
	void onP2PMemberLeave(int groupHostID, int memberHostID, int memberCount);
}
