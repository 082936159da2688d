/*
 * Drives GCMIntentService with registration and message intents, checking results through static
 * fields, the registrar's stored flag, the log and the posted notifications. The push-service type
 * in GvProfileData is static and decides whether a registration is handled as GCM or handed to the
 * game, so the C2DM test sets it back to GCM at its end. Notifications are inflated from their
 * RemoteViews to read their fields. The intent behind one is then used to open PushActivity and
 * press its buttons.
 */
package com.rentevo.akasha.global;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentevo.lib.gcm.GCMBaseIntentService;
import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.profile.GvProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Push, through the intents as the push service sends them to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a fresh service for each intent and calls handleIntent directly, so the work is done
	 * on the test thread before the next assertion runs.
	 */
	static void deliver(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	static Intent registration(String extra, String value) {
		return new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(extra, value);
	}

	/**
	 * Searches every log line written so far, so within one test a later check can also match an
	 * earlier line.
	 */
	static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void registrationAndUnregistrationUnderGcm() {
		GvProfileData.setPushServiceType(GvProfileData.PUSH_GCM);
		deliver(registration(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "reg-1"));
		// GCM_ID is a static field the service fills with the registration ID it received.
		assertEquals("reg-1", GCMIntentService.GCM_ID);
		assertTrue(GCMRegistrar.isRegisteredOnServer(context));

		deliver(registration(GCMBaseIntentService.EXTRA_UNREGISTERED, "reg-1"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(context));
		assertTrue(logged("device unregistered: reg-1"));

		// not registered on the server any more: only logged
		deliver(registration(GCMBaseIntentService.EXTRA_UNREGISTERED, "reg-1"));
		assertTrue(logged("Ignoring onUnregistered callback"));

		// The two error values take different paths: ACCOUNT_MISSING is logged as a plain error,
		// SERVICE_NOT_AVAILABLE as a recoverable one followed by a retry notice.
		deliver(registration(GCMBaseIntentService.EXTRA_ERROR, "ACCOUNT_MISSING"));
		assertTrue(logged("Received error: ACCOUNT_MISSING"));
		deliver(registration(GCMBaseIntentService.EXTRA_ERROR, "SERVICE_NOT_AVAILABLE"));
		assertTrue(logged("Received recoverable error: SERVICE_NOT_AVAILABLE"));
		assertTrue(logged("registration will be tried again"));
	}

	@Test
	public void registrationAndUnregistrationUnderC2dmGoToTheGame() {
		GvProfileData.setPushServiceType(GvProfileData.PUSH_C2DM);
		deliver(registration(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "reg-2"));
		assertTrue(logged("message 50 to the game: reg-2"));
		// Under C2DM the ID goes to the game instead, and the server-registered flag stays false.
		assertFalse(GCMRegistrar.isRegisteredOnServer(context));
		deliver(registration(GCMBaseIntentService.EXTRA_UNREGISTERED, "reg-2"));
		assertTrue(logged("message 54 to the game: reg-2"));
		// The push type is static and outlives this test, so it is put back to GCM for the others.
		GvProfileData.setPushServiceType(GvProfileData.PUSH_GCM);
	}

	static Intent message(String sender, String msg, String displayType) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("sender", sender).putExtra("msg", msg);
		// With a null displayType the extra is left out altogether rather than set to null.
		return displayType == null ? intent : intent.putExtra("display_type", displayType);
	}

	View shown(Notification notification) {
		// Inflates the notification's RemoteViews into a throwaway parent so its text views can be
		// read.
		return notification.contentView.apply(context, new FrameLayout(context));
	}

	@Test
	public void messageBecomesNotificationWithCustomLayoutAndOpensPushActivity() {
		// The time is taken before and after posting, so the shown time can match either one if
		// the minute changes in between.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		deliver(message("GM", "Event starts now", "2"));
		deliver(message("GM", "Maintenance at six", null));
		String after = new SimpleDateFormat("HH:mm").format(new Date());

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(2, posted.size());
		// Notifications come back in posting order, so index 0 is the message sent with
		// display_type 2.
		assertEquals(R.layout.custom_notification, posted.get(0).contentView.getLayoutId());

		View banner = shown(posted.get(0));
		assertEquals("GM", ((TextView) banner.findViewById(R.id.noti_sender)).getText().toString());
		assertEquals("Event starts now", ((TextView) banner.findViewById(R.id.noti_message)).getText().toString());
		String time = ((TextView) banner.findViewById(R.id.noti_time)).getText().toString();
		assertTrue(time, time.equals(before) || time.equals(after));
		// display_type 2 shows the image banner and hides the message body; with no display_type
		// it is the other way round.
		assertEquals(View.GONE, banner.findViewById(R.id.noti_message_body).getVisibility());
		assertEquals(View.VISIBLE, banner.findViewById(R.id.noti_image_banner).getVisibility());

		View body = shown(posted.get(1));
		assertEquals(View.VISIBLE, body.findViewById(R.id.noti_message_body).getVisibility());
		assertEquals(View.GONE, body.findViewById(R.id.noti_image_banner).getVisibility());

		// touching the notification opens the full-screen message
		Intent open = shadowOf(posted.get(1).contentIntent).getSavedIntent();
		assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
		// Opened with the saved intent, PushActivity shows the sender and text of the second
		// message.
		PushActivity push = Robolectric.buildActivity(PushActivity.class, open).setup().get();
		assertEquals("GM", ((TextView) push.findViewById(R.id.message_title)).getText().toString());
		assertEquals("Maintenance at six", ((TextView) push.findViewById(R.id.message_content)).getText().toString());
		push.findViewById(R.id.close_btn_top).performClick();
		assertTrue(push.isFinishing());

		// A new activity is built from the same intent because the first one is finishing; its
		// right button starts DRMLicensing and finishes it.
		PushActivity again = Robolectric.buildActivity(PushActivity.class, open).setup().get();
		again.findViewById(R.id.message_btn_right).performClick();
		assertEquals(DRMLicensing.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
