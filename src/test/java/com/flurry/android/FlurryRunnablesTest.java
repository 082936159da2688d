package com.flurry.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlurryRunnablesTest {
	@Test
	public void sessionOpensOnceAndClosesOnlyThroughPostedO() {
		Context context = RuntimeEnvironment.getApplication();
		FlurryAgent agent = new FlurryAgent();

		new e(agent, context, false).run();
		assertTrue(agent.q_2);
		assertEquals(1, agent.activeContexts);
		// a second start with the session open only joins it
		new e(agent, context, true).run();
		assertEquals(2, agent.activeContexts);

		// told to skip the delay, c posts no o and the session stays open
		new c(agent, true, context).run();
		new c(agent, true, context).run();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(FlurryAgent.g * 2));
		assertTrue(agent.q_2);

		// otherwise its o closes the session once g has passed
		new c(agent, false, context).run();
		assertTrue(agent.q_2);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(FlurryAgent.g));
		assertFalse(agent.q_2);
	}
}
