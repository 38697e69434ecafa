// Stand-in for com.google.android.gms.location.LocationCallback (Google Play services location);
// not the real library. Receives the updates of FusedLocationProviderClient.requestLocationUpdates.
package com.google.android.gms.location

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}
