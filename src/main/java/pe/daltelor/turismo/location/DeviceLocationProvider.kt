package pe.daltelor.turismo.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import pe.daltelor.turismo.model.GeoPoint

/** Reads the device position through the platform LocationManager. */
class DeviceLocationProvider(private val application: Application) {

    private val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val mainExecutor = ContextCompat.getMainExecutor(application)

    /** True when either fine or approximate location is granted. */
    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks the best enabled provider for a current fix, falling back to its last known fix when
     * none comes. The callback runs on the main thread, with null when there is no fix at all.
     */
    @SuppressLint("MissingPermission")
    fun fetchCurrentLocation(callback: (GeoPoint?) -> Unit) {
        val provider = locationManager.getBestProvider(Criteria(), true)
        if (provider == null) {
            mainExecutor.execute { callback(null) }
            return
        }
        LocationManagerCompat.getCurrentLocation(locationManager, provider, CancellationSignal(), mainExecutor) { location ->
            callback((location ?: locationManager.getLastKnownLocation(provider))?.toGeoPoint())
        }
    }

    private fun Location.toGeoPoint(): GeoPoint =
        GeoPoint(
            latitude = latitude,
            longitude = longitude,
            accuracyMeters = if (hasAccuracy()) accuracy else null,
        )
}
