// Stand-in for Google Play services' ConnectionResult: the type of a failed connection's result
// (connecting never fails here, so none is made).
package com.google.android.gms.common;

public final class ConnectionResult {

	private ConnectionResult() {
	}
}
