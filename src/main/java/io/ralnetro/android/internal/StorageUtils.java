package io.ralnetro.android.internal;

import android.content.Context;

import java.io.File;

public final class StorageUtils {

    /**
     * The SDK's folder in the app's private files, made when missing.
     */
    public static File getStorageDir(Context context) {
        File dir = new File(context.getFilesDir(), "ralnetro");
        dir.mkdirs();
        return dir;
    }

}
