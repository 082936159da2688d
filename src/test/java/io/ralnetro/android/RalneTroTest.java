/*
 * Checks two entry points of the SDK. The install-referrer receiver writes the referrer text to a
 * file in the SDK's storage directory, and the check reads that file back. The native-support
 * class logs and prints as it loads and initialises. Standard output is swapped for a buffer
 * around the native calls so their printed lines can be checked after the original stream is
 * restored.
 */
package io.ralnetro.android;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import io.ralnetro.android.internal.FileUtils;
import io.ralnetro.android.internal.StorageUtils;
import io.ralnetro.android.jni.RalneTroJniSupport;

import kr.co.mironix.tracking.SsenderTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class RalneTroTest {
	final Context context = RuntimeEnvironment.getApplication();

	static Intent referrer(String referrer) {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		// Without a referrer the intent has no extra at all; the receiver must then leave the
		// saved file as it was.
		return referrer == null ? intent : intent.putExtra("referrer", referrer);
	}

	@Test
	public void referrerIsSavedReplacedAndForwardedToIt() {
		File saved = new File(StorageUtils.getStorageDir(context), "referrer");
		new InstallReferrerReceiver().onReceive(context, referrer("utm_source=one"));
		assertEquals("utm_source=one", FileUtils.readTextOrNull(saved));
		new InstallReferrerReceiver().onReceive(context, referrer("utm_source=two"));
		assertEquals("utm_source=two", FileUtils.readTextOrNull(saved));
		new InstallReferrerReceiver().onReceive(context, referrer(null));
		assertEquals("utm_source=two", FileUtils.readTextOrNull(saved));

		// the tracker forwards the broadcast to it, as its manifest meta-data says
		new SsenderTracker().onReceive(context, referrer("ssender_ruid=r9&utm_source=three"));
		assertEquals("ssender_ruid=r9&utm_source=three", FileUtils.readTextOrNull(saved));
	}

	static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void nativeLibraryLoadsInitialisesAndHearsPlacementEvents() {
		PrintStream original = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on so each printed line reaches the buffer at once. The finally restores
		// System.out even if a call throws, so later tests print normally.
		System.setOut(new PrintStream(printed, true));
		try {
			RalneTroJniSupport.loadSharedLibrary();
			RalneTroJniSupport.initStaticLibrary();
			// the ad service reports a placement event to the listener that was registered
			RalneTro.listener.onPlacementContentReady("banner-1");
			RalneTro.listener.onPlacementContentClose("banner-1");
		} finally {
			System.setOut(original);
		}
		assertTrue(logged("Loaded the shared library of the SDK."));
		assertTrue(logged("Initialized the static library of the SDK."));
		// The printed text is the assertion message, so a failure shows what was actually printed.
		assertTrue(printed.toString(), printed.toString().contains("[ralnetro] nativeInit"));
		assertTrue(printed.toString().contains("[ralnetro] onPlacementContentReady banner-1"));
		assertTrue(printed.toString().contains("[ralnetro] onPlacementContentClose banner-1"));
	}
}
