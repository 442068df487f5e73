/*
 * Shows one location as a marker on a Google map, with the user name and date-time text from the
 * launching intent as toolbar title and subtitle. onCreate reads the intent before building the
 * toolbar and requests the map asynchronously, and onMapReady then places the marker and zooms in.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ReportMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private double mLongitude;
    private double mLatitude;
    private String mUserName;
    private String mDateTime;

    private static final int REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_map);

        getIncomingIntent();

        Toolbar toolbar = findViewById(R.id.map_toolbar);
        toolbar.setTitle(mUserName);
        toolbar.setSubtitle(mDateTime);
        setSupportActionBar(toolbar);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Coordinates arrive as string extras and are parsed to doubles. Without both extras the
     * fields keep their 0.0 defaults and the title texts stay null, and a non-numeric string makes
     * parseDouble throw NumberFormatException.
     */
    private void getIncomingIntent(){
        if(getIntent().hasExtra("LONGITUDE") && getIntent().hasExtra("LATITUDE")){
            mLongitude = Double.parseDouble(getIntent().getStringExtra("LONGITUDE"));
            mLatitude = Double.parseDouble(getIntent().getStringExtra("LATITUDE"));
            mUserName = getIntent().getStringExtra("USERNAME");
            mDateTime = getIntent().getStringExtra("DATETIME");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // LatLng takes latitude first; zoom level 15 gives a close street-scale view.
        LatLng location = new LatLng(mLatitude, mLongitude);
        googleMap.addMarker(new MarkerOptions().position(location).title("Local"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the request code and that the results array is non-empty before reading index 0.
        if(requestCode == REQUEST_CODE && grantResults.length>0){
            int firstGrantResult = grantResults[0];
        }
    }

}
