/*
 * Shows the rounds of one matchday, marking each round that has a justification for today and,
 * when a journey for this matchday is dated today, applying that journey's recorded status and id
 * to its rounds. getRoundsJustified runs first with a persistent listener; each time it fires it
 * refreshes justified_list and calls hasJourneysMade, which either calls getRounds for a plain
 * load or runs a chain of nested reads that ends in reloadRounds. Both loaders rebuild roundList
 * in place and notify the adapter, which shares that list. showDialogJustification writes under
 * the same today node that getRoundsJustified listens to, so saving a justification reruns the
 * whole chain.
 */
package com.jalbelio.harmonia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RondaJourneyRoundsActivity extends AppCompatActivity {

    /**
     * Set from the Intent extras in onCreate; every database path in this class is built from
     * these two ids.
     */
    private String groupID = "";
    private String matchdayID = "";

    private DatabaseReference mRootDatabase;

    private RondaJourneyRoundsAdapter mAdapter;

    /**
     * Shared with the adapter by reference; the loaders clear and refill it rather than replacing
     * it.
     */
    private List<Round> roundList = new ArrayList<>();
    /**
     * Round ids found under today's RoundsNotMade node, filled before either loader marks rounds.
     */
    private List<String> justified_list = new ArrayList<>();

    TextView journeyNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ronda_journey_rounds);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        TextView groupNameText = findViewById(R.id.journey_round_group_name_text);
        journeyNameText = findViewById(R.id.journey_name_text);

        groupID = getIntent().getStringExtra("GROUP_ID");
        String groupName = getIntent().getStringExtra("NAME");
        matchdayID = getIntent().getStringExtra("RM_ID");

        groupNameText.setText(groupName);

        String matchdayName = getIntent().getStringExtra("RM_NAME");
        journeyNameText.setText(matchdayName);

        RecyclerView mJourneyRoundList = findViewById(R.id.journey_round_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);

        mAdapter = new RondaJourneyRoundsAdapter(roundList);

        mJourneyRoundList.setHasFixedSize(true);
        mJourneyRoundList.setLayoutManager(mLinearLayout);
        mJourneyRoundList.setAdapter(mAdapter);

        // Loading starts from the justifications, so justified_list is filled before any round is
        // marked.
        getRoundsJustified();
    }


    /**
     * One-shot read of the matchday's rounds; each round whose id exactly equals an entry in
     * justified_list is flagged as justified, with a linear scan per round.
     */
    private void getRounds() {

        mRootDatabase.child("RoundMatchdays").child(groupID).child(matchdayID).child("Rounds").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                roundList.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    Round round = snapshot.getValue(Round.class);

                    for (String id : justified_list) {

                        if (round.getId().contentEquals(id)) {

                            round.setJustified(true);
                            break;
                        }
                    }

                    roundList.add(round);
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same as getRounds, but first applies a status and journey id from round_list; for example,
     * with round_list [{r1: "ok"}] and rounds r1 and r2, r1 gets status "ok" and journey_id, while
     * r2 keeps its stored values.
     */
    private void reloadRounds(final List<Map<String, String>> round_list, final String journey_id) {

        mRootDatabase.child("RoundMatchdays").child(groupID).child(matchdayID).child("Rounds").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                roundList.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    Round round = snapshot.getValue(Round.class);

                    // stop at the first map holding this round
                    maps:
                    for (Map<String, String> roundMap : round_list) {

                        for (Map.Entry<String, String> entry : roundMap.entrySet()) {

                            assert round != null;
                            if (round.getId().contentEquals(entry.getKey())) {

                                round.setStatus(entry.getValue());
                                round.setJourney_id(journey_id);

                                // The labelled break leaves both loops, so the first map holding
                                // the id decides the status and later maps are ignored.
                                break maps;
                            }
                        }
                    }

                    // The justification flag is applied whether or not a status was set above.
                    for (String id : justified_list) {

                        if (round.getId().contentEquals(id)) {

                            round.setJustified(true);
                            break;
                        }
                    }

                    roundList.add(round);
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * The date key uses yyyy-MM-dd in the device's time zone, the same format
     * showDialogJustification writes with, so justifications saved today land under the node this
     * listener watches.
     */
    private void getRoundsJustified() {

        final String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        mRootDatabase.child("JourneysMade").child(groupID).child(matchdayID).child("RoundsNotMade").child(date).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Both branches go on to hasJourneysMade; only the existing branch refreshes
                // justified_list.
                if (dataSnapshot.exists()) {

                    justified_list.clear();

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                        String id = snapshot.getKey();

                        justified_list.add(id);
                    }

                    hasJourneysMade();
                } else {

                    hasJourneysMade();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void hasJourneysMade() {

        // This dd/MM/yyyy text is compared with each journey's stored date field, so that field
        // must use the same format to count as today.
        final String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        mRootDatabase.child("JourneysMade").child(groupID).child(matchdayID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // Each child is either the RoundsNotMade container or a journey id, and each
                    // child starts its own load; with several children the list is rebuilt several
                    // times, and whichever rebuild finishes last is what is shown.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                        if (snapshot.getKey().contentEquals("RoundsNotMade")) {

                            // if is case justify the rounds not made. recovery
                            getRounds();
                        } else {

                            final String journey_id = snapshot.getKey();

                            assert journey_id != null;
                            // Re-reads the journey node to get its date field.
                            mRootDatabase.child("JourneysMade").child(groupID).child(matchdayID).child(journey_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                    // A journey with no date field starts no load at all.
                                    if (dataSnapshot.exists() && dataSnapshot.child("date").getValue() != null) {

                                        if (date.contentEquals(Objects.requireNonNull(dataSnapshot.child("date").getValue()).toString())) {

                                            // if date are the same. recovery
                                            mRootDatabase.child("JourneysMade").child(groupID).child(matchdayID).child(journey_id).child("Rounds").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                    if (dataSnapshot.exists()) {

                                                        // One map is shared by all the per-round callbacks
                                                        // below: each callback puts its id and status into
                                                        // it and adds the same map to round_list again, then
                                                        // calls reloadRounds; for example, with three rounds
                                                        // reloadRounds runs three times, and the last run
                                                        // sees all three ids.
                                                        final List<Map<String, String>> round_list = new ArrayList<>();
                                                        Map<String, String> round_map = new HashMap<>();

                                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                                            String round_id = snapshot.getKey();

                                                            assert round_id != null;
                                                            // Reads each recorded round for its id and status
                                                            // fields.
                                                            mRootDatabase.child("JourneysMade").child(groupID).child(matchdayID).child(journey_id).child("Rounds").child(round_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                    if (dataSnapshot.exists()) {

                                                                        // requireNonNull throws if a recorded round lacks an
                                                                        // id or a status field.
                                                                        String mId = Objects.requireNonNull(dataSnapshot.child("id").getValue()).toString();
                                                                        String mStatus = Objects.requireNonNull(dataSnapshot.child("status").getValue()).toString();

                                                                        round_map.put(mId, mStatus);
                                                                        round_list.add(round_map);

                                                                        reloadRounds(round_list, journey_id);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });
                                        } else {

                                            // A journey from another day falls back to the plain
                                            // load.
                                            getRounds();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                    }
                } else {

                    // normal recovery
                    getRounds();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Opens a justification dialog; on insert with non-empty text it writes justification,
     * start_time and end_time under JourneysMade/group/matchday/RoundsNotMade/today/round. Text
     * that is empty after trimming does nothing, and the dialog stays open.
     */
    public void showDialogJustification(final String group_id, final String rm_id, final String round_id, final String start_time, final String end_time) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_ronda_journey_justification);

        ImageView closePopup = dialog.findViewById(R.id.ronda_journey_justification_popup_close_button);
        final EditText descriptionText = dialog.findViewById(R.id.ronda_journey_justification_description_text);
        Button insertButton = dialog.findViewById(R.id.ronda_journey_justification_insert_button);

        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own background be the only one
            // that shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String description = descriptionText.getText().toString().trim();

                if (!TextUtils.isEmpty(description)) {

                    String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                    DatabaseReference refJourneysMade = FirebaseDatabase.getInstance().getReference().child("JourneysMade");

                    Map<String, Object> updates = new HashMap<>();
                    updates.put("justification", description);
                    updates.put("start_time", start_time);
                    updates.put("end_time", end_time);

                    // updateChildren sets only these three fields, leaving any other children of
                    // the round node in place.
                    refJourneysMade.child(group_id).child(rm_id).child("RoundsNotMade").child(date).child(round_id).updateChildren(updates).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            if (task.isSuccessful()) {

                                Toast.makeText(getApplicationContext(), "Ok. Atualizado!", Toast.LENGTH_SHORT).show();
                            } else {

                                Toast.makeText(getApplicationContext(), "falha ao tentar atualizar no banco de dados", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // The dialog is cleared and closed without waiting for the write; the toast
                    // appears when the write completes.
                    descriptionText.setText("");

                    dialog.dismiss();
                }
            }
        });

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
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

    @Override
    public void onBackPressed() {
        // Starts RondaJourneyActivity as the only remaining activity, so it reloads its groups and
        // matchdays from the start.
        Intent intent = new Intent(RondaJourneyRoundsActivity.this, RondaJourneyActivity.class);
        startActivity(intent);
        finishAffinity();
    }
}
