package org.cocos2dx.Akasha;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarix.proud.NetClientStats;
import com.rentevo.akasha.global.DRMLicensing;

import kr.co.mironix.tracking.Config;
import kr.co.mironix.tracking.ReportService;
import kr.co.mironix.tracking.SsenderTracker;

import org.cocos2dx.proud.ProudMain;
import org.cocos2dx.proud.ProudManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its Android host (README: mvn -B test -Dtest=AppLauncher). Not part of the
 * test suite: its name matches none of the suite's patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		DRMLicensing launcher = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		ViewGroup content = launcher.findViewById(android.R.id.content);
		System.out.println("DRMLicensing shows: " + ((TextView) content.getChildAt(0)).getText());
		System.out.println("activity started by it: " + shadowOf(launcher).getNextStartedActivity());

		// behind the licence check, as the tests do
		AkashaActivity game = Robolectric.buildActivity(AkashaActivity.class).setup().get();
		System.out.println("engine library loaded, ProudManager with " + game.m_ProudManager.network.length
				+ " server slots, voice manager " + (AkashaActivity.m_VoiceChat != null ? "up" : "missing")
				+ ", battery receiver " + (game.m_Battery.bRegister ? "registered" : "not registered"));

		// with -Dreferrer=..., the install referrer broadcast, against a running tracking server
		String referrer = System.getProperty("referrer");
		if (referrer != null) {
			new SsenderTracker().onReceive(game, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
			for (Intent started; (started = shadowOf(game.getApplication()).getNextStartedService()) != null;)
				Robolectric.buildIntentService(ReportService.class, started).create().handleIntent();
			System.out.println("tracking: " + game.getSharedPreferences(Config.PREF_NAME, 0).getAll());
		}

		// with -Dserver.port=PORT, the engine's first steps on slot 3 against a running game server
		String port = System.getProperty("server.port");
		if (port == null)
			return;
		ProudManager manager = game.m_ProudManager;
		manager.Proud2ClientSet(3, "127.0.0.1".getBytes(), Integer.parseInt(port));
		for (int frame = 0; frame < 300 && manager.network[3].m_ConnState < ProudMain.CONN_STATE_SUCCESS; frame++) {
			manager.Proud2ProcessJNI();
			Thread.sleep(10);
		}
		System.out.println("slot 3 state " + manager.network[3].m_ConnState + ", host ID " + manager.GetLocalHostID(3));
		// EnterUser_Req: the RMI ID 36003 as two little-endian bytes, then an 8-byte token
		byte[] enter = { (byte) 0xA3, (byte) 0x8C, 42, 0, 0, 0, 0, 0, 0, 0 };
		manager.Proud2SendDataJNI(3, 2, enter, 36003);
		for (int frame = 0; frame < 50; frame++) {
			manager.Proud2ProcessJNI();
			Thread.sleep(10);
		}
		NetClientStats stats = new NetClientStats();
		manager.network[3].client.getStats(stats);
		System.out.println("ping " + manager.network[3].client.getLastPingMs(1) + " ms, sent "
				+ stats.getTotalSendBytes() + " bytes, received " + stats.getTotalReceiveBytes());
		manager.Proud2Disconnect(3);
	}
}
