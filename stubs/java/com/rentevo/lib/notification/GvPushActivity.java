package com.rentevo.lib.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the publisher's full-screen push message. The app's subclass gives it its layout's
 * views; it shows the sender and the message, the close and left buttons close it, and the right
 * one opens the app.
 */
public class GvPushActivity extends Activity {
	protected Context context;

	String sender;
	String message;
	int iconId;
	View backgroundFrame;
	ImageView backgroundImage;
	View messageFrame;
	ImageView messageTitleIcon;
	TextView messageTitle;
	TextView messageContent;
	View closeButton;
	View leftButton;
	View rightButton;

	/** Takes the message from the intent that opened this activity. */
	protected void initializeActivity() {
		Intent intent = getIntent();
		sender = intent.getStringExtra("sender");
		message = intent.getStringExtra("msg");
		iconId = intent.getIntExtra("iconId", 0);
	}

	protected void setFullNotificationBackgroundFrame(int id) { backgroundFrame = findViewById(id); }
	protected void setFullNotificationBackgroundImage(int id) { backgroundImage = (ImageView) findViewById(id); }
	protected void setMessageFrame(int id) { messageFrame = findViewById(id); }
	protected void setMessageTitleIcon(int id) { messageTitleIcon = (ImageView) findViewById(id); }
	protected void setMessageTitle(int id) { messageTitle = (TextView) findViewById(id); }
	protected void setMessageContent(int id) { messageContent = (TextView) findViewById(id); }
	protected void setCloseBtn(int id) { closeButton = findViewById(id); }
	protected void setLeftBtn(int id) { leftButton = findViewById(id); }
	protected void setRightBtn(int id) { rightButton = findViewById(id); }

	/** Puts the message into the views and gives the buttons their work. */
	protected void setMessages() {
		messageTitle.setText(sender);
		messageContent.setText(message);
		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		closeButton.setOnClickListener(close);
		leftButton.setOnClickListener(close);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
				if (launch != null)
					startActivity(launch);
				finish();
			}
		});
	}

	/** Shows the icon that came with the message in the title. */
	protected void modifyNotificationUI() {
		if (iconId != 0)
			messageTitleIcon.setImageResource(iconId);
	}
}
