package com.oblarix.proud;

//P2P 그룹의 멤버관련 이벤트
class MemberLocalEvent extends LocalEvent
{
	//멤버의 HostID 
	public int memberHostID;
	
	//그룹의 HostID
	public int groupHostID;

	//그룹 멤버 카운트
	public int memberCount;

	//커스텀 그룹 필드
	public ByteArray customField;

	public MemberLocalEvent()
	{
		this.memberHostID = HostID.None;
		this.groupHostID = HostID.None;
		this.memberCount = 0;
		// customField starts as a fresh ByteArray rather than null.
		this.customField = new ByteArray();
	}
}
