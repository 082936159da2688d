package com.oblarix.proud;

class TcpPacketCtx  {
	

	// by safe copy. 만일 메모리 풀 형태로 재사용한다면 별도처리 필요.
	public ByteArray packet = new ByteArray();

	// unique 주소 데이터의 용도로 사용됨
	long uniqueID = 0;

	public TcpPacketCtx() {
	}

	/**
	 * Only the ID is copied. The packet bytes are filled later by TcpSendQueue.pushBack_Copy.
	 */
	public void fromSendOpt(TcpSendOpt opt) {
        uniqueID = opt.uniqueID;
    }
};
