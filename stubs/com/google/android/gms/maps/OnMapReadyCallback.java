// Stand-in for Play services' OnMapReadyCallback (in -maps, left out).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
