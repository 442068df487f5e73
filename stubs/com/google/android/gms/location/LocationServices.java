// Stand-in for Play services' LocationServices (in -location, left out): the location API and its client.
package com.google.android.gms.location;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static FusedLocationProviderClient getFusedLocationProviderClient(@NonNull Context context) {
        return new FusedLocationProviderClient(context);
    }
}
