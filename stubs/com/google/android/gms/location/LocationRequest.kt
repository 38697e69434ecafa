// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services location);
// not the real library. The settings of a FusedLocationProviderClient.requestLocationUpdates call.
package com.google.android.gms.location

/**
 * Negative or zero values are accepted here; the real setters throw.
 */
class LocationRequest {
    /** One of the PRIORITY_* constants (kept; the platform providers are used as they are). */
    var priority: Int = 102

    /** Wanted time between updates, in milliseconds (passed on to LocationManager). */
    var interval: Long = 3_600_000L

    /** Shortest time between updates, in milliseconds. */
    var fastestInterval: Long = 600_000L

    /** How many updates to deliver before stopping. */
    var numUpdates: Int = Int.MAX_VALUE

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}
