package com.rentevo.akasha.global;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.rentevo.lib.notification.GvPushActivity;

/**
 * Full-screen push message: it loads the custom layout, binds each view ID to the base class, then
 * fills the button data and applies UI changes, in that order.
 */
public class PushActivity extends GvPushActivity {
    //TAG
	public static final String TAG = "#GvLib##";
	
	//Push Alert dialog
	AlertDialog alert;
	PendingIntent pendingIntent;
	Intent targetIntent;
	
	/**
	 * -- Modify Notification UI
	 * Please edit resource file
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_full_notification);
		// Assigned before initializeActivity and the setters below run.
		context = this;
		
		//Set Message data
    	initializeActivity();
		
		/*
		 * Modified UI Component
		 */
		
		//Background, message frame
		setFullNotificationBackgroundFrame(R.id.frame_background);
		// Every ID here comes from the custom_full_notification layout set above.
		setFullNotificationBackgroundImage(R.id.img_background);
		setMessageFrame(R.id.frame_message);
		
		//Message, Title
		setMessageTitleIcon(R.id.message_icon);
		setMessageTitle(R.id.message_title);
		setMessageContent(R.id.message_content);
		
		//-- Buttons
		//Close button
		setCloseBtn(R.id.close_btn_top);
		//Message Left Show Btn
		setLeftBtn(R.id.message_btn_left);
		//Message Right Show Btn
		setRightBtn(R.id.message_btn_right);
		
		
		/*
		 * Button data
		 */
		setMessages();
		
		
		/**
		 * Modified Notification UI setting
		 */
		modifyNotificationUI();
	}
}
