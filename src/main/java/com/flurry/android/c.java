package com.flurry.android;

import android.content.Context;

/**
 * The constructor's skipDelay flag lands in field c; when it is true, run never posts an o.
 */
final class c implements Runnable {
    final FlurryAgent b;
    final Context a;
    private boolean c;

    c(FlurryAgent agent, boolean skipDelay, Context context) {
        this.b = agent;
        this.c = skipDelay;
        this.a = context;
    }

    @Override
    public final void run() {
        FlurryAgent.access$2600(this.b);
        this.b.i();
        // Schedule the delayed follow-up unless asked to skip it
        if (!this.c) {
            this.b.n.postDelayed(new o(this), FlurryAgent.g);
        }
        // U.b() runs only while the static flag FlurryAgent.l is set, after any delayed post is
        // queued.
        if (FlurryAgent.l) {
            this.b.U.b();
        }
    }
}
