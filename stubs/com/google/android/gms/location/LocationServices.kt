// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location);
// not the real library. Entry point for the platform-backed FusedLocationProviderClient.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    /** A location client for [context] (an Activity or any Context). */
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context)
}
