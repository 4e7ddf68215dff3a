/* Stand-in for Google Play services, whose served versions need support libraries that are not served: only the members this project calls. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
