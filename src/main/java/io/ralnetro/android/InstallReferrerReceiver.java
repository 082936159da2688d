/*
 * Receives an install-referrer broadcast, extracts the referrer string with ReferrerParser, and
 * saves it as UTF-8 text in a file named referrer in the storage directory.
 */
package io.ralnetro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.ralnetro.android.internal.FileUtils;
import io.ralnetro.android.internal.ReferrerParser;
import io.ralnetro.android.internal.StorageUtils;
import io.ralnetro.android.internal.Logger;

import java.io.File;
import java.io.IOException;

public final class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String referrer = ReferrerParser.parseReferrer(intent);
        // A null referrer leaves any earlier file untouched. writeText truncates the file, so a
        // later broadcast replaces the saved value, and write failures are ignored.
        if (referrer != null) {
            Logger.debug("referrer", referrer);
            final File referrerFile = new File(StorageUtils.getStorageDir(context), "referrer");
            try {
                FileUtils.writeText(referrerFile, referrer);
            } catch (IOException e) {
            }
        }
    }

}
