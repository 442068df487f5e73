/*
 * Edits one "round matchday" record stored in the Firebase Realtime Database at
 * RoundMatchdays/<groupID>/<rm_id>. The record holds a name, seven day flags, start and end times,
 * an assigned user, a status flag, a reversed flag and a child list of rounds. onCreate fills the
 * form from intent extras when RM_ID is present and wires the buttons. Save inserts while rm_id is
 * empty and updates afterwards. A persistent value listener keeps the rounds list in step with the
 * database, sorted by start time. Moving to the inspection-point or user screens copies the whole
 * in-memory state into extras through the overridden setIntent and then finishes this task, so the
 * form state survives only through that extras round trip.
 */
package com.jalbelio.harmonia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.santalu.maskedittext.MaskEditText;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RondaNewRoundMatchdaysActivity extends AppCompatActivity {

    /**
     * Every database path in this class is built from this root reference.
     */
    private DatabaseReference mRootDatabase;

    //variables from previous form
    private String groupID = "";
    /**
     * The group key sits directly under RoundMatchdays and is part of every read and write path,
     * so it must be set before any database call.
     */
    private String groupName = "";
    private String groupImage = "";

    //variables of the in memory round matchday
    private String rm_id = "";
    /**
     * These fields mirror the stored record. rm_id stays empty until the record is first saved,
     * and the rest of the class checks it to choose between insert and update.
     */
    private String rm_name = "";
    /**
     * Each of the seven day flags maps to a database key d0 to d6 and to the button of the same
     * number. A true flag shows that button with the green background.
     */
    private boolean rm_isD0 = false;
    private boolean rm_isD1 = false;
    private boolean rm_isD2 = false;
    private boolean rm_isD3 = false;
    private boolean rm_isD4 = false;
    private boolean rm_isD5 = false;
    private boolean rm_isD6 = false;
    private String rm_start_time = "";
    private String rm_end_time = "";
    private String rm_idUser = "";
    /**
     * Status is written only by insertRoundMatchday (as true) and by changeStatus. The update map
     * leaves it out, so saving never changes it.
     */
    private boolean rm_status = false;
    /**
     * No control on this screen changes the reversed flag. It is only read from extras, written on
     * save and passed on in setIntent.
     */
    private boolean rm_reversed = false;

    //variables to control form
    TextView mName;
    Button statusButton;
    CircleImageView userImageButton;
    Button d0Button;
    Button d1Button;
    Button d2Button;
    Button d3Button;
    Button d4Button;
    Button d5Button;
    Button d6Button;
    MaskEditText mStartTime;
    MaskEditText mEndTime;
    /**
     * Only carried through extras here. setIntent casts it to ArrayList, so it must keep that
     * runtime type.
     */
    private List<String> rm_inactives = new ArrayList<>();

    //variables to RoundView
    private RondaNewRoundMatchdaysRoundsAdapter mAdapter;
    /**
     * The adapter holds this same list instance, and the rounds listener clears and refills it in
     * place. Assigning a new list would leave the adapter showing stale data.
     */
    private List<Round> roundList = new ArrayList<>();
    private DatabaseReference mRoundsDatabase;
    /**
     * Kept together with mRoundsDatabase so the exact registration can be removed when the path
     * changes and in onDestroy.
     */
    private ValueEventListener mRoundsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ronda_new_round_matchday);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        //connecting in root database firebase
        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        //getting variables from previous form
        groupID = getIntent().getStringExtra("GROUP_ID");
        // Group values from the previous screen are shown in the header and are always passed back
        // on navigation.
        groupName = getIntent().getStringExtra("NAME");
        groupImage = getIntent().getStringExtra("IMAGE");

        //setting views
        TextView mGroupName = findViewById(R.id.ronda_new_round_matchday_group_name);
        mGroupName.setText(groupName);

        mName = findViewById(R.id.ronda_new_round_matchday_name_text);

        d0Button = findViewById(R.id.d0_button);
        d1Button = findViewById(R.id.d1_button);
        d2Button = findViewById(R.id.d2_button);
        d3Button = findViewById(R.id.d3_button);
        d4Button = findViewById(R.id.d4_button);
        d5Button = findViewById(R.id.d5_button);
        d6Button = findViewById(R.id.d6_button);

        mStartTime = findViewById(R.id.ronda_new_round_matchday_hour_start_text);
        mEndTime = findViewById(R.id.ronda_new_round_matchday_hour_end_text);

        Button inspectionPoint = findViewById(R.id.ronda_new_round_matchday_points_button);
        Button newRound = findViewById(R.id.ronda_new_round_matchday_new_round_button);
        Button save = findViewById(R.id.ronda_new_round_matchday_save_button);
        statusButton = findViewById(R.id.ronda_new_round_matchday_active_button);
        userImageButton = findViewById(R.id.ronda_new_round_matchday_user_image_button);

        //if exists for visualization or update
        if(getIntent().hasExtra("RM_ID")) {

            //getting variables from previous form
            rm_id = getIntent().getStringExtra("RM_ID");
            // RM_ID being present marks an existing record, or a return from a child screen, since
            // setIntent always writes RM_ID. Boolean extras that are absent default to false.
            rm_name = getIntent().getStringExtra("RM_NAME");
            rm_isD0 = getIntent().getBooleanExtra("RM_ISD0", false);
            rm_isD1  = getIntent().getBooleanExtra("RM_ISD1", false);
            rm_isD2 = getIntent().getBooleanExtra("RM_ISD2", false);
            rm_isD3  = getIntent().getBooleanExtra("RM_ISD3", false);
            rm_isD4 = getIntent().getBooleanExtra("RM_ISD4", false);
            rm_isD5  = getIntent().getBooleanExtra("RM_ISD5", false);
            rm_isD6 = getIntent().getBooleanExtra("RM_ISD6", false);
            rm_start_time = getIntent().getStringExtra("RM_START_TIME");
            rm_end_time = getIntent().getStringExtra("RM_END_TIME");
            rm_status = getIntent().getBooleanExtra("RM_STATUS", false);
            rm_idUser = getIntent().getStringExtra("RM_IDUSER");
            rm_reversed = getIntent().getBooleanExtra("RM_REVERSED", false);
            rm_inactives = getIntent().getStringArrayListExtra("RM_INACTIVES");

            mName.setText(rm_name);
            mStartTime.setText(rm_start_time);
            mEndTime.setText(rm_end_time);
            // Same green/transparent mapping the click handlers use, so the restored form matches
            // what the user last toggled.
            d0Button.setBackgroundResource(rm_isD0 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            d1Button.setBackgroundResource(rm_isD1 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            d2Button.setBackgroundResource(rm_isD2 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            d3Button.setBackgroundResource(rm_isD3 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            d4Button.setBackgroundResource(rm_isD4 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            d5Button.setBackgroundResource(rm_isD5 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            d6Button.setBackgroundResource(rm_isD6 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
        }

        RecyclerView mRoundList = findViewById(R.id.report_ronda_list_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mAdapter = new RondaNewRoundMatchdaysRoundsAdapter(roundList);

        mRoundList.setHasFixedSize(true);
        mRoundList.setLayoutManager(mLinearLayout);
        mRoundList.setAdapter(mAdapter);

        // Attaches the rounds listener for the current rm_id. insertRoundMatchday calls this again
        // once a real key exists.
        loadRounds();

        // An empty rm_id means there is no stored record yet, so the status toggle stays hidden.
        // For an existing inactive record the status button shows the inactive label instead of
        // the default.
        if(!rm_id.isEmpty()) {
            save.setText(getString(R.string.action_update));
            if (!rm_status) {statusButton.setText(getString(R.string.status_inactive));}
        }
        else {
            statusButton.setVisibility(View.INVISIBLE);
        }

        // The assigned user's picture replaces the default icon on the user button.
        if(!rm_idUser.isEmpty()) {loadUserImage(rm_idUser);}

        // Each day button only flips its flag and recolors itself. Nothing reaches the database
        // until save.
        d0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rm_isD0 = !rm_isD0;
                v.setBackgroundResource(rm_isD0 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            }
        });

        d1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rm_isD1 = !rm_isD1;
                v.setBackgroundResource(rm_isD1 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            }
        });

        d2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rm_isD2 = !rm_isD2;
                v.setBackgroundResource(rm_isD2 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            }
        });

        d3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rm_isD3 = !rm_isD3;
                v.setBackgroundResource(rm_isD3 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            }
        });

        d4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rm_isD4 = !rm_isD4;
                v.setBackgroundResource(rm_isD4 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            }
        });

        d5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rm_isD5 = !rm_isD5;
                v.setBackgroundResource(rm_isD5 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            }
        });

        d6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rm_isD6 = !rm_isD6;
                v.setBackgroundResource(rm_isD6 ? R.drawable.rounded_button_green : R.drawable.rounded_button_transparent);
            }
        });

        inspectionPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showInspectionPointsList(); }
        });

        newRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { buildDialogBoxInsertNewRound(); }
        });

        // After the first insert rm_id holds the pushed key, so later presses of this same button
        // run an update instead.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rm_id.isEmpty()) { insertRoundMatchday(); }
                else { updateRoundMatchday(); }
            }
        });

        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { changeStatus(); }
        });

        userImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showUserList(); }
        });
    }

    /**
     * push() creates a fresh child key on the client without writing anything. setValue then
     * writes the whole RoundMatchday object at that key and reports the outcome in a toast.
     */
    private void insertRoundMatchday() {
        //getting and setting the id field in local
        rm_id = mRootDatabase.child("RoundMatchdays").child(groupID).push().getKey();

        //set to local memory field by field
        setValueFields();

        // A new matchday is always stored as active, and rm_status follows it.
        rm_status = true;
        RoundMatchday rm = new RoundMatchday(rm_id, rm_name, groupID, rm_start_time, rm_end_time,
                rm_idUser, true, rm_isD0, rm_isD1, rm_isD2, rm_isD3, rm_isD4, rm_isD5, rm_isD6,
                rm_reversed);

        if (rm_id != null)
        {
            // Moves the rounds listener to the new record's Rounds path, so rounds added from the
            // dialog show up.
            loadRounds();
            mRootDatabase.child("RoundMatchdays").child(groupID).child(rm_id).setValue(rm)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful())
                                Toast.makeText(getApplicationContext(), "Ok. Cadastrado!", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getApplicationContext(), "falha ao "
                                        + "tentar incluir no banco de dados", Toast.LENGTH_SHORT).show();
                        }
                    });
        }


    }

    /**
     * updateChildren writes only the keys in the map and leaves status and the Rounds subtree as
     * they are. Sending the whole object with setValue instead would wipe the stored rounds.
     */
    private void updateRoundMatchday() {
        //set to local memory field by field
        setValueFields();

        //map to send changes to database, if the field does not exist it will be created
        Map<String, Object> updates = new HashMap<>();

        updates.put("name", rm_name);
        updates.put("d0", rm_isD0);
        updates.put("d1", rm_isD1);
        updates.put("d2", rm_isD2);
        updates.put("d3", rm_isD3);
        updates.put("d4", rm_isD4);
        updates.put("d5", rm_isD5);
        updates.put("d6", rm_isD6);
        updates.put("start_time", rm_start_time);
        updates.put("end_time", rm_end_time);

        // Day flags are already current because the click handlers set them; only the text fields
        // need setValueFields.
        updates.put("idUser", rm_idUser);
        updates.put("reversed", rm_reversed);

        if (rm_id != null)
        {
            mRootDatabase.child("RoundMatchdays").child(groupID).child(rm_id).updateChildren(updates)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful())
                                Toast.makeText(getApplicationContext(), "Ok. Atualizado!", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getApplicationContext(), "falha ao "
                                        + "tentar atualizar no banco de dados", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Flips the local flag and writes only the status child. The snackbar appears right away
     * without waiting for the write. The label then shows status_inactive when the record is
     * inactive and action_deactive when it is active.
     */
    private void changeStatus() {

        rm_status = !rm_status;
        mRootDatabase.child("RoundMatchdays").child(groupID).child(rm_id).child("status").setValue(rm_status);
        Snackbar.make(findViewById(R.id.ronda_new_round_matchdays_layout), "Pronto!", Snackbar.LENGTH_LONG).show();

        if(!rm_status) {statusButton.setText(getString(R.string.status_inactive));}
        else {statusButton.setText(getString(R.string.action_deactive));}

    }

    /**
     * Copies the text inputs into the fields. It runs before every write and before setIntent, so
     * saves and extras include edits the user has not yet saved.
     */
    private void setValueFields() {
        rm_name = mName.getText().toString();
        rm_start_time = Objects.requireNonNull(mStartTime.getText()).toString();
        rm_end_time = Objects.requireNonNull(mEndTime.getText()).toString();
    }

    /**
     * Reads Users/<id> once. A non-empty image URL is loaded by Picasso into the round user
     * button, resized to 120x120 and center-cropped, with the default user drawable shown while
     * loading and on error.
     */
    private void loadUserImage(String id) {
        mRootDatabase.child("Users").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String image = Objects.requireNonNull(dataSnapshot.child("image").getValue()).toString();

                if(!image.isEmpty()) {
                    Picasso.get()
                            .load(image)
                            .resize(120, 120)
                            .centerCrop()
                            .placeholder(R.drawable.user_120px)
                            .error(R.drawable.user_120px)
                            .into(userImageButton, new Callback() {
                                @Override public void onSuccess() {}
                                @Override public void onError(Exception e) {}
                            });
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Opens the new-round popup. Its save requires an existing rm_id, because rounds are stored
     * under the matchday's key; otherwise it shows a snackbar asking to add the matchday first.
     */
    public void buildDialogBoxInsertNewRound() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.fragment_round_matchday_new_round);

        ImageView closePopup = dialog.findViewById(R.id.new_round_popup_close_button);
        Button saveButton = dialog.findViewById(R.id.new_round_save_button);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { dialog.dismiss(); }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!rm_id.isEmpty()) {
                    insertRound(dialog);
                }
                else {
                    Snackbar.make(findViewById(R.id.ronda_new_round_matchdays_layout), "Inclua primeiro a jornada!", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * If either time field is empty nothing is written and the dialog stays open. Otherwise a
     * pushed key under Rounds receives id, start_time and end_time. The list is not updated here;
     * the listener from loadRounds sees the write and rebuilds it.
     */
    private void insertRound(Dialog dialog) {
        EditText startTimeText = dialog.findViewById(R.id.new_round_start_time_text);
        EditText endTimeText = dialog.findViewById(R.id.new_round_end_time_text);

        String mStartTime = startTimeText.getText().toString();
        String mEndTime = endTimeText.getText().toString();

        if (!TextUtils.isEmpty(mStartTime) && !TextUtils.isEmpty(mEndTime)) {

            String id = mRootDatabase.child("RoundMatchdays").child(groupID).child(rm_id)
                    .child("Rounds").push().getKey();

            HashMap<String, Object> roundMap = new HashMap<>();
            roundMap.put("id", id);
            roundMap.put("start_time", mStartTime);
            roundMap.put("end_time", mEndTime);

            // The pushed key is used as a path segment just below, so it must not be null.
            if (id == null) {
                throw new AssertionError();
            }
            mRootDatabase.child("RoundMatchdays").child(groupID).child(rm_id)
                    .child("Rounds").child(id).updateChildren(roundMap);

            dialog.dismiss();
        }

    }

    /**
     * The value listener receives the full Rounds subtree on every change, not just what changed.
     */
    private void loadRounds() {

        // The listener stays attached, so rounds written by insertRound show up here without a
        // manual reload. A new matchday's save calls this again with its id, so the listener on
        // the old path is removed first.
        if (mRoundsListener != null) {
            mRoundsDatabase.removeEventListener(mRoundsListener);
        }
        mRoundsDatabase = mRootDatabase.child("RoundMatchdays").child(groupID).child(rm_id).child("Rounds");
        mRoundsListener = mRoundsDatabase
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Each snapshot is the complete set, so clearing first prevents duplicates
                        // on repeated callbacks.
                        roundList.clear();

                        for (DataSnapshot v : dataSnapshot.getChildren()) {
                            // Each child is mapped onto Round; children that yield null are
                            // skipped.
                            Round r = v.getValue(Round.class);

                            if (r != null) {
                                roundList.add(r);
                            }
                        }

                        sortRoundsByTime();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

    }

    /**
     * Times are compared as strings, so the order is lexicographic. "08:30" sorts before "14:00",
     * but "9:00" sorts after "14:00" because '9' is greater than '1'. Chronological order holds
     * only for zero-padded times of equal width.
     */
    private void sortRoundsByTime(){

        Collections.sort(roundList, new Comparator<Round>() {
            @Override
            public int compare(Round round1, Round round2) {

                return round1.getStart_time().compareTo(round2.getStart_time());
            }
        });

    }

    /**
     * setIntent loads all form state into the new intent. finishAffinity then finishes this
     * activity and those below it in the task, so the next screen must hand the extras back to
     * restore the form.
     */
    private void showInspectionPointsList() {
        Intent p = new Intent(this, RondaNewRoundMatchdaysInspectionPointsActivity.class);
        setIntent(p);
        startActivity(p);
        finishAffinity();
    }

    private void showUserList() {
        Intent p = new Intent(this, RondaNewRoundMatchdaysSelectUserActivity.class);
        setIntent(p);
        startActivity(p);
        finishAffinity();
    }

    /**
     * Overridden to fill the given intent rather than replace this activity's intent; super is not
     * called, so getIntent still returns the original. Reading the text fields first captures
     * unsaved edits.
     */
    @Override
    public void setIntent(Intent intent) {

        setValueFields();
        //previous fields if have
        intent.putExtra("GROUP_ID", groupID);
        intent.putExtra("NAME", groupName);
        intent.putExtra("IMAGE", groupImage);

        //next fields after update
        intent.putExtra("RM_ID", rm_id);
        intent.putExtra("RM_NAME", rm_name);
        intent.putExtra("RM_ISD0", rm_isD0);
        intent.putExtra("RM_ISD1", rm_isD1);
        intent.putExtra("RM_ISD2", rm_isD2);
        intent.putExtra("RM_ISD3", rm_isD3);
        intent.putExtra("RM_ISD4", rm_isD4);
        intent.putExtra("RM_ISD5", rm_isD5);
        intent.putExtra("RM_ISD6", rm_isD6);
        intent.putExtra("RM_START_TIME", rm_start_time);
        intent.putExtra("RM_END_TIME", rm_end_time);

        intent.putExtra("RM_IDUSER", rm_idUser);
        intent.putExtra("RM_STATUS", rm_status);
        intent.putExtra("RM_REVERSED", rm_reversed);
        // The cast assumes the list is an ArrayList, which holds for the initial value and for
        // lists read back with getStringArrayListExtra.
        intent.putStringArrayListExtra("RM_INACTIVES", (ArrayList<String>) rm_inactives);
    }

    @Override
    protected void onDestroy() {
        // Detaches the persistent rounds listener so it no longer calls back into this destroyed
        // activity and its adapter.
        mRoundsDatabase.removeEventListener(mRoundsListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same path as the back key.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Returns to the matchday list for the group. That screen takes the group key as "ID", not
        // "GROUP_ID". finishAffinity clears this task, and super is not called, so the default
        // back behavior never runs.
        Intent v = new Intent(this, RondaRoundMatchdayActivity.class);

        //previous fields if have
        v.putExtra("ID", groupID);
        v.putExtra("NAME", groupName);
        v.putExtra("IMAGE", groupImage);

        startActivity(v);
        finishAffinity();
    }

}
