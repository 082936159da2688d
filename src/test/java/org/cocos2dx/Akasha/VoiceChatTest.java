/*
 * Connects the game activity's ProudManager and a second ProudManager to a local GameServerStandIn
 * on slot 3. The microphone is replaced by a ShadowAudioRecord source that gives a generated 440
 * Hz tone. Voice chat is turned on and off through the static m_VoiceChat, and
 * NetworkBridgeTest.until, given both managers, waits for each change to reach the other side's
 * voice fields. The second test collects what is written to track1 and compares it sample by
 * sample with the tone that was recorded.
 */
package org.cocos2dx.Akasha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;

import com.Prisario.VoiceChat.VoiceChat;
import com.oblarix.proud.GameServerStandIn;

import org.cocos2dx.proud.NetworkBridgeTest;
import org.cocos2dx.proud.ProudManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

/** Voice chat between the game activity's client and a second client, over the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {
	GameServerStandIn server;
	ProudManager manager, peer;
	/**
	 * Number of reads left that return the tone; a test sets it and the audio source counts it
	 * down.
	 */
	int tonePackets;

	/** 440 Hz at 8 kHz, 16-bit little-endian PCM. */
	static byte[] tone(int bytes) {
		byte[] pcm = new byte[bytes];
		for (int i = 0; i < bytes / 2; i++) {
			// Sample i at 8 kHz lies at i/8000 s; the peak is 8000, well inside the short range.
			// The low byte is stored first.
			short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		return pcm;
	}

	@Before
	public void setUp() throws Exception {
		// the microphone gives the tone tonePackets times, then nothing
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				// Once tonePackets is used up, reads return 0 bytes, so only the set number of
				// tone buffers is ever given.
				if (tonePackets == 0)
					return 0;
				tonePackets--;
				System.arraycopy(tone(sizeInBytes), 0, audioData, offsetInBytes, sizeInBytes);
				return sizeInBytes;
			}
		});
		// Port 0 lets the server take a free port, read back with getPort.
		server = new GameServerStandIn(0, GameServerStandIn.DefaultProtocolVersion).start();
		AkashaActivity activity = Robolectric.buildActivity(AkashaActivity.class).setup().get();
		manager = activity.m_ProudManager;
		peer = new ProudManager(activity);
		manager.Proud2ClientSet(3, "127.0.0.1".getBytes(), server.getPort());
		peer.Proud2ClientSet(3, "127.0.0.1".getBytes(), server.getPort());
		// Setup waits until both p2pOffset fields reach 1 before any test runs.
		NetworkBridgeTest.until(() -> manager.p2pOffset == 1 && peer.p2pOffset == 1, manager, peer);
	}

	@After
	public void tearDown() throws Exception {
		// Voice chat is static on AkashaActivity, so it is turned off here and does not carry into
		// the next test.
		AkashaActivity.m_VoiceChat.SetVoiceChat(0);
		ShadowAudioRecord.clearSource();
		server.stop();
	}

	@Test
	public void voiceOnOffStartsStopsAndTellsTheMembers() throws Exception {
		int me = manager.GetLocalHostID(3);
		AkashaActivity.m_VoiceChat.SetVoiceChat(1);
		assertEquals(AudioRecord.RECORDSTATE_RECORDING, AkashaActivity.m_VoiceChat.audioRecord.getRecordingState());
		for (AudioTrack track : new AudioTrack[] { VoiceChat.track1, VoiceChat.track2, VoiceChat.track3, VoiceChat.track4 })
			assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		NetworkBridgeTest.until(() -> peer.VoiceOffset == 1, manager, peer);
		// VoiceMember[0] must hold this client's host ID on the peer's side, and -1 once voice is
		// off.
		assertEquals(me, peer.VoiceMember[0]);

		AkashaActivity.m_VoiceChat.SetVoiceChat(0);
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, AkashaActivity.m_VoiceChat.audioRecord.getRecordingState());
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, VoiceChat.track1.getPlayState());
		NetworkBridgeTest.until(() -> peer.VoiceOffset == 0, manager, peer);
		assertEquals(-1, peer.VoiceMember[0]);
	}

	@Test
	public void toneFromTheMicrophoneComesOutOfTheOtherSidesTrack() throws Exception {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Only data written to track1 is collected.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			if (track == VoiceChat.track1)
				played.write(data, 0, data.length);
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			// the peer turned its voice chat on, so this client sends it voice
			peer.Proud2SendDataJNI(3, 1, NetworkBridgeTest.voiceNotice(1001, peer.GetLocalHostID(3)), 1001);
			NetworkBridgeTest.until(() -> manager.VoiceOffset == 1, manager, peer);

			// The source gives the tone only once, and exactly 4096 bytes are expected below.
			tonePackets = 1;
			AkashaActivity.m_VoiceChat.SetVoiceChat(1);
			NetworkBridgeTest.until(() -> {
				// The main looper is idled on each check so work posted to it can run while
				// waiting.
				shadowOf(Looper.getMainLooper()).idle();
				return played.size() >= 4096;
			}, manager, peer);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}

		// tone(4096) rebuilds the recorded samples only if the source was asked for 4096 bytes at
		// once.
		byte[] sent = tone(4096), out = played.toByteArray();
		assertEquals(4096, out.length);
		// Sum of absolute differences over the 2048 samples; the mean must stay below 200, which
		// is 2.5% of the 8000 peak.
		long error = 0;
		for (int i = 0; i < 2048; i++) {
			// Each signed 16-bit sample is rebuilt from its two little-endian bytes; masking the
			// low byte keeps sign extension from spoiling the high one.
			short a = (short) ((sent[2 * i] & 0xFF) | (sent[2 * i + 1] << 8));
			short b = (short) ((out[2 * i] & 0xFF) | (out[2 * i + 1] << 8));
			error += Math.abs(a - b);
		}
		// mu-law keeps a 8000-high tone within a few percent
		assertTrue("mean error " + error / 2048, error / 2048 < 200);
	}
}
