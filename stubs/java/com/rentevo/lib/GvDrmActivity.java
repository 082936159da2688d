package com.rentevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.rentevo.lib.profile.GvProfileData;

/**
 * Stand-in for the publisher's DRM launcher activity. The publisher's licence server can't be had
 * here; its stand-in, requestLicence, refuses every request, so the game activity is never
 * started from here and the refusal shows on screen.
 */
public class GvDrmActivity extends Activity {

	/** The licence server stand-in: it always refuses. */
	static boolean requestLicence(Bundle profile) {
		return false;
	}

	protected void startGameActivity() {
		Bundle profile = GvProfileData.getProfileBundle();
		if (requestLicence(profile)) {
			startActivity(new Intent().setClassName(this, GvProfileData.getComponentName()));
			finish();
			return;
		}
		TextView refusal = new TextView(this);
		refusal.setText("Licence refused for game " + profile.getInt("gid"));
		setContentView(refusal);
	}
}
