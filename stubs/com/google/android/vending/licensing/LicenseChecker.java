/*
 * Stand-in for the Google Play licensing library, which is not served and whose licence server can't be
 * had here: only the members that the app calls. It always refuses, and nothing lets an app pass it.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LicenseChecker {
    /** Answers every check with dontAllow(NOT_LICENSED). */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    /** Opens the store page of the app's own package. */
    public void followLastLicensingUrl(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /** Holds no connection, so there is nothing to end. */
    public void onDestroy() {
    }
}
