/*
 * Checks the engine-facing network calls of the ProudManager that a Robolectric-built
 * AkashaActivity owns, against a local GameServerStandIn on a port the OS picks. The helpers
 * frames and until call Proud2ProcessJNI in a loop with 10 ms sleeps, so connecting, relaying and
 * P2P notices advance only while a test pumps them. Slot 3 is the slot under test, and its state
 * byte moves through 0, 1, 2 and 3, named none, try, success and fail in the test names. What the
 * engine is told is read back from System.out, which is captured into engineOutput, so tests
 * assert on lines such as "[engine] slot 3 received 3 bytes".
 */
package org.cocos2dx.proud;

import static org.junit.Assert.*;

import com.oblarix.proud.ByteArray;
import com.oblarix.proud.GameServerStandIn;
import com.oblarix.proud.Guid;
import com.oblarix.proud.HostIDArray;
import com.oblarix.proud.Message;
import com.oblarix.proud.NetClient;
import com.oblarix.proud.NetClientStats;
import com.oblarix.proud.NetConfig;
import com.oblarix.proud.NetConnectionParam;
import com.oblarix.proud.NetPeerInfo;
import com.oblarix.proud.RmiContext;

import org.cocos2dx.Akasha.AkashaActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The network jobs as the engine drives them, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBridgeTest {
	GameServerStandIn server;
	AkashaActivity activity;
	ProudManager manager;
	final ByteArrayOutputStream engineOutput = new ByteArrayOutputStream();
	PrintStream originalOut;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS choose a free port, and the tests read it back with server.getPort().
		server = new GameServerStandIn(0, GameServerStandIn.DefaultProtocolVersion).start();
		activity = Robolectric.buildActivity(AkashaActivity.class).setup().get();
		manager = activity.m_ProudManager;
		originalOut = System.out;
		// The capture starts only after the activity is built, so nothing printed during activity
		// setup counts. Autoflush makes each println visible to engine() at once.
		System.setOut(new PrintStream(engineOutput, true));
	}

	@After
	public void tearDown() throws Exception {
		// The console is restored before the server stops, so output from closing clients no
		// longer lands in the buffer.
		System.setOut(originalOut);
		server.stop();
	}

	/** Runs engine frames on every manager until slot 3 of each is in state, or until done. */
	static List<Byte> frames(int state, int maxFrames, ProudManager... managers) throws InterruptedException {
		List<Byte> states = new ArrayList<Byte>();
		// The first entry is the state before any frame, so a fresh connect always starts the list
		// with 0.
		states.add(managers[0].network[3].m_ConnState);
		for (int frame = 0; frame < maxFrames; frame++) {
			boolean all = true;
			for (ProudManager m : managers) {
				// Index 3 of the returned array is slot 3's connection state for this frame.
				byte now = m.Proud2ProcessJNI()[3];
				all &= now == state;
				// Only changes on the first manager are recorded, so runs of equal states
				// collapse: frames showing 0,0,1,1,1,2 give [0, 1, 2].
				if (m == managers[0] && states.get(states.size() - 1) != now)
					states.add(now);
			}
			// A negative state never matches a byte state here, so frames(-1, n) just runs n
			// frames.
			if (all && state >= 0)
				break;
			Thread.sleep(10);
		}
		return states;
	}

	/** Runs engine frames until done holds, for ten seconds at most. */
	public static void until(java.util.function.BooleanSupplier done, ProudManager... managers) throws InterruptedException {
		// Timing out is not a failure here; the caller asserts afterwards. With no managers
		// passed, the loop only polls done every 10 ms.
		for (int frame = 0; frame < 1000 && !done.getAsBoolean(); frame++) {
			for (ProudManager m : managers)
				m.Proud2ProcessJNI();
			Thread.sleep(10);
		}
	}

	void connect(ProudManager m, int port) throws Exception {
		// The address goes in as EUC-KR bytes, the encoding GetProudString produces for the
		// engine.
		m.Proud2ClientSet(3, "127.0.0.1".getBytes("EUC-KR"), port);
	}

	/** What the engine sends: the RMI ID as two little-endian bytes, then its arguments. */
	static byte[] engineBuffer(int rmiID, Object argument) {
		Message m = new Message();
		m.writeRmiID(rmiID);
		if (argument instanceof Long)
			m.write((Long) argument);
		else if (argument instanceof byte[])
			m.write(new ByteArray((byte[]) argument, ((byte[]) argument).length));
		// The copy trims the message's backing array to the bytes written. An argument that is
		// neither a Long nor a byte[] adds nothing after the ID.
		return Arrays.copyOf(m.getData().data, m.getLength());
	}

	public static byte[] voiceNotice(int rmiID, int hostID) {
		// Six bytes: a 2-byte RMI ID at offset 0, then a 4-byte host ID at offset 2.
		byte[] buf = new byte[6];
		ProudMain.write_Short(rmiID, buf, 0);
		ProudMain.write_Int(hostID, buf, 2);
		return buf;
	}

	String engine() {
		return engineOutput.toString();
	}

	@Test
	public void connectGoesFromNoneThroughTryToSuccessWithHostID() throws Exception {
		connect(manager, server.getPort());
		List<Byte> states = frames(ProudMain.CONN_STATE_SUCCESS, 500, manager);
		assertEquals(List.of((byte) 0, (byte) 1, (byte) 2), states);
		// The server hands out host IDs from 2 upward, and this is its first client, so the ID is
		// 2.
		assertEquals(2, manager.GetLocalHostID(3));
	}

	@Test
	public void sentCallsAreAnsweredAndReachTheEngine() throws Exception {
		connect(manager, server.getPort());
		frames(ProudMain.CONN_STATE_SUCCESS, 500, manager);

		manager.Proud2SendDataJNI(3, 2, engineBuffer(Client2Dedi_C2S_common.EnterUser_Req, 77L), Client2Dedi_C2S_common.EnterUser_Req);
		byte[] message = engineBuffer(Client2Dedi_C2S_common.SendMessage, "hello".getBytes());
		manager.Proud2SendDataJNI(3, -1, message, Client2Dedi_C2S_common.SendMessage);
		// The echoed SendMessage is the last thing expected, so waiting for its length also covers
		// the EnterUser_Ack.
		until(() -> engine().contains("received " + message.length + " bytes"), manager);

		// EnterUser_Ack is its ID and a result byte; SendMessage comes back to the room as sent
		assertTrue(engine(), engine().contains("[engine] slot 3 received 3 bytes"));
		assertTrue(engine(), engine().contains("[engine] slot 3 received " + message.length + " bytes"));
		// a call the library sent is reported as sent
		assertTrue(manager.network[3].csProxy.EnterUser_Req(1, RmiContext.ReliableSend, 78L));
	}

	@Test
	public void p2pMembersSeeEachOtherVoiceNoticesAndLeaving() throws Exception {
		// A second manager on the same activity gives the room a second member, so each side
		// should list exactly one P2P peer.
		ProudManager other = new ProudManager(activity);
		connect(manager, server.getPort());
		frames(ProudMain.CONN_STATE_SUCCESS, 500, manager);
		connect(other, server.getPort());
		until(() -> manager.p2pOffset == 1 && other.p2pOffset == 1, manager, other);

		int me = manager.GetLocalHostID(3), peer = other.GetLocalHostID(3);
		assertEquals(1, manager.p2pOffset);
		assertEquals(peer, manager.p2pMember[0]);
		assertEquals(me, other.p2pMember[0]);
		assertEquals(peer, manager.Proud2P2PGetMemberHostID()[0]);

		// RMI ID 1001 makes the receiver add the sender to VoiceMember; 1002 below removes it
		// again.
		manager.Proud2SendDataJNI(3, 1, voiceNotice(1001, me), 1001);
		until(() -> other.VoiceOffset == 1, manager, other);
		assertEquals(1, other.VoiceOffset);
		assertEquals(me, other.VoiceMember[0]);

		manager.Proud2SendDataJNI(3, 1, voiceNotice(1002, me), 1002);
		until(() -> other.VoiceOffset == 0, manager, other);
		assertEquals(0, other.VoiceOffset);

		// The server's leave handling sends P2PGroup_MemberLeave, after which the other side
		// clears the member entry to -1.
		manager.Proud2Disconnect(3);
		until(() -> other.p2pOffset == 0, other);
		assertEquals(0, other.p2pOffset);
		assertEquals(-1, other.p2pMember[0]);
	}

	@Test
	public void libraryAnswersGroupPeerTimePingAndStatsQueries() throws Exception {
		long interval = NetConfig.CSPingIntervalMs;
		// A 50 ms ping interval makes ping and server-time results arrive within the wait. The
		// static value is restored in finally because every test shares it.
		NetConfig.CSPingIntervalMs = 50;
		try {
			ProudManager other = new ProudManager(activity);
			connect(manager, server.getPort());
			connect(other, server.getPort());
			until(() -> manager.p2pOffset == 1 && other.p2pOffset == 1, manager, other);
			NetClient client = manager.network[3].client;
			int peer = other.GetLocalHostID(3);

			HostIDArray groups = new HostIDArray(), members = new HostIDArray();
			client.getLocalJoinedP2PGroups(groups);
			assertEquals(1, groups.size());
			client.getGroupMembers(groups.get(0), members);
			assertTrue(members.contains(peer) && members.contains(client.getLocalHostID()));

			NetPeerInfo info = new NetPeerInfo();
			assertTrue(client.getPeerInfo(peer, info));
			assertEquals(peer, info.hostID);
			// The server offers no direct P2P, so the peer can only be reached through relaying.
			assertTrue(info.relayedP2P);
			assertFalse(client.getPeerInfo(9999, new NetPeerInfo()));

			long ping = client.getLastPingMs(1);
			assertTrue("ping " + ping, ping >= 0 && ping < 1000);
			// 9999 is a host ID that no one holds, and it gives -1 from both ping queries.
			assertEquals(-1, client.getLastPingMs(9999));
			assertEquals(-1, client.getRecentPingMs(9999));
			until(() -> client.getServerTimeDiffMs() != 0, manager, other);
			assertTrue(Math.abs(client.getServerTimeMs() - System.currentTimeMillis()) < 2000);

			NetClientStats stats = new NetClientStats();
			client.getStats(stats);
			assertTrue(stats.totalTcpReceiveBytes > 0);
			assertTrue(stats.getTotalSendBytes() > 0);
			assertEquals(1, stats.remotePeerCount);
			// The server's connection hint announces only a UDP-to-TCP fallback, so no server UDP
			// gets enabled.
			assertFalse(stats.serverUdpEnabled);
		} finally {
			NetConfig.CSPingIntervalMs = interval;
		}
	}

	@Test
	public void aClientWithTheWorkerThreadConnectsAgainAfterDisconnecting() throws Exception {
		// This client works without a ProudManager. With the worker thread it needs no pumping,
		// which is why until is given no managers below.
		NetClient client = new NetClient();
		client.useNetworkerThread(true);
		NetConnectionParam param = new NetConnectionParam();
		param.serverIP = "127.0.0.1";
		param.serverPort = server.getPort();
		param.protocolVersion = new Guid(GameServerStandIn.DefaultProtocolVersion);
		// Two rounds check that the same client can connect again after disconnect.
		for (int round = 0; round < 2; round++) {
			assertTrue(client.connect(param));
			until(() -> client.getLocalHostID() > 1);
			assertTrue(client.getLocalHostID() > 1);
			client.disconnect();
		}
	}

	@Test
	public void serverLeavingResetsTheSlot() throws Exception {
		connect(manager, server.getPort());
		frames(ProudMain.CONN_STATE_SUCCESS, 500, manager);
		// Stopping closes the listener and every client socket.
		server.stop();
		List<Byte> states = frames(ProudMain.CONN_STATE_FAIL, 500, manager);
		// After losing the server, the slot goes back to none, then tries again, then fails
		// because nothing listens. Only the first four changes are checked, since more may follow.
		assertEquals(List.of((byte) 2, (byte) 0, (byte) 1, (byte) 3), states.subList(0, 4));
	}

	@Test
	public void stringsForTheEngine() throws Exception {
		byte[] euckr = manager.GetProudString("안녕 game".getBytes("UTF-16LE"));
		assertArrayEquals("안녕 game".getBytes("EUC-KR"), euckr);
		assertEquals("안녕 game", manager.buf2String(euckr));
	}

	@Test
	public void otherProtocolVersionFails() throws Exception {
		// A different protocol GUID makes the server answer NotifyProtocolVersionMismatch, so the
		// slot goes from try to fail without reaching success.
		GameServerStandIn other = new GameServerStandIn(0, "00000000-0000-0000-0000-000000000001").start();
		try {
			connect(manager, other.getPort());
			List<Byte> states = frames(ProudMain.CONN_STATE_FAIL, 500, manager);
			assertEquals(List.of((byte) 0, (byte) 1, (byte) 3), states);
		} finally {
			other.stop();
		}
	}

	@Test
	public void noServerFails() throws Exception {
		int port;
		// The socket is bound only to learn a free port and is closed at once, so the connect
		// finds no listener there.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		connect(manager, port);
		assertEquals(List.of((byte) 0, (byte) 1, (byte) 3), frames(ProudMain.CONN_STATE_FAIL, 500, manager));
	}

	@Test
	public void anAddressTheLibraryRefusesFailsAtOnce() throws Exception {
		connect(manager, 0);
		// Port 0 is refused before any attempt starts, so the state jumps from 0 straight to 3.
		// Fifty frames are enough.
		assertEquals(List.of((byte) 0, (byte) 3), frames(ProudMain.CONN_STATE_FAIL, 50, manager));
	}

	@Test
	public void dataOnASlotThatIsNotConnectedGoesNowhere() throws Exception {
		connect(manager, server.getPort());
		frames(ProudMain.CONN_STATE_SUCCESS, 500, manager);
		// slot 0 was never set up: nothing goes out and no answer comes
		manager.Proud2SendDataJNI(0, 2, engineBuffer(Client2Dedi_C2S_common.EnterUser_Req, 1L), Client2Dedi_C2S_common.EnterUser_Req);
		// Thirty frames of about 10 ms give any answer time to arrive before the output is
		// checked.
		frames(-1, 30, manager);
		assertFalse(engine(), engine().contains("[engine]"));
	}
}
