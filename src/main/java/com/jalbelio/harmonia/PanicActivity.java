/*
 * Raises a panic alert through a chain of asynchronous steps. raiseAlert picks the location
 * source, loadUserName reads the user's name once, and insertPanic writes the alert and calls
 * GroupNotifications.send with the Panic tool and no badge. The user id and database root are set
 * in onCreate and shared by every step. The screen finishes right after the writes are started,
 * without waiting for them.
 */
package com.jalbelio.harmonia;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.HashMap;

/**
 * One button raises a panic alert: Panics/<push> with the user and the last known fix (empty when
 * there is none), and a Notifications/Panic entry for the members of the user's groups.
 */
public class PanicActivity extends AppCompatActivity {

    private String mCurrentUserId;

    private DatabaseReference mRootDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // getCurrentUser must be non-null, so this screen needs a signed-in user.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        findViewById(R.id.panic_alert_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                raiseAlert();
            }
        });
    }

    private void raiseAlert() {
        // Without the location permission the alert goes out without a place.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            loadUserName(null);
            return;
        }

        // Only a success listener is attached, so if the location task fails, no alert is sent. On
        // success the location can still be null, and insertPanic turns that into empty
        // coordinates.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        loadUserName(location);
                    }
                });
    }

    private void loadUserName(final Location location) {
        mRootDatabase.child("Users").child(mCurrentUserId).child("username")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // String.valueOf on a missing username yields the text "null", which then
                        // appears in the alert and in the notification message.
                        insertPanic(String.valueOf(dataSnapshot.getValue()), location);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    private void insertPanic(String userName, Location location) {
        // push gives a new unique key, so each tap stores a separate alert. The key is also saved
        // inside the record as id.
        String key = mRootDatabase.child("Panics").push().getKey();

        HashMap<String, Object> panicMap = new HashMap<>();
        panicMap.put("id", key);
        panicMap.put("idUser", mCurrentUserId);
        panicMap.put("userName", userName);
        // The timestamp is the device clock in milliseconds, stored as a number.
        panicMap.put("timestamp", new Date().getTime());
        panicMap.put("latitude", location != null ? String.valueOf(location.getLatitude()) : "");
        panicMap.put("longitude", location != null ? String.valueOf(location.getLongitude()) : "");

        mRootDatabase.child("Panics").child(key).setValue(panicMap);

        // The notification fields here are user "Pânico" and message "<name> pediu ajuda". Each
        // member's Notifications/Panic/<member>/<uid> entry is therefore replaced by the latest
        // alert from this user.
        GroupNotifications.send("Panic", mCurrentUserId, "Pânico", userName + " pediu ajuda", false);

        Toast.makeText(this, "Alerta enviado!", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
