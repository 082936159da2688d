package org.cocos2dx.Akasha;

import android.app.Activity;
import android.os.Bundle;

import com.Prisario.VoiceChat.VoiceChatManager;
import com.flurry.android.FlurryAgent;

import org.cocos2dx.proud.ProudManager;

/**
 * The game activity, started behind the licence check. It loads the engine, gives it the
 * network manager and the voice chat, and keeps the battery level for it.
 */
public class AkashaActivity extends Activity {

	static {
		System.loadLibrary("game");
	}

	/** Voice data from P2P members goes here; there is one voice chat a process. */
	static VoiceChatManager m_VoiceChat;

	public ProudManager m_ProudManager;
	BroadCastBattery m_Battery;

	/** Last battery level, in percent, for the engine. */
	public static int m_BatteryRatio = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_ProudManager = new ProudManager(this);
		m_VoiceChat = new VoiceChatManager(m_ProudManager);

		m_Battery = new BroadCastBattery(this, this);
		m_Battery.RegisterBattery();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, AppDefine.DRM_setFlurryApiKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		m_Battery.UnRegisterBattery();
		super.onDestroy();
	}

	public void GetBetteryRatio(int ratio) {
		m_BatteryRatio = ratio;
	}

	/** Voice data that P2P member slot chatIndex sent. */
	public static void ReceiveData(byte[] data, int len, int chatIndex) {
		if (m_VoiceChat != null)
			m_VoiceChat.ReceiveData(data, len, chatIndex);
	}
}
