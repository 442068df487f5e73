/*
 * Records a guard's progress through a patrol round by scanning the QR code at each checkpoint and
 * writing the visit to the Firebase Realtime Database. Intent extras select the group, route,
 * round, journey and the one point expected here. A scan whose text matches that point's code
 * picks a branch: start a new journey, add a round to an existing journey, or append the point to
 * an existing round and mark the round "Concluída" once the point count reaches the route total.
 * Location arrives from the last known fix and from periodic updates, and is stored as strings on
 * each point record. Every write path ends by reopening the circuit screen with the journey id.
 */
package com.jalbelio.harmonia;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.SimpleDateFormat;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RondaJourneyRoundsCircuitScannerActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Request code passed to requestPermissions when location access is missing at connect time.
     */
    public static final int RequestPermissionCode = 1;

    private DatabaseReference mRootDatabase;
    private GoogleApiClient googleApiClient;
    private CodeScanner mCodeScanner;

    /**
     * Identifiers and labels of the group, route (rm_*), round and checkpoint (pt_*) are all
     * copied from intent extras in onCreate and are used as path segments under JourneysMade.
     */
    private String groupID = "";
    private String groupName = "";
    private String rm_id = "";
    private String rm_name = "";
    private String rm_user_id = "";
    private String roundID = "";
    private String start = "";
    private String end = "";
    private String pt_id = "";
    private String pt_description = "";
    private String pt_qrcode = "";
    private String pt_position = "";
    private String pt_longitude = "";
    private String pt_latitude = "";
    private String journey_id = "";
    /**
     * Time of day when this screen opened, as "HH:mm". It is stored as the point's visit time and,
     * on completion, as the round's performedEndTime.
     */
    private String startTime;
    private boolean rm_reversed = false;
    /**
     * Route point count from the intent. checkIsLastPoint and updateRoundMade each lower it by one
     * before comparing it with the number of points already stored.
     */
    private int total_points = 1;
    private List<String> rm_inactives = new ArrayList<>();

    /**
     * Device position as strings, empty until onConnected or updateTextView sets them. They are
     * copied into each point record at scan time.
     */
    private String mLongitude = "";
    private String mLatitude = "";
    private String mUserName = "";

    /**
     * Static handle set in onCreate, so code outside this activity can reach the live screen
     * through getInstance.
     */
    static RondaJourneyRoundsCircuitScannerActivity instance;
    private FusedLocationProviderClient fusedLocationProviderClient;
    LocationRequest locationRequest;

    public static RondaJourneyRoundsCircuitScannerActivity getInstance(){
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ronda_journey_rounds_circuit_scanner);

        // Set before anything else, so an early location broadcast can already find this screen
        // through getInstance.
        instance = this;

        // request permission
        Dexter.withActivity(this)
                .withPermissions(Arrays.asList(
                        Manifest.permission.ACCESS_FINE_LOCATION
                )).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                // Runs once the permission dialog is done, whether or not access was granted.
                // updateLocation checks the grant itself.
                updateLocation();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                permissionToken.continuePermissionRequest();
            }
        }).check();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        // Missing extras leave these fields null rather than the empty defaults. A null groupID,
        // rm_id or roundID would then be used as a database path segment.
        groupID = getIntent().getStringExtra("GROUP_ID");
        groupName = getIntent().getStringExtra("NAME");
        roundID = getIntent().getStringExtra("ROUND_ID");
        start = getIntent().getStringExtra("ROUND_START");
        end = getIntent().getStringExtra("ROUND_END");
        rm_id = getIntent().getStringExtra("RM_ID");
        rm_name = getIntent().getStringExtra("RM_NAME");
        rm_user_id = getIntent().getStringExtra("RM_USER_ID");
        pt_id = getIntent().getStringExtra("POINT_ID");
        pt_description = getIntent().getStringExtra("POINT_DESCRIPTION");
        pt_qrcode = getIntent().getStringExtra("POINT_QRCODE");
        pt_position = getIntent().getStringExtra("POINT_POSITION");
        pt_longitude = getIntent().getStringExtra("POINT_LONGITUDE");
        pt_latitude = getIntent().getStringExtra("POINT_LATITUDE");
        journey_id = getIntent().getStringExtra("JOURNEY_ID");
        rm_reversed = getIntent().getBooleanExtra("RM_REVERSED",false);
        total_points = getIntent().getIntExtra("RM_TOTAL_POINTS",1);
        rm_inactives = getIntent().getStringArrayListExtra("RM_INACTIVES");

        // ICU SimpleDateFormat in the device's default time zone, so 14:07 local time gives
        // "14:07".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        startTime = sdf.format(new Date());

        setUserName();

        CodeScannerView scannerView = (CodeScannerView) findViewById(R.id.scannerView);
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {

                // The decode callback is handed to the UI thread, so the fields, the database
                // calls and the Toasts are all used from the main thread.
                RondaJourneyRoundsCircuitScannerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A journey is started here only at position "00", or on a reversed route
                        // through checkIsLastPoint. Any other point scanned before a journey
                        // exists is silently ignored, with no write and no Toast.
                        if (result.getText().contentEquals(pt_qrcode)){
                            // scanned code matches this point

                            if (journey_id == null || journey_id.isEmpty()){
                                // is the first point
                                if (pt_position.contentEquals("00")){
                                    // if position is 0, create trajectory
                                    insertJourneysMade();
                                } else {
                                    // if round is reverse, start in the end of circuit
                                    if (rm_reversed) checkIsLastPoint();
                                }
                            } else {
                                // check if round exist
                                checkRoundMade();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "QR incorreto!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }
        });

        // Tapping the scanner view restarts the camera preview after it has stopped.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCodeScanner.startPreview();
            }
        });

    }

    /**
     * Starts a reversed route from its far end. With no journey yet, it creates one straight away.
     * With a journey, it reads the round's Points once and creates a new journey only when their
     * count equals the lowered total. For example, a route total of 5 is lowered to 4, and the
     * journey is created only if exactly 4 points are stored.
     */
    private void checkIsLastPoint(){

        // Each call lowers total_points by one. Without a journey the round starts here; with one, a
        // journey is created only when the stored point count equals the lowered value.
        total_points--;

        JourneysMadeRoundPoint jmrp = new JourneysMadeRoundPoint(pt_id,pt_position,pt_description,pt_longitude,
                pt_latitude,startTime,mLatitude,mLongitude);

        if (journey_id != null && !journey_id.isEmpty()){
            mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).child("Rounds")
                    .child(roundID).child("Points").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // update if current contains all points
                    int qtd_points = 0;
                    if (dataSnapshot.exists()){
                        for (DataSnapshot s : dataSnapshot.getChildren()) qtd_points++;
                    }

                    // insertJourneysMade pushes a fresh journey key, so this starts a separate
                    // journey rather than extending the current one.
                    if (total_points==qtd_points) insertJourneysMade();

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {
            insertJourneysMade();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every resume because onPause releases the camera. The preview starts again only
        // through the grant callback.
        requestForCamera();
    }

    private void requestForCamera(){
        Dexter.withActivity(this).withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                mCodeScanner.startPreview();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Toast.makeText(getApplicationContext(), "Permissão para Camera", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    @Override
    protected void onPause() {
        // Frees the camera while the screen is hidden. onResume reacquires it.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here triggers onConnected, which seeds the position from the last known fix.
        // onStop disconnects only when connected.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        if (googleApiClient.isConnected()) googleApiClient.disconnect();
        super.onStop();
    }
    
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Without fine location, asks for it and returns, so the position stays as it was until
        // updates arrive.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
            return;
        } else {
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {

                    // getLastLocation yields null when the device has no cached fix. The old
                    // position strings are then kept and only a Toast is shown.
                    if (location!=null){

                        mLatitude = String.valueOf(location.getLatitude());
                        mLongitude = String.valueOf(location.getLongitude());

                    } else {
                        Toast.makeText(getApplicationContext(), "sem suporte a localização", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    /**
     * Returns the planned round length as "HH:mm", taken from the round's start and end strings.
     * For example, start "08:00" and end "10:05" give 125 minutes, so hour is 2 and leftover is
     * 125 − 120 = 5, giving "02:05". Equal times give "00:00". LocalTime.parse throws on null or a
     * badly formed string, such as "8:00".
     */
    private String getExpectedTime(){
        LocalTime starting = LocalTime.parse(start);
        LocalTime ending = LocalTime.parse(end);

        Duration diff = Duration.between(starting, ending);
        // A round that ends before it starts crosses midnight: 22:00 to 00:30 is 2 h 30 min.
        if (diff.isNegative()) diff = diff.plusDays(1);

        long min = diff.toMinutes();
        long hour = diff.toHours();

        // Minutes past the whole hours. toMinutes counts the full duration, so the hours are
        // removed.
        long leftover = min - hour*60;

        String hourS;
        String minS;

        if (hour < 10) hourS = "0" + hour;
        else hourS = String.valueOf(hour);

        if (leftover < 10) minS = "0" + leftover;
        else minS = String.valueOf(leftover);

        return hourS + ":" + minS;
    }

    /**
     * Used once a journey exists. It reads the round node once: if the round is already stored,
     * the point is appended through updateRoundMade. If not, the round is created under the
     * current journey with this point as its first entry.
     */
    private void checkRoundMade(){

        mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).child("Rounds")
                .child(roundID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()){

                    // A scan at position "00" on an existing round (the last point of a reversed
                    // round) is appended like any other point, keeping the Points already stored.
                    if (pt_position.contentEquals("00")){
                        // Append to the round
                        updateRoundMade();
                    } else {
                        updateRoundMade();
                    }

                } else {
                    insertNewRoundMade();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Resets the clock fields to midnight in the device's time zone (milliseconds are left as they
     * were). It then keeps only the first eight digits of the epoch milliseconds and appends five
     * zeros. With a 13-digit value such as 1234567891234, this gives "1234567800000", which is the
     * value rounded down to a multiple of 100000 ms.
     */
    private String getCurrentTimestamp(long milliseconds) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return String.valueOf(calendar.getTime().getTime()).substring(0,8).concat("00000");
    }

    /**
     * Creates a journey with this round and this point, then navigates back. push().getKey()
     * generates the new journey id locally, and journey_id keeps it so onBackPressed can pass it
     * on. mUserName is still empty if the Users lookup has not answered yet.
     */
    private void insertJourneysMade(){

        journey_id = mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).push().getKey();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String data = sdf.format(new Date());
        String timestamp = getCurrentTimestamp(new Date().getTime());

        String expectedCompleteTime = getExpectedTime();

        JourneysMade jm = new JourneysMade(journey_id,groupID,groupName,rm_id,rm_name,data,mUserName,timestamp);
        JourneysMadeRound jmr = new JourneysMadeRound(roundID,start,end,startTime,"",expectedCompleteTime,"","","Iniciada");
        JourneysMadeRoundPoint jmrp = new JourneysMadeRoundPoint(pt_id,pt_position,pt_description,pt_longitude,
                pt_latitude,startTime,mLatitude,mLongitude);

        // add new trajectory
        if (journey_id != null){

            // create new round and add iniciada
            mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).setValue(jm);
            // The journey object is written before its children because setValue replaces a node's
            // whole content. Writing it after the round would wipe out Rounds.
            mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).child("Rounds").child(roundID).setValue(jmr);
            mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).child("Rounds").child(roundID).child("Points").child(pt_id).setValue(jmrp);

            // The writes are not awaited. The Firebase client queues them and sends them after the
            // screen closes.
            onBackPressed();
        }

    }

    /**
     * Appends this point to an existing round and decides completion. total_points is lowered
     * first, and the count read here does not yet include this scan's write. So with a route of 4,
     * the lowered value is 3 and the round completes when 3 other points are already stored. The
     * status node is written on every call, so an earlier "Concluída" can go back to "Iniciada" if
     * the count no longer matches.
     */
    private void updateRoundMade(){

        total_points--;

        JourneysMadeRoundPoint jmrp = new JourneysMadeRoundPoint(pt_id,pt_position,pt_description,pt_longitude,
                pt_latitude,startTime,mLatitude,mLongitude);

        if (journey_id != null && !journey_id.isEmpty()){

            mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).child("Rounds")
                    .child(roundID).child("Points").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // update if current contains all points
                    int qtd_points = 0;
                    // Counting children of the Points node. An absent node counts as zero.
                    if (dataSnapshot.exists()){
                        for (DataSnapshot s : dataSnapshot.getChildren()) qtd_points++;
                    }

                    String status = "Iniciada";
                    if (total_points == qtd_points){
                        status = "Concluída";
                    }

                    mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).child("Rounds")
                            .child(roundID).child("status").setValue(status);

                    // Points are keyed by pt_id, so scanning the same checkpoint again overwrites
                    // its record instead of adding one.
                    mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).child("Rounds")
                            .child(roundID).child("Points").child(pt_id).setValue(jmrp);

                    if (status.contentEquals("Concluída")){
                        mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).child("Rounds")
                                .child(roundID).child("performedEndTime").setValue(startTime);
                        Toast.makeText(getApplicationContext(), "Fim do trajeto", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Called right after the listener is attached, so navigation does not wait for the
            // read. The status and point writes run whenever the callback arrives.
            onBackPressed();
        }

    }

    /**
     * Adds a round that is not yet stored to the current journey, with status "Iniciada" and this
     * point as its first entry. Only the round node is written, so the journey's other fields and
     * rounds stay untouched.
     */
    private void insertNewRoundMade(){

        // update current round for the first position

        String expectedCompleteTime = getExpectedTime();

        JourneysMadeRound jmr = new JourneysMadeRound(roundID,start,end,startTime,"",expectedCompleteTime,"","","Iniciada");
        JourneysMadeRoundPoint jmrp = new JourneysMadeRoundPoint(pt_id,pt_position,pt_description,pt_longitude,
                pt_latitude,startTime,mLatitude,mLongitude);

        if (journey_id != null){

            mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).child("Rounds").child(roundID).setValue(jmr);
            mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id).child("Rounds").child(roundID).child("Points").child(pt_id).setValue(jmrp);

            onBackPressed();
        }

    }

    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]
                {
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, RequestPermissionCode);

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("Scanner", "Connection failed: " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("Panic", "Connection suspendedd");
    }

    /**
     * Reads the route owner's user record once. mUserName stays empty if the record is absent or
     * the read fails.
     */
    private void setUserName(){
        mRootDatabase.child("Users").child(rm_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user != null) mUserName = user.getUsername();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back, the home button and every completed write all lead here. It opens the circuit screen
     * with the group, route, round and current journey id, then finishAffinity closes this
     * activity and the ones below it in the task. The point fields and total_points are not passed
     * on.
     */
    @Override
    public void onBackPressed() {

        Intent activity2Intent = new Intent(this, RondaJourneyRoundsCircuitActivity.class);

        activity2Intent.putExtra("GROUP_ID", groupID);
        activity2Intent.putExtra("NAME", groupName);
        activity2Intent.putExtra("RM_ID", rm_id);
        activity2Intent.putExtra("RM_NAME", rm_name);
        activity2Intent.putExtra("RM_USER_ID", rm_user_id);
        activity2Intent.putExtra("RM_REVERSED", rm_reversed);
        activity2Intent.putExtra("ROUND_ID",roundID);
        activity2Intent.putExtra("ROUND_START",start);
        activity2Intent.putExtra("ROUND_END",end);
        activity2Intent.putExtra("JOURNEY_ID",journey_id);
        // getStringArrayListExtra returns an ArrayList, so the cast holds. A null list is passed
        // on as null.
        activity2Intent.putStringArrayListExtra("RM_INACTIVES", (ArrayList<String>) rm_inactives);

        startActivity(activity2Intent);

        finishAffinity();
    }

    /**
     * Starts repeating location updates delivered as a broadcast to MyLocationService, rather than
     * to a callback in this activity. It returns without requesting them when neither fine nor
     * coarse location is granted.
     */
    private void updateLocation() {

        buildLocationRequest();

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationProviderClient.requestLocationUpdates(locationRequest,getPendingIntent());

    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, MyLocationService.class);
        intent.setAction("com.jalbelio.harmonia.UPDATE_LOCATION");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time, so a
        // later request replaces the earlier one instead of adding a second delivery target.
        return PendingIntent.getBroadcast(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Asks for high-accuracy fixes about every 5 s, at most every 3 s. A fix is delivered only
     * after the device has moved at least 10 m.
     */
    private void buildLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setSmallestDisplacement(10f);
    }

    /**
     * Entry point for position updates from outside the activity. It posts the values to the UI
     * thread, so they change on the same thread that reads them when a scan is handled.
     */
    public void updateTextView(final String latitude, final String longitude) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mLatitude = latitude;
                mLongitude = longitude;

            }
        });
    }
}
