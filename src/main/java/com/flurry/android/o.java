/*
 * Delayed follow-up posted by c: passes c's agent and context to FlurryAgent.access$2500.
 */
package com.flurry.android;

final class o implements Runnable {
    private c task;

    o(c task) {
        this.task = task;
    }

    @Override
    public final void run() {
        FlurryAgent.access$2500(this.task.agent, this.task.context);
    }
}
