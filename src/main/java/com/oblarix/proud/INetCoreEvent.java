package com.oblarix.proud;

//CNetServer 및 CNetClient에 대한 공통 핸들러
public interface INetCoreEvent
{
	/** 
	에러가 발생할 경우 호출된다.
	 * @param errorInfo 에러 정보
	 * @see ErrorInfo
	 */
	void onError(ErrorInfo errorInfo);
	
	/** 
	정보성 내용을 알리기 위한 콜백
	 * @param errorInfo 정보성 내용
	 * @see #onError
	 */
	void onInformation(ErrorInfo errorInfo);
	
	/** 
	경고를 알리기 위한 콜백
	 * @param errorInfo 경고 내용
	 * @see #onError
	*/
	void onWarning(ErrorInfo errorInfo);
	
	/**
	받은 RMI를 처리할 핸들러를 찾지 못한 경우 호출된다.
	 * @param rmiID RMI ID
	 */
	void onNoRmiProcessed(int rmiID);
	
	/**
	순수한 사용자 메시지 콜백
	 * @param remoteHostID 메시지 송신자의 HostID
	 * @param rmiContext 수신 정보
	 * @param msg 메시지 내용
	 */
	void onReceivedUserMessage(int remoteHostID, RmiContext rmiContext, byte[] msg);

	/** 
	 * 처리 중에 예외가 발생한 경우 호출된다.
	 * @param remoteHostID 관련된 호스트의 HostID
	 * @param e 발생한 예외
	 */
	void onException(int remoteHostID, Exception e);
}
