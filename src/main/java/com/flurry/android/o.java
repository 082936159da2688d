package com.flurry.android;

/**
 * Posted by c after a delay; reads c's agent and context when it runs.
 */
final class o implements Runnable {
    private c a;

    o(c task) {
        this.a = task;
    }

    @Override
    public final void run() {
        FlurryAgent.access$2500(this.a.b, this.a.a);
    }
}
