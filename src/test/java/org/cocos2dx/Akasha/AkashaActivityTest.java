/*
 * Starts AkashaActivity and checks what its setup leaves behind: five network slots in its
 * ProudManager, a voice chat object in a static field and a registered BroadCastBattery receiver.
 * A battery broadcast is then sent and the main looper idled so the receiver runs. After pause,
 * stop and destroy, the receiver must be gone.
 */
package org.cocos2dx.Akasha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AkashaActivityTest {
	/**
	 * Looks through every receiver registered on the application for a BroadCastBattery.
	 */
	static boolean batteryReceiverRegistered() {
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
				: shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
			if (receiver instanceof BroadCastBattery)
				return true;
		}
		return false;
	}

	@Test
	public void startsWithFiveSlotsAndBatteryReachesTheGame() {
		ActivityController<AkashaActivity> controller = Robolectric.buildActivity(AkashaActivity.class).setup();
		AkashaActivity game = controller.get();

		assertEquals(5, game.m_ProudManager.network.length);
		for (int slot = 0; slot < 5; slot++)
			assertNotNull(game.m_ProudManager.network[slot]);
		assertNotNull(AkashaActivity.m_VoiceChat);
		assertTrue(batteryReceiverRegistered());

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra("level", 37);
		battery.putExtra("scale", 50);
		game.sendBroadcast(battery);
		// Delivery is queued on the main looper, so it must be idled before m_BatteryRatio is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// 37 out of a scale of 50 is 74 percent.
		assertEquals(74, AkashaActivity.m_BatteryRatio);

		controller.pause().stop().destroy();
		assertFalse(batteryReceiverRegistered());
	}
}
