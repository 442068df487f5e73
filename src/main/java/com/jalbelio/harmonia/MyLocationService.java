package com.jalbelio.harmonia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

/**
 * Despite its name a BroadcastReceiver: RondaJourneyRoundsCircuitScannerActivity sends its location
 * updates here, and each fix is passed on to that screen while it is alive.
 */
public class MyLocationService extends BroadcastReceiver {

    private static final String ACTION_PROCESS_UPDATE = "com.jalbelio.harmonia.UPDATE_LOCATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PROCESS_UPDATE.equals(intent.getAction())) {
            LocationResult result = LocationResult.extractResult(intent);
            if (result != null && RondaJourneyRoundsCircuitScannerActivity.getInstance() != null) {
                Location location = result.getLastLocation();
                RondaJourneyRoundsCircuitScannerActivity.getInstance().updateTextView(
                        String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
            }
        }
    }
}
