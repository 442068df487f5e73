// Stand-in for Play services' GoogleMap (in -maps, left out): keeps its markers as lines of text in its SupportMapFragment's view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    private final SupportMapFragment mFragment;
    private final StringBuilder mMarkers = new StringBuilder();

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    /** Adds the line "title (latitude, longitude)". */
    public void addMarker(MarkerOptions options) {
        if (mMarkers.length() > 0) mMarkers.append('\n');
        mMarkers.append(options.getTitle()).append(" (").append(options.getPosition().latitude)
                .append(", ").append(options.getPosition().longitude).append(')');
        mFragment.showMarkers();
    }

    /** The plain view has no camera. */
    public void moveCamera(CameraUpdate update) {
    }

    String getMarkers() {
        return mMarkers.toString();
    }
}
