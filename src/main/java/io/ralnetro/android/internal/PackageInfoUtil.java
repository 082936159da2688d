/*
 * Looks up an installed package through PackageManager and returns its version name, version code
 * or signing signatures. When the package is not found, each method returns null, 0 or null
 * instead of throwing.
 */
package io.ralnetro.android.internal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * PackageManager helpers
 */
public final class PackageInfoUtil {

	public static String getVersionName(final PackageManager pm, final String pkgId) {

		String versionName = null;

		try {

			// Flags 0 are enough because the version fields are always filled.
			PackageInfo pkgInfo = pm.getPackageInfo(pkgId, 0);

			versionName = pkgInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException error) {}

		return versionName;
	}

	public static int getVersionCode(PackageManager pm, String pkgId) {

		int versionCode = 0;

		try {

			PackageInfo pkgInfo = pm.getPackageInfo(pkgId, 0);

			versionCode = pkgInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException error) {}

		return versionCode;
	}

	public static Signature[] getSignatures(PackageManager pm, String pkgId) {

		Signature[] signatures = null;

		try {

			// GET_SIGNATURES is required for pkgInfo.signatures to be filled.
			PackageInfo pkgInfo = pm.getPackageInfo(pkgId, PackageManager.GET_SIGNATURES);

			signatures = pkgInfo.signatures;
		}
		catch (PackageManager.NameNotFoundException error) {}

		return signatures;
	}
}
