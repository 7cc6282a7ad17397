/*
 * Returns a last known device location without requesting new fixes. getBestLocation scans every
 * enabled provider and keeps the fix with the smallest accuracy radius. getLocation takes the GPS
 * fix and falls back to the network provider. Denied permissions, disabled providers and
 * exceptions are reported through AMReportError, which sends them to the log server; when nothing
 * is found the caller gets null.
 */
package net.ixvino.amsdk.impl.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import net.ixvino.amsdk.impl.system.report.AMReportError;

public class AMLocationManager {
    private static final String LOG_TAG = "HDK:: " + AMLocationManager.class.getSimpleName();

    public static Location getBestLocation(Context c) {
        LocationManager locationManager = (LocationManager) c.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // getProviders(true) lists only enabled providers. When there are none, the loop is
        // skipped and the no-location report is sent.
        List<String> providers = locationManager.getProviders(true);
        Location retVal = null;
        try {
            for (String provider : providers) {
                // Permission is checked per provider, so with neither fine nor coarse location
                // granted, one denial report is sent for each enabled provider.
                if (c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    new AMReportError(c).sendLogErrorReport("Location Provider: " + provider + " Permission DENIED!!!");
                } else {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }
                    // keep the most accurate last known location
                    if (retVal == null || l.getAccuracy() < retVal.getAccuracy()) {
                        // getAccuracy is a radius in metres, so smaller is better: a 12 m fix
                        // replaces a 40 m one.
                        retVal = l;
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the scan, but any location found before it is still returned.
            new AMReportError(c).sendLogErrorReport(e.getMessage());
        }

        if(retVal == null) {
            new AMReportError(c).sendLogErrorReport("Location Manager FAILED to Get Location!");
        }
        return retVal;
    }

    public static Location getLocation(Context c) {
        Location retVal = null;
        try {
            // Unlike getBestLocation, this uses the given Context directly, and a null manager
            // simply yields null.
            LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            
            if(locationManager != null) {
	            // getting GPS status
	            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	
	            // getting network status
	            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	
	            boolean canGetLocation = isGPSEnabled || isNetworkEnabled;
	
	            if (!canGetLocation) {
                    new AMReportError(c).sendLogErrorReport("Network & GPS Location Services are DISABLED!");
	            } else {
                    if(isGPSEnabled) {
                        AMLog.d(LOG_TAG, "GPS Location Enabled");
                        retVal = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    // Without a GPS fix, the network location is the fallback.
                    if(retVal == null && isNetworkEnabled) {
                        AMLog.d(LOG_TAG, "Network Location Enabled");
                        if(canGetLocation) {
                            // Either fine or coarse permission is enough for the network fix.
                            // Without both, the method returns null and sends no report.
                            if(c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                    c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                retVal = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            }
                        }
                    }
	            }
            }
        } catch (Exception e) {
            new AMReportError(c).sendLogErrorReport(e.getMessage());
        }
        return retVal;
    }
}
