package io.ralnetro.android.internal;

import android.content.Intent;

public final class ReferrerParser {

    /**
     * The referrer that an install referrer broadcast carries, or null when it carries none.
     */
    public static String parseReferrer(Intent intent) {
        if (intent == null)
            return null;
        String referrer = intent.getStringExtra("referrer");
        return referrer != null && referrer.length() > 0 ? referrer : null;
    }

}
