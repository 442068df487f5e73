/*
 * Shows on a map the points scanned during one round. onCreate reads the ids passed in the intent,
 * which starts a one-time read of that round's points, and it also asks the map fragment for its
 * map. Each time onMapReady runs it walks pointList, adding a default marker where a point has a
 * registered latitude and a blue marker where the phone's scan position was stored. pointList is
 * filled by the database callback and read by onMapReady, so the load callback requests the map
 * again to draw the points once they arrive.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ReportRondaMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Reused for every marker; each point overwrites them, so they hold only the last coordinates
     * parsed.
     */
    private double mLatitude, mLongitude;
    private String mGroupId, mRmId, mJourneyId, mRoundId;
    /**
     * Compared with the incoming request code in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 101;

    /* lista para guardar todos os pontos relativos à rodada */
    private List<JourneysMadeRoundPoint> pointList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_ronda_map);

        /* recebe os ids necessários para a consulta ao Firebase Database */
        getIncomingIntent();

        Toolbar toolbar = findViewById(R.id.ronda_map_toolbar);
        toolbar.setTitle("Ronda");
        toolbar.setSubtitle("Mapa");
        setSupportActionBar(toolbar);

        /* callback para o controle do mapa */
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.ronda_map);

        // getMapAsync registers this activity, so onMapReady runs once the map exists; at that
        // moment pointList may still be empty if the points have not been read yet.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /* carrega os pontos escaneados */
    private void loadPointsMap() {
        // Reads JourneysMade/{group}/{rm}/{journey}/Rounds/{round}/Points once; a single-value
        // listener does not follow later changes.
        FirebaseDatabase.getInstance().getReference()
                .child("JourneysMade").child(mGroupId).child(mRmId).child(mJourneyId)
                .child("Rounds").child(mRoundId).child("Points")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // When the node is missing, nothing is replaced or redrawn and the map
                        // keeps the markers it already has.
                        if (dataSnapshot.exists()) {
                            // A fresh list replaces the one onMapReady iterates rather than being
                            // appended to.
                            pointList = new ArrayList<>();

                            for (DataSnapshot pointSnapshot : dataSnapshot.getChildren()) {
                                JourneysMadeRoundPoint point = pointSnapshot.getValue(JourneysMadeRoundPoint.class);
                                pointList.add(point);
                            }

                            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.ronda_map);

                            // Asks for the map again so onMapReady runs with the loaded points and
                            // adds their markers.
                            mapFragment.getMapAsync(ReportRondaMapActivity.this);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /* verifica se o intent corretamente passou os extras necessários */
    private void getIncomingIntent() {

        // Only GROUP_ID and ROUND_ID are checked, and the other two extras are read as they are.
        // Without both checked extras no points are loaded.
        if (getIntent().hasExtra("GROUP_ID") && getIntent().hasExtra("ROUND_ID")) {
            mGroupId = getIntent().getStringExtra("GROUP_ID");
            mRmId = getIntent().getStringExtra("RM_ID");
            mJourneyId = getIntent().getStringExtra("JOURNEY_ID");
            mRoundId = getIntent().getStringExtra("ROUND_ID");

            loadPointsMap();
        }
    }

    /* controle do mapa */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Each point can add up to two markers: its registered location and the phone position
        // recorded when it was scanned.
        for (JourneysMadeRoundPoint point : pointList) {

            /* checa se o ponto está localizado */
            if (!point.getLatitude().isEmpty()) {
                mLatitude = Double.parseDouble(point.getLatitude());
                mLongitude = Double.parseDouble(point.getLongitude());

                LatLng latLng = new LatLng(mLatitude, mLongitude);

                googleMap.addMarker(new MarkerOptions().position(latLng).title(point.getChecking()));
                // Each moveCamera replaces the previous one, so the camera ends centred at zoom 18
                // on the last marker added in the loop.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            } else {
                // The toast is raised once for every point whose latitude text is empty.
                Toast.makeText(getApplicationContext(),
                        "Geolocalização não registrada em todos os pontos!",
                        Toast.LENGTH_LONG).show();
            }

            /* e, ainda, checa se o GPS do celular foi escaneado e registrado no banco de dados */
            if (point.getScan_latitude() != null) {
                mLatitude = Double.parseDouble(point.getScan_latitude());
                mLongitude = Double.parseDouble(point.getScan_logitude());

                LatLng latLng = new LatLng(mLatitude, mLongitude);

                // Blue marks where the phone was at scan time, setting it apart from the
                // default-coloured registered location.
                googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(point.getChecking())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            } else {
                Snackbar.make(findViewById(R.id.report_ronda_map_activity),
                        "GPS não registrado em alguns pontos!", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0) {
                int firstGrantResult = grantResults[0];
            }
        }
    }
}
