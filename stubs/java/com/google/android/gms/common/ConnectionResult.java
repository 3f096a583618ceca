package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result codes (a device service that is not
 * rebuilt here); only the codes GooglePlayServicesUtil answers with.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_DISABLED = 3;
}
