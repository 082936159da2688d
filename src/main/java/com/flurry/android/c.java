package com.flurry.android;

import android.content.Context;

/**
 * When the constructor's skipDelay flag is true, run never posts an o.
 */
final class c implements Runnable {
    final FlurryAgent agent;
    final Context context;
    private boolean skipDelay;

    c(FlurryAgent agent, boolean skipDelay, Context context) {
        this.agent = agent;
        this.skipDelay = skipDelay;
        this.context = context;
    }

    @Override
    public final void run() {
        FlurryAgent.access$2600(this.agent);
        this.agent.i();
        // Schedule the delayed follow-up unless asked to skip it
        if (!this.skipDelay) {
            this.agent.n.postDelayed(new o(this), FlurryAgent.g);
        }
        // U.b() runs only while the static flag FlurryAgent.l is set, after any delayed post is
        // queued.
        if (FlurryAgent.l) {
            this.agent.U.b();
        }
    }
}
