// Stand-in for com.google.android.gms.location.LocationResult (Google Play services location); not
// the real library. The locations of one update (here always one location).
package com.google.android.gms.location

import android.location.Location

/**
 * An empty list throws here, unlike the real class, which returns null.
 */
class LocationResult internal constructor(private val items: List<Location>) {
    /** The newest location of this update. */
    val lastLocation: Location
        get() = items.last()
}
