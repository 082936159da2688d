package com.oblarix.proud;

//유저가 최종적으로 처리할 메시지 또는 로컬 이벤트 하나를 담는다.
class FinalUserWorkItem
{
	public FinalUserWorkItemType type;

	//RMI 또는 사용자 메시지일 때의 수신 메시지
	public ReceivedMessage unsafeMessage;

	//로컬 이벤트일 때의 이벤트
	public LocalEvent localEvent;
	

	/**
	 * The default item has type Last and no payload. Each other constructor sets exactly one of
	 * unsafeMessage or localEvent.
	 */
	public FinalUserWorkItem()
	{
		type = FinalUserWorkItemType.Last;
		
		unsafeMessage = null;

		localEvent = null;
	}

	
	//constructor to handle localEvent
	public FinalUserWorkItem(LocalEvent localEvent)
	{
		this.type = FinalUserWorkItemType.LocalEvent;
		this.unsafeMessage = null;
		this.localEvent = localEvent;
	}

	//constructor to handle RMI and user messages
	public FinalUserWorkItem(ReceivedMessage message, FinalUserWorkItemType type)
	{
		this.type = type;
		this.unsafeMessage = message;
		this.localEvent = null;
	}
}
