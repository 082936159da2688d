package org.cocos2dx.Akasha;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rentevo.akasha.global.DRMLicensing;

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
	public void launch() {
		DRMLicensing launcher = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		ViewGroup content = launcher.findViewById(android.R.id.content);
		System.out.println("DRMLicensing shows: " + ((TextView) content.getChildAt(0)).getText());
		System.out.println("activity started by it: " + shadowOf(launcher).getNextStartedActivity());

		// behind the licence check, as the tests do
		AkashaActivity game = Robolectric.buildActivity(AkashaActivity.class).setup().get();
		System.out.println("engine library loaded, ProudManager with " + game.m_ProudManager.network.length
				+ " server slots, voice manager " + (AkashaActivity.m_VoiceChat != null ? "up" : "missing")
				+ ", battery receiver " + (game.m_Battery.bRegister ? "registered" : "not registered"));
	}
}
