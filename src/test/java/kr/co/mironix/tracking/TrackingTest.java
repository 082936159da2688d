/*
 * Tests SsenderTracker's install and event reporting from end to end. The receiver and the track
 * methods store state in shared preferences and start ReportService. runStartedServices then runs
 * each started intent, and the service's requests land in the accepted list of
 * TrackingServerStandIn, which the tests read. The server is started before and stopped after
 * every test. A last test uses a local HttpServer to check HttpHelper on a body sent in parts and
 * the header sent when the device ID may not be read.
 */
package kr.co.mironix.tracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Install and event tracking against the tracking-server stand-in, on port 443 of this machine:
 * the tests' JVM maps tracker.example to 127.0.0.1 and trusts the stand-in's certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	final Application context = RuntimeEnvironment.getApplication();
	TrackingServerStandIn server;

	@Before
	public void setUp() throws Exception {
		// The port is fixed at 443, so tearDown must stop the server before the next setUp binds
		// it again.
		server = new TrackingServerStandIn(443, System.getProperty("tracker.keystore"), "changeit").start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	SharedPreferences prefs() {
		return context.getSharedPreferences(Config.PREF_NAME, 0);
	}

	/** Runs the report services that were started, as the system would; gives how many ran. */
	int runStartedServices() {
		int count = 0;
		// Each getNextStartedService call takes one intent off the queue, so a later call counts
		// only services started since.
		for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; count++)
			Robolectric.buildIntentService(ReportService.class, started).create().handleIntent();
		return count;
	}

	static Intent referrer(String referrer) {
		return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
	}

	static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void installReferrerIsStoredReportedAndForwarded() {
		// The ruid ab c is stored URL-encoded as ab+c, the same form appears in the request path,
		// and the log shows it decoded.
		new SsenderTracker().onReceive(context, referrer("ssender_ruid=ab c&utm_source=x"));
		assertEquals("ab+c", prefs().getString(Config.RUID_PREF_KEY, null));

		assertEquals(1, runStartedServices());
		assertEquals(List.of("/app/track/install/ab+c"), server.accepted);
		assertTrue(prefs().getBoolean(Config.PREF_TRACK_INSTALL_SUCCESS_KEY, false));
		assertTrue(logged("DUMMY] APPTRACK APPTRACK ruid is: ab c"));

		// a referrer without a ruid keeps the stored one and reports nothing
		new SsenderTracker().onReceive(context, referrer("utm_source=y"));
		assertEquals("ab+c", prefs().getString(Config.RUID_PREF_KEY, null));
		assertEquals(0, runStartedServices());
	}

	@Test
	public void eventsNeedARuidAndAnEventAndInstallIsReportedUntilItSucceeds() {
		// With no ruid stored yet, an event starts no service.
		SsenderTracker.trackEvent(context, "level up");
		assertEquals(0, runStartedServices());

		prefs().edit().putString(Config.RUID_PREF_KEY, "r1").commit();
		SsenderTracker.trackEvent(context, "level up");
		// Of the three calls only the first starts a service: empty and null event names start
		// none. The space in level up is sent as +.
		SsenderTracker.trackEvent(context, "");
		SsenderTracker.trackEvent(context, null);
		assertEquals(1, runStartedServices());
		assertEquals(List.of("/app/track/event/level+up/r1"), server.accepted);

		SsenderTracker.trackInstall(context);
		assertEquals(1, runStartedServices());
		// The first trackInstall succeeded and stored the success flag, so this one starts no
		// service.
		SsenderTracker.trackInstall(context);
		assertEquals(0, runStartedServices());
		assertEquals(List.of("/app/track/event/level+up/r1", "/app/track/install/r1"), server.accepted);
	}

	@Test
	public void failedInstallReportIsNotStoredAndIsReportedAgain() {
		server.stop();
		new SsenderTracker().onReceive(context, referrer("ssender_ruid=r2"));
		assertEquals(1, runStartedServices());
		// getBoolean is given true as its default, so this passes only if the flag was written as
		// false.
		assertFalse(prefs().getBoolean(Config.PREF_TRACK_INSTALL_SUCCESS_KEY, true));

		// No success was stored, so trackInstall reports again.
		SsenderTracker.trackInstall(context);
		assertEquals(1, runStartedServices());
	}

	@Test
	public void urlExistsAndGetUrlAgainstTheServer() throws Exception {
		// The same server answers its root, so urlExists is true there and false for an unknown
		// path.
		assertTrue(HttpHelper.urlExists("https://tracker.example/"));
		assertFalse(HttpHelper.urlExists("https://tracker.example/nothing"));
		assertEquals(TrackingServerStandIn.Greeting, new HttpHelper(context).getUrl("https://tracker.example/"));
	}

	@Test
	public void aBodyInPartsIsReadWholeAndNoDeviceIdIsSentAsThePlaceholder() throws Exception {
		List<String> uniqueHashes = new java.util.ArrayList<String>();
		HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		local.createContext("/", exchange -> {
			uniqueHashes.add(exchange.getRequestHeaders().getFirst("x-track-unique-hash"));
			// A length of 0 sends the body chunked. The two parts 200 ms apart make getUrl keep
			// reading to the end of the stream instead of stopping after the first part.
			exchange.sendResponseHeaders(200, 0);
			OutputStream body = exchange.getResponseBody();
			body.write("first ".getBytes());
			body.flush();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			body.write("second".getBytes());
			body.close();
		});
		local.start();
		try {
			String url = "http://127.0.0.1:" + local.getAddress().getPort() + "/";
			assertEquals("first second", new HttpHelper(context).getUrl(url));
			// this app may not read the device ID
			shadowOf(context.getSystemService(android.telephony.TelephonyManager.class)).setReadPhoneStatePermission(false);
			assertEquals(200, new HttpHelper(context).getUrlResponseCode(url));
			// Index 1 is the header of the second request, made after the permission was taken
			// away.
			assertEquals("_", uniqueHashes.get(1));
		} finally {
			local.stop(0);
		}
	}
}
