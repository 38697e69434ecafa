// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
// location); not the real library. Without Play services it hands on to the platform
// android.location.LocationManager (in tests: Robolectric's ShadowLocationManager).
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(context: Context) {

    private val appContext: Context = context.applicationContext ?: context

    private val locationManager: LocationManager
        get() = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The newest last-known location over the enabled platform providers; the task's result is
     * null when none has one.
     */
    val lastLocation: Task<Location>
        @SuppressLint("MissingPermission")
        get() {
            val lm = locationManager
            var best: Location? = null
            for (provider in lm.getProviders(true)) {
                val loc = lm.getLastKnownLocation(provider) ?: continue
                if (best == null || loc.time > best.time) best = loc
            }
            return Tasks.forResult(best)
        }

    /**
     * Listens to every enabled platform provider (except "passive") and passes each new location to
     * [callback] as a LocationResult, on [looper], until request.numUpdates locations were delivered.
     */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        val lm = locationManager
        val providers = lm.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }
        val listener = object : LocationListener {
            private var delivered = 0

            override fun onLocationChanged(location: Location) {
                if (delivered >= request.numUpdates) return
                delivered++
                if (delivered >= request.numUpdates) lm.removeUpdates(this)
                callback.onLocationResult(LocationResult(listOf(location)))
            }
        }
        for (provider in providers) {
            lm.requestLocationUpdates(provider, request.interval, 0f, listener, looper)
        }
        return Tasks.forResult(null)
    }
}
