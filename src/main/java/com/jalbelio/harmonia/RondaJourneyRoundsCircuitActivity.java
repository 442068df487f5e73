/*
 * Shows the inspection-point circuit for one round: the group and round times come from the launch
 * intent, and the group's active points are loaded from Firebase. Points already recorded for this
 * round in today's journey are marked done. Journey lookups are asynchronous and run one after
 * another. hasJourneysMade finds today's journey id when none was passed. loadJourneysMade fills
 * points_done. loadInspectionPoints then rebuilds the shared list, drops inactive points and sorts
 * by position, ascending or reversed. Back and the home arrow both reopen the rounds list with the
 * current state and close this task's activities.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Circuito para a realização via QR Code.
 */

public class RondaJourneyRoundsCircuitActivity extends AppCompatActivity {

    private RecyclerView mInspectionPointsList;

    private TextView groupNameText;
    private TextView roundNameText;
    private TextView startTimeText;
    private TextView endTimeText;

    /**
     * The adapter holds this same list instance. loadInspectionPoints mutates it in place and then
     * calls notifyDataSetChanged.
     */
    private final List<InspectionPoint> mInspectionPoints = new ArrayList<>();
    private RondaJourneyRoundsCircuitAdapter mAdapter;

    private DatabaseReference mRootDatabase;

    /** The one persistent listener on the group's points, removed in onDestroy. */
    private DatabaseReference mInspectionPointsDatabase;
    private ValueEventListener mInspectionPointsListener;

    private String groupID = "";
    private String groupName = "";

    private String rm_id = "";
    private String rm_name = "";

    private String rm_user_id = "";

    private String id = "";
    private String start = "";
    private String end = "";

    private String ip_qrcode = "";
    private String ip_position = "";
    private String ip_longitude = "";
    private String ip_latitude = "";

    /**
     * Set from the intent and replaced by hasJourneysMade when it finds today's journey.
     * loadInspectionPoints copies it onto each point.
     */
    private String journey_id = "";

    private boolean rm_reversed = false;

    private List<String> rm_inactives = new ArrayList<>();

    /**
     * Ids of points already recorded for this round. It is only ever appended to, never cleared,
     * so each loadJourneysMade call adds to what earlier calls found.
     */
    private List<String> points_done = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ronda_journey_rounds_circuit);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        groupNameText = findViewById(R.id.circuit_group_name_text);
        roundNameText = findViewById(R.id.circuit_round_name_text);
        startTimeText = findViewById(R.id.circuit_start_time_text);
        endTimeText = findViewById(R.id.circuit_end_time_text);

        groupID = getIntent().getStringExtra("GROUP_ID");
        groupName = getIntent().getStringExtra("NAME");

        groupNameText.setText(groupName);

        id = getIntent().getStringExtra("ROUND_ID");
        start = getIntent().getStringExtra("ROUND_START");
        end = getIntent().getStringExtra("ROUND_END");

        // The round's own times appear in this header. startTimeText below shows the time the
        // screen opened.
        roundNameText.setText("Ronda das "+start+" às "+end);

        rm_id = getIntent().getStringExtra("RM_ID");
        rm_name = getIntent().getStringExtra("RM_NAME");

        rm_user_id = getIntent().getStringExtra("RM_USER_ID");

        rm_reversed = getIntent().getBooleanExtra("RM_REVERSED",false);

        rm_inactives = getIntent().getStringArrayListExtra("RM_INACTIVES");

        ip_qrcode = getIntent().getStringExtra("IDENTIFIER_QRCODE");
        ip_position = getIntent().getStringExtra("POSITION");
        ip_longitude = getIntent().getStringExtra("LONGITUDE");
        ip_latitude = getIntent().getStringExtra("LATITUDE");

        journey_id = getIntent().getStringExtra("JOURNEY_ID");

        // Current time formatted as HH:mm in the default locale.
        String hour = getCurrentHour();
        startTimeText.setText(hour);

        RecyclerView mJourneyRoundList = findViewById(R.id.circuit_recycler);

        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);

        mAdapter = new RondaJourneyRoundsCircuitAdapter(mInspectionPoints);

        mJourneyRoundList.setHasFixedSize(true);

        mJourneyRoundList.setLayoutManager(mLinearLayout);

        mJourneyRoundList.setAdapter(mAdapter);

        // Points load once right away, without done marks. The journey lookups below load them
        // again after points_done is filled. Each call replaces the persistent listener of the
        // call before.
        loadInspectionPoints();

        // Only a null id triggers the search for a journey of today. An empty string still goes to
        // loadJourneysMade.
        if (journey_id != null) {
            loadJourneysMade(journey_id);
        } else {
            hasJourneysMade();
        }

    }

    // Verifica se há registo de uma jornada realizada hoje.
    private void hasJourneysMade() {

        // Reads all children under JourneysMade/groupID/rm_id once. rm_id must be non-null,
        // because child() rejects null paths.
        mRootDatabase.child("JourneysMade").child(groupID).child(rm_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // The stored "date" value must match this dd/MM/yyyy text exactly, for example
                    // "05/03/2024", for a journey to count as today's.
                    String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

                    for (final DataSnapshot dataSnapshot1: dataSnapshot.getChildren()) {

                        // "RoundsNotMade" is a sibling of the journeys under this node. Only a
                        // journey dated today is kept, so scans never go into an earlier day's one.
                        if (!dataSnapshot1.getKey().contentEquals("RoundsNotMade")
                                && today.contentEquals(String.valueOf(dataSnapshot1.child("date").getValue()))) {

                            // Also writes the field, so points loaded afterwards carry this
                            // journey id. Each child dated today triggers its own loadJourneysMade
                            // call.
                            journey_id = dataSnapshot1.getKey();

                            assert journey_id != null;

                            loadJourneysMade(journey_id);

                        }

                    }

                } else {

                    // With no journeys at all, points load again without done marks.
                    loadInspectionPoints();

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

        });

    }

    private void loadJourneysMade(final String journey_id) {

        // Taken when the lookup starts, so a callback arriving after midnight still compares
        // against the earlier day.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // A missing date or a date other than today ends the chain here. The list then
                    // keeps the unmarked points loaded in onCreate.
                    if (dataSnapshot.child("date").getValue() != null) {

                        String date_journey = dataSnapshot.child("date").getValue().toString();

                        if (date.contentEquals(date_journey)) {

                            // Point ids recorded under Rounds/<round id>/Points of this journey
                            // are the ones already inspected.
                            mRootDatabase.child("JourneysMade").child(groupID).child(rm_id).child(journey_id)
                                    .child("Rounds").child(id).child("Points").addListenerForSingleValueEvent(
                                    new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            if (dataSnapshot.exists()) {

                                                for (final DataSnapshot dataSnapshot2 : dataSnapshot.getChildren()) {

                                                    String point_id = dataSnapshot2.getKey();

                                                    points_done.add(point_id);

                                                }

                                                // Reloading after points_done is filled lets the
                                                // point listener mark them done. With no recorded
                                                // points it reloads anyway.
                                                loadInspectionPoints();

                                            } else {

                                                loadInspectionPoints();

                                            }

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    }
                            );

                        }

                    }

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

        });

    }

    private String getCurrentHour() {
        Calendar calendar = Calendar.getInstance();

        java.text.SimpleDateFormat simpleDateFormatArrivals = new java.text.SimpleDateFormat("HH:mm", Locale.getDefault());

        return simpleDateFormatArrivals.format(calendar.getTime());
    }

    private void loadInspectionPoints() {

        // Removing the previous listener first keeps a single listener writing into the shared
        // list. Two listeners would each clear it and refill it.
        if (mInspectionPointsListener != null) mInspectionPointsDatabase.removeEventListener(mInspectionPointsListener);
        mInspectionPointsDatabase = mRootDatabase.child("InspectionPoints").child(groupID);
        mInspectionPointsListener = mInspectionPointsDatabase.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Every update rebuilds the list from scratch, so points changed or deleted
                // remotely disappear from the screen as well.
                mInspectionPoints.clear();

                for (DataSnapshot snapshot: dataSnapshot.getChildren()) {

                    // Firebase maps each child to InspectionPoint. A child it cannot map throws
                    // instead of returning null.
                    final InspectionPoint inspectionPoint = snapshot.getValue(InspectionPoint.class);

                    // Mostra apenas pontos de inspeção ativos
                    if (inspectionPoint != null && inspectionPoint.getStatus()) {

                        inspectionPoint.setGroupName(groupName);

                        // The journey id is stored on each point, where the adapter prefers it
                        // over the intent's extra.
                        if (journey_id != null && !journey_id.isEmpty()) {
                            inspectionPoint.setJourneyId(journey_id);
                        }

                        // Linear scan: a point is done when its id equals any recorded id. getId
                        // must be non-null.
                        for (final String p: points_done) {

                            if (inspectionPoint.getId().contentEquals(p)) {
                                inspectionPoint.setDone(true);
                                break;
                            }

                        }

                        mInspectionPoints.add(inspectionPoint);

                        // A point whose id appears in rm_inactives is removed right after being
                        // added, so it never shows. The list still counts as the circuit size the
                        // adapter reports.
                        if (rm_inactives != null) {
                            for (String id: rm_inactives) {
                                if (inspectionPoint.getId().contentEquals(id)) mInspectionPoints.remove(inspectionPoint);
                            }
                        }

                    }

                }

                // Sorting happens before the notify, so the adapter only ever sees the ordered
                // list.
                if (!rm_reversed) {

                    sortInspectionPointsByPosition();

                } else {

                    sortReversedInspectionPointsByPosition();

                }

                // Without this call the RecyclerView would keep the previous rows.
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

        });

    }

    @Override
    protected void onDestroy() {
        // Stops the persistent listener so updates no longer reach this activity's adapter after
        // it is destroyed.
        if (mInspectionPointsListener != null) mInspectionPointsDatabase.removeEventListener(mInspectionPointsListener);
        super.onDestroy();
    }

    // Ordena a lista pela posição dos pontos de inspeção, usando o comparador
    private void sortInspectionPointsByPosition() {

        // On API levels below N no sort runs, and points stay in the order the snapshot gave them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Collections.sort(mInspectionPoints, new Comparator<InspectionPoint>() {
                public int compare(InspectionPoint p1, InspectionPoint p2) {
                    // Ordering comes from getPosition's own compareTo. A null position throws.
                    return p1.getPosition().compareTo(p2.getPosition());
                }
            });

    }

    private void sortReversedInspectionPointsByPosition() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Collections.sort(mInspectionPoints, new Comparator<InspectionPoint>() {
                public int compare(InspectionPoint p1, InspectionPoint p2) {
                    return p1.getPosition().compareTo(p2.getPosition());
                }
            }.reversed());

    }

    // Aciona o evento do botão de voltar à atividade anterior
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow takes the same path as the back key, so both rebuild the rounds list
        // intent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // Volta à listagem de rondas da jornada, passando os dados atuais.
    @Override
    public void onBackPressed() {

        // Only group, rm and journey state go back. The round-specific extras are dropped, because
        // the rounds list does not need them.
        Intent intent = new Intent(this, RondaJourneyRoundsActivity.class);

        intent.putExtra("GROUP_ID", groupID);
        intent.putExtra("NAME", groupName);
        intent.putExtra("RM_ID",rm_id);
        intent.putExtra("RM_NAME",rm_name);
        intent.putExtra("RM_USER_ID",rm_user_id);
        intent.putExtra("JOURNEY_ID",journey_id);
        intent.putExtra("RM_REVERSED",rm_reversed);
        intent.putStringArrayListExtra("RM_INACTIVES", (ArrayList<String>) rm_inactives);
        startActivity(intent);

        // Finishes this activity and the ones below it in the task with the same affinity, leaving
        // the newly started rounds screen as the fresh entry.
        finishAffinity();
    }

}
