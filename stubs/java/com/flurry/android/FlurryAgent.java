package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the analytics agent. It keeps the session in memory and logs it; nothing is sent
 * anywhere. Starting a session runs an e, ending one runs a c, which posts an o that ends the
 * session for good once no context has started it again within g milliseconds.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/** Delay before an ended session is closed for good. */
	static long g = 10000;
	/** Upload the session report when a context ends its session. */
	static boolean l = false;

	private static final FlurryAgent agent = new FlurryAgent();

	final Handler n = new Handler(Looper.getMainLooper());
	final Reporter U = new Reporter();
	/** A session is open. */
	boolean q_2;
	String apiKey;
	int activeContexts;

	/** Sends the session report; this stand-in only logs it. */
	final class Reporter {
		void b() {
			Log.i(TAG, "session report for " + apiKey + ", " + activeContexts + " active");
		}
	}

	public static void onStartSession(Context context, String apiKey) {
		agent.apiKey = apiKey;
		new e(agent, context, agent.q_2).run();
	}

	public static void onEndSession(Context context) {
		new c(agent, false, context).run();
	}

	/** Opens a new session. */
	static void access$2100(FlurryAgent agent, Context context) {
		agent.q_2 = true;
		Log.i(TAG, "session started for " + agent.apiKey);
	}

	/** A context joins the session; on a restart, a pending close is called off. */
	static void access$2200(FlurryAgent agent, Context context, boolean restart) {
		if (restart)
			agent.n.removeCallbacksAndMessages(null);
		agent.activeContexts++;
	}

	/** Closes the session unless a context started it again. */
	static void access$2500(FlurryAgent agent, Context context) {
		if (agent.activeContexts == 0 && agent.q_2) {
			agent.q_2 = false;
			Log.i(TAG, "session ended for " + agent.apiKey);
		}
	}

	/** A context leaves the session. */
	static void access$2600(FlurryAgent agent) {
		if (agent.activeContexts > 0)
			agent.activeContexts--;
	}

	void i() {
		Log.i(TAG, activeContexts + " contexts left in the session");
	}
}
