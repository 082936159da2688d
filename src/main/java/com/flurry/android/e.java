/*
 * Runnable that, when run, calls FlurryAgent.access$2100 with the context only while the agent's
 * q_2 flag is false, then always calls access$2200 with the context and restart flag.
 */
package com.flurry.android;

import android.content.Context;

final class e implements Runnable {
    private FlurryAgent agent;
    private Context context;
    private boolean restart;

    e(FlurryAgent flurryAgent, Context context, boolean restart) {
        this.agent = flurryAgent;
        this.context = context;
        this.restart = restart;
    }

    @Override
    public final void run() {
        if (!this.agent.q_2) {
            FlurryAgent.access$2100(this.agent, this.context);
        }
        FlurryAgent.access$2200(this.agent, this.context, this.restart);
    }
}
