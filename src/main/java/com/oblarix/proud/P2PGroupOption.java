package com.oblarix.proud;

class P2PGroupOption {

	public static P2PGroupOption Default = new P2PGroupOption();
	/// 서버를 거치지 않고 그룹원간 직접 송수신이 가능한지를 설정한다.
	/**
		true이면 그룹원들간 메시지가 직접 접속 기능을 사용해서 오고간다. false이면 서버 경유로
		반드시 가게 된다.
	*/
	public boolean enableDirectP2P = true;
}
