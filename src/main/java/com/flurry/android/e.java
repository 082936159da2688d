package com.flurry.android;

import android.content.Context;

final class e implements Runnable {
    private FlurryAgent c;
    private Context a;
    private boolean b;

    e(FlurryAgent flurryAgent, Context context, boolean restart) {
        this.c = flurryAgent;
        this.a = context;
        this.b = restart;
    }

    @Override
    public final void run() {
        // The first call is skipped once q_2 is set; the second always runs with the restart flag.
        if (!this.c.q_2) {
            FlurryAgent.access$2100(this.c, this.a);
        }
        FlurryAgent.access$2200(this.c, this.a, this.b);
    }
}
