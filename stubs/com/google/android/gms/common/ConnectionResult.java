// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (AARs on Google's own repository, which this build cannot reach).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
}
