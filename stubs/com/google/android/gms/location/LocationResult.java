// Stand-in for Play services' LocationResult (in -location, left out): the fix LocationManager put in an update intent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public final class LocationResult {

    private final Location mLocation;

    private LocationResult(Location location) {
        mLocation = location;
    }

    /** Null when the intent holds no fix. */
    public static LocationResult extractResult(Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        return location == null ? null : new LocationResult(location);
    }

    public Location getLastLocation() {
        return mLocation;
    }
}
