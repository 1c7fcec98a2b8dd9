// Stand-in for Play services' GooglePlayServicesUtilLight (not served here): Play services are
// always taken to be present and current on this machine, so nothing is ever being updated.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtilLight {

    /** ConnectionResult.SUCCESS. */
    public static final int SUCCESS = 0;

    public static boolean isUserRecoverableError(int errorCode) {
        // SERVICE_MISSING (1), SERVICE_VERSION_UPDATE_REQUIRED (2), SERVICE_DISABLED (3),
        // SERVICE_INVALID (9) and SERVICE_UPDATING (18) are the ones a person can mend.
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9 || errorCode == 18;
    }

    public static boolean isPlayServicesPossiblyUpdating(Context context, int errorCode) {
        return errorCode == 18;
    }
}
