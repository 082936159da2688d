/*
 * Checks how VoiceChatManager cuts voice data into packets and rebuilds it: setUp swaps the send
 * for a recorder that fills sent, and a shadow AudioTrack listener records each write to
 * VoiceChat.track1 in played. receiveAll feeds the recorded packets back to one member slot and
 * idles the main looper before counting playback. tearDown turns the static voice switch and
 * listener off again.
 */
package com.Prisario.VoiceChat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.proud.ProudManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

/** How voice data is cut into packets and put together again. */
@RunWith(RobolectricTestRunner.class)
public class VoicePacketTest {
	final List<byte[]> sent = new ArrayList<byte[]>();
	final List<Integer> played = new ArrayList<Integer>();
	final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		if (track == VoiceChat.track1)
			played.add(data.length);
	};
	VoiceChatManager voice;

	@Before
	public void setUp() throws Exception {
		Class.forName("org.cocos2dx.Akasha.AkashaActivity"); // loads the engine library
		voice = new VoiceChatManager(new ProudManager(null) {
			@Override
			public void Proud2SendDataJNI(int psk, int p2p, byte[] buf, int protocol) {
				// Each send must carry these three arguments; any other fails the test from inside
				// the send.
				assertEquals(3, psk);
				assertEquals(1, p2p);
				assertEquals(1000, protocol);
				sent.add(buf.clone());
			}
		});
		VoiceChat.bVoiceChat = true;
		ShadowAudioTrack.addAudioDataListener(listener);
	}

	@After
	public void tearDown() {
		VoiceChat.bVoiceChat = false;
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	/** SE, count, sequence and length of each packet. */
	List<String> headers() {
		List<String> headers = new ArrayList<String>();
		for (byte[] packet : sent) {
			assertEquals((byte) 0xE8, packet[0]);
			assertEquals(3, packet[1]);
			// As the expected lists show, SE is 1 on the first packet (also when it is the only
			// one), 2 on the last and 0 between.
			headers.add(packet[2] + "/" + packet[3] + "/" + packet[4] + ":" + packet.length);
		}
		return headers;
	}

	int receiveAll(int slot) {
		for (byte[] packet : sent)
			voice.ReceiveData(packet, packet.length, slot);
		shadowOf(Looper.getMainLooper()).idle();
		return played.size();
	}

	@Test
	public void lengthsSplitIntoOneTwoAndSeveralPacketsAndComeBackWhole() {
		voice.DivisionSendData(new byte[300], 300);
		// Each packet is its payload plus five header bytes, so 300 bytes make one packet of 305.
		assertEquals(List.of("1/1/0:305"), headers());
		assertEquals(1, receiveAll(0));

		sent.clear();
		voice.DivisionSendData(new byte[700], 700);
		assertEquals(List.of("1/2/0:455", "2/2/1:255"), headers());
		assertEquals(2, receiveAll(0));

		sent.clear();
		voice.DivisionSendData(new byte[2048], 2048);
		// 2048 = 4 × 450 + 248, so the last packet is 248 + 5 = 253 bytes.
		assertEquals(List.of("1/5/0:455", "0/5/1:455", "0/5/2:455", "0/5/3:455", "2/5/4:253"), headers());
		assertEquals(3, receiveAll(0));
		assertEquals(0, voice.VoiceRecvOffSet[0]);
	}

	@Test
	public void twoMessagesBeforePlaybackPlayEachAtItsDecodedLength() {
		voice.DivisionSendData(new byte[300], 300);
		voice.DivisionSendData(new byte[2100], 2100);
		receiveAll(0);
		// Both messages are queued before the looper runs, yet each is written at twice its byte
		// count: 300 to 600 and 2100 to 4200.
		assertEquals(List.of(600, 4200), played);
	}

	@Test
	public void malformedPacketsAreDroppedAndLaterVoiceStillPlays() {
		voice.DivisionSendData(new byte[700], 700);
		byte[] first = sent.get(0);
		// Slots -1 and 4, a length below the header, a length past the array and null data are all
		// refused.
		voice.ReceiveData(first, first.length, -1);
		voice.ReceiveData(first, first.length, 4);
		voice.ReceiveData(first, 4, 0);
		voice.ReceiveData(first, first.length + 1, 0);
		voice.ReceiveData(null, 10, 0);
		// a message growing past 16000 bytes is thrown away, end packet included
		voice.ReceiveData(first, first.length, 1);
		// After the first 450 bytes, 40 middle packets add 18000 more, 18450 in all, past the
		// 16000 limit.
		for (int i = 0; i < 40; i++) {
			byte[] middle = first.clone();
			middle[2] = 0;
			voice.ReceiveData(middle, middle.length, 1);
		}
		voice.ReceiveData(sent.get(1), sent.get(1).length, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, played.size());
		assertEquals(0, voice.VoiceRecvOffSet[0]);

		assertEquals(1, receiveAll(0));
	}
}
