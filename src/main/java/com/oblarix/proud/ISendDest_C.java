package com.oblarix.proud;

//송신 대상의 HostID를 알려주는 인터페이스.
interface ISendDest_C {
	public int getSendDestHostID();
}
