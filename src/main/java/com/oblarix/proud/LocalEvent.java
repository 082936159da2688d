package com.oblarix.proud;

//local event를 처리
class LocalEvent
{
	//local event의 타잎
	public LocalEventType type;
	
	//이벤트와 관련된 에러 정보
	public ErrorInfo errorInfo;

	
	/**
	 * Starts as None with no error info, and callers fill both in.
	 */
	public LocalEvent()
	{
		this.type = LocalEventType.None;
		this.errorInfo = null;
	}
}
