/*
 * Obtains the device location from the platform LocationManager and passes each fix to a
 * LocationResult. init checks the permissions and registers one listener for GPS and network. It
 * then immediately hands back the newer of the two last-known fixes, and later fixes arrive
 * through the listener. Every fix goes through giveBackLocation, which counts fixes in the static
 * GetBackLocationCount, so the count is shared across instances and searches.
 */
package de.garsario.androidapp.Location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.garsario.androidapp.Model.LocationResult;

/**
 * Aufgabe: Standort des Geräts über den LocationManager (GPS und Netzwerk) ermitteln und an
 * LocationResult zurückgeben. Fehlt die Berechtigung, wird sie mit Request-Code 1 angefragt
 * (StartAppActivity.onRequestPermissionsResult). Sind beide Provider aus, kommt
 * Error("start_disable_dialog"), und der Standort folgt, sobald einer eingeschaltet wird.
 */
public class AppLocation {

    /**
     * Anzahl der zurückgegebenen Standorte der laufenden Suche. Der Aufrufer setzt sie vor init auf
     * 0; ab MAX_BACK_LOCATIONS wird die Suche beendet und nichts mehr zurückgegeben.
     */
    public static int GetBackLocationCount = 0;
    private static final int MAX_BACK_LOCATIONS = 3;
    private static final int PERMISSION_REQUEST_CODE = 1;

    private LocationManager mLocationManager = null;
    private LocationResult mLocationResult = null;

    /**
     * One listener instance serves both providers, so a single removeUpdates call ends the updates
     * from both.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            giveBackLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public void init(Context context, Activity activity, LocationResult result) {
        mLocationResult = result;
        try {
            // The permission request is made only when neither fine nor coarse location is
            // granted; either one alone is enough to continue.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Die Antwort kommt in onRequestPermissionsResult der Activity
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
                // init ends here without a result, and nothing in this class resumes the search
                // after the permission answer.
                return;
            }

            if (mLocationManager == null)
                mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Standortdienste aus: der Aufrufer zeigt den Dialog zu den Einstellungen. Die Updates
            // werden trotzdem angefragt; sie kommen, sobald der Nutzer einen Provider einschaltet.
            boolean bothOff = !gpsEnabled && !networkEnabled;
            if (bothOff)
                result.Error("start_disable_dialog");

            // When both providers are off, updates are still registered on both; otherwise only
            // the enabled providers are used. A minimum time and distance of zero ask for every
            // available fix.
            if (gpsEnabled || bothOff)
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            if (networkEnabled || bothOff)
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            if (bothOff)
                return;

            // Letzter bekannter Standort, der neuere von beiden
            Location gpsLocation = gpsEnabled ? mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            Location netLocation = networkEnabled ? mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
            // When both fixes exist, the one with the larger timestamp wins and a tie goes to GPS.
            // For example, GPS at 1000 ms and network at 2000 ms returns the network fix.
            if (gpsLocation != null && (netLocation == null || gpsLocation.getTime() >= netLocation.getTime()))
                giveBackLocation(gpsLocation);
            else if (netLocation != null)
                giveBackLocation(netLocation);

        } catch (Exception e) {
            // Any exception, such as a SecurityException from the provider calls, is reported
            // through Error with its message, which may be null.
            result.Error(e.getMessage());
        }
    }

    public void stopLocationSearch() {
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
    }

    private void giveBackLocation(Location location) {
        // The counter is raised before the callback, so the fix that reaches the limit both
        // unregisters the listener and is still delivered, and any later fix is dropped. For
        // example, with the count at 2, the next fix raises it to 3, stops updates and still
        // reaches gotLocation.
        if (GetBackLocationCount >= MAX_BACK_LOCATIONS)
            return;

        GetBackLocationCount++;
        if (GetBackLocationCount >= MAX_BACK_LOCATIONS)
            stopLocationSearch();

        mLocationResult.gotLocation(location);
    }
}
