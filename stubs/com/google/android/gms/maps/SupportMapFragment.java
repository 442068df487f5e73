// Stand-in for Play services' SupportMapFragment (in -maps, left out): its view is a TextView listing the markers, one per line.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap(this);
    private TextView mText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mText = new TextView(inflater.getContext());
        showMarkers();
        return mText;
    }

    /** Posted: onMapReady runs after this call returns, each time with the same map. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    void showMarkers() {
        if (mText != null) mText.setText(mMap.getMarkers());
    }
}
