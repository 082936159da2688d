/*
 * Launches DRMLicensing and checks what its setup leaves. The first view in its content area shows
 * the refusal for game 24999, and the static profile data names the game activity and GCM as the
 * push type. No further activity was started.
 */
package com.rentevo.akasha.global;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rentevo.lib.profile.GvProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void profileIsFilledLicenceIsRefusedAndGameIsNotStarted() {
		DRMLicensing launcher = Robolectric.buildActivity(DRMLicensing.class).setup().get();

		ViewGroup content = launcher.findViewById(android.R.id.content);
		assertEquals("Licence refused for game 24999", ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals("org.cocos2dx.Akasha.AkashaActivity", GvProfileData.getComponentName());
		assertEquals(GvProfileData.PUSH_GCM, GvProfileData.getPushServiceType());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
