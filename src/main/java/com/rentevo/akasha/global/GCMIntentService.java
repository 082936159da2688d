/*
 * Push-message service for the GCM library. On registration it stores the id in GCM_ID, then
 * forwards it to GvMessageManager as message 50 when the push type is C2DM, or otherwise to
 * GvGCMServer. Unregistration is forwarded the same way, as message 54. Incoming messages get
 * icon, sound and layout ids added as extras. A RemoteViews notification showing the sender, an
 * HH:mm time and the message is then built and handed to GvNotificationManager. Errors and
 * deleted-message notices are only logged.
 */
package com.rentevo.akasha.global;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.rentevo.lib.gcm.GCMBaseIntentService;
import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.gcm.GvGCMServer;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.notification.GvNotificationManager;
import com.rentevo.lib.profile.GvProfileData;

import java.util.Calendar;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "#GvLib##";

    /**
     * Notification sound
     */
    private static final String NOTI_SOUND_URI = "default";
    private static final int ICON_RES_ID = R.drawable.icon;
    private static int count;
    /**
     * Last id seen by onRegistered; null until then, and onUnregistered does not clear it.
     */
    public static String GCM_ID = null;
    
    public GCMIntentService() {
        super("");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
    	Log.i(TAG, "+========================");
    	Log.i(TAG, "| Device registered: regId = " + registrationId);
    	Log.i(TAG, "+========================");
    	
    	GCM_ID = registrationId;
    	
    	if(GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {
    		GvMessageManager.shared().sendMessage(50, registrationId, 0, 0);
    	} else {
    		GvGCMServer.sendGcmRegistrationId(context, registrationId);
    	}
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	Log.i(TAG, "+=======================");
    	Log.i(TAG, "| Device unregistered : id = " + registrationId);
    	Log.i(TAG, "+=======================");
    	
    	if(GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {
    		GvMessageManager.shared().sendMessage(54, registrationId, 0, 0);
    	} else {
	        // Server unregistration is sent only if GCMRegistrar records this device as registered
	        // on the server; otherwise the callback is just logged.
	        if (GCMRegistrar.isRegisteredOnServer(context)) {
	        	GvGCMServer.sendGcmUnregistration(context, registrationId);
	        } else {
	            Log.i(TAG, "Ignoring onUnregistered callback");
	        }
    	}
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	Log.i(TAG, "Received message" + intent.getExtras().toString());
    	// These extras travel with the intent into showNotification in generateNotification.
    	intent.putExtra("iconId", ICON_RES_ID);
    	intent.putExtra("soundUri", NOTI_SOUND_URI);
    	intent.putExtra("iconLayoutId", R.id.noti_icon);
    	intent.putExtra("bannerLayoutId", R.id.noti_image_banner);
    	intent.putExtra("messageBodylayoutId", R.id.noti_message_body);
    	
        generateNotification(context, intent);
    }
    
    private void generateNotification(Context context, Intent intent) {
    	
    	// The time comes from the device's default-zone 24-hour clock and is zero-padded by pad,
    	// so 9:05 shows as 09:05.
    	Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
		contentView.setImageViewResource(R.id.noti_icon, ICON_RES_ID);
		contentView.setTextViewText(R.id.noti_sender, intent.getStringExtra("sender"));
		contentView.setTextViewText(R.id.noti_time, new StringBuilder().append(pad(hour)).append(":").append(pad(minute)));
		contentView.setTextViewText(R.id.noti_message, intent.getStringExtra("msg"));
		// Display type "2" shows the image banner instead of the message body
		String displayType = intent.getStringExtra("display_type"); 
		// Only the exact string "2" picks the banner; a missing or different display_type hides
		// the banner and keeps the message body.
		if (displayType != null && displayType.equals("2")) {
			
			contentView.setViewVisibility(R.id.noti_message_body, View.GONE);
			
		} else {
			contentView.setViewVisibility(R.id.noti_image_banner, View.GONE);
		}
		
		GvNotificationManager.shared().showNotification(context, intent, contentView);
    	
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    	Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
    	Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	Log.i(TAG, "Received recoverable error: " + errorId);
        // The result comes from the base class unchanged.
        return super.onRecoverableError(context, errorId);
    }
    
    private String pad(int c) {
		// Adds a leading zero only for values below 10: 7 gives "07", and 12 stays "12".
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
}
