/* Stand-in for Google Play services' GoogleApiAvailability: Play services are there (SUCCESS) unless a test sets
   GoogleApiAvailability.result to another ConnectionResult code (1, SERVICE_MISSING: a device without them). */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /** For tests only: what isGooglePlayServicesAvailable answers. */
    public static volatile int result = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return result;
    }
}
