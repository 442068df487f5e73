/*
 * Runs a daily check-in on one checklist of one group. It first takes the device's last known
 * location, then runs a chain of single Firebase reads under CheckIns/user/group/checklist/date to
 * decide what to show. A day with a CheckOut child ends in a done popup, and a status of "true"
 * leads to the check-out popup. Otherwise the day's node is created if missing, the group's active
 * items are copied into it, and they are listed for rating. Each rating is written straight to the
 * database, and sending sets status to "true" and then offers check-out, which stores time and
 * location under CheckOut.
 */
package com.jalbelio.harmonia;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own GoogleApiClient callback: nothing is read until onConnected fires, after
 * onStart has connected the client.
 */
public class CheckInCheckListActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Request code sent with the fine-location permission request in requestPermission.
     */
    public static final int RequestPermissionCode = 1;
    private Button check_list_send_button;
    private GoogleApiClient googleApiClient;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * These three ids come from the launching intent and, with mDate, name the path
     * CheckIns/user/group/checklist/date that every read and write in this class builds on.
     */
    private String mUserId;
    private String mGroupId;
    private String mChecklistId;
    /**
     * Filled from the last known location in onConnected before the read chain starts, so
     * insertCheckInDatabase writes these values; the check-out insert button overwrites them with
     * a newer fix.
     */
    private String mLatitude;
    private String mLongitude;
    /**
     * Day key in dd-MM-yyyy form, so every opening on the same calendar day reuses one node.
     */
    private String mDate;
    /**
     * Time this screen was created, not the time the day's node is written.
     */
    private String mTimeCheckIn;
    private String mTimeCheckOut;
    private DatabaseReference mCheckInDatabase;
    private DatabaseReference mCheckOutDatabase;
    private DatabaseReference mGroupChecklistItensDatabase;
    private DatabaseReference mCheckInChecklistItensDatabase;
    /**
     * Group items whose status is "true", gathered by loadGroupChecklistItens.
     */
    private List<CheckListItem> mChecklistItensGroup;
    /**
     * The day's item copies as read back from the database; the adapter reads this list directly,
     * not a copy.
     */
    private List<CheckInCheckListItemEvaluation> mCheckInChecklistItens;
    private ListView mChecklistItens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_check_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Connected in onStart and disconnected in onStop; its onConnected callback is what starts
        // the check-in flow.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        mUserId = getIntent().getStringExtra("ID_USER");
        mGroupId = getIntent().getStringExtra("ID_GROUP");
        mChecklistId = getIntent().getStringExtra("ID_CHECKLIST");
        // One Date gives both the day key and the check-in time, so the two cannot fall on
        // different sides of midnight.
        final Date date = new Date();
        final DateFormat dateDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        final DateFormat dateTimeCheckIn = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        mDate = dateDate.format(date);
        mTimeCheckIn = dateTimeCheckIn.format(date);
        mCheckInDatabase = FirebaseDatabase.getInstance().getReference().child("CheckIns");
        // Group items live under GroupChecklists/group/checklists/checklist/itens; the day's
        // copies go to a separate path set in hasCheckInDefined.
        mGroupChecklistItensDatabase = FirebaseDatabase.getInstance().getReference().child("GroupChecklists").child(mGroupId).child("checklists").child(mChecklistId).child("itens");

        TextView group_name_text = findViewById(R.id.check_in_check_list_group_name_text);
        group_name_text.setText(getIntent().getStringExtra("GROUP_NAME"));
        TextView checklist_name_text = findViewById(R.id.check_in_check_list_name_text);
        checklist_name_text.setText(getIntent().getStringExtra("CHECKLIST_NAME"));

        mChecklistItens = findViewById(R.id.check_in_check_list_itens_list);

        check_list_send_button = findViewById(R.id.check_in_check_list_send_button);
        // Sending only opens a confirmation; the status write happens in that dialog's confirm
        // button.
        check_list_send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildDialogBoxConfirmCheckList();
            }
        });
    }

    /**
     * First step of the chain after a location fix: a CheckOut child under today's node means the
     * day is closed; otherwise the status check follows. onCancelled is empty, so a failed read
     * leaves the screen unchanged.
     */
    private void hasCheckOut() {
        mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("CheckOut")) {
                    buildDialogBoxCheckListCheckOutDone();
                } else {
                    hasCheckListSent();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Only the string "true" counts as sent and leads to check-out; a missing node or any other
     * value, including the "false" that insertCheckInDatabase writes, goes on to
     * hasCheckInDefined. A Boolean true stored here would not match the string.
     */
    private void hasCheckListSent() {
        mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("status").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.getValue() == null || !dataSnapshot.getValue().equals("true")) {
                        hasCheckInDefined();
                    } else {
                        buildDialogBoxCheckOut();
                    }
                } else {
                    hasCheckInDefined();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shown when the day already has a check-out: the send button is removed, and both OK and
     * close open MainActivity and finish this screen.
     */
    private void buildDialogBoxCheckListCheckOutDone() {

        check_list_send_button.setVisibility(View.GONE);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.fragment_check_in_check_list_sent_popup);

        ImageView closePopup = dialog.findViewById(R.id.check_in_check_list_sent_popup_close_button);
        Button okButton = dialog.findViewById(R.id.check_in_check_list_sent_popup_ok_button);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(intent);
                finish();
            }
        });

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Confirmation for sending; close and cancel only dismiss it, so nothing is written on those
     * paths.
     */
    private void buildDialogBoxConfirmCheckList() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.fragment_check_in_check_list_popup);

        ImageView closePopup = dialog.findViewById(R.id.check_in_check_list_popup_close_button);
        Button cancelButton = dialog.findViewById(R.id.check_in_check_list_cancel_button);
        Button confirmButton = dialog.findViewById(R.id.check_in_check_list_confirm_button);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Snackbar.make(findViewById(R.id.check_in_check_list_activity), "Checklist enviado com sucesso!", Snackbar.LENGTH_LONG).show();
                // Marks the day as sent; on later openings hasCheckListSent reads this same string
                // and skips straight to the check-out popup.
                mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("status").setValue("true");
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        // Not once the screen is left: a finished activity has no window to
                        // show it on.
                        if (!isFinishing() && !isDestroyed())
                            buildDialogBoxCheckOut();
                    }
                };
                // new Handler() binds to the looper of the thread running this click, the main
                // thread, so the delayed popup is built there 3000 ms later.
                handler.postDelayed(r, 3000);
            }
        });
    }

    /**
     * Check-out popup. Closing it only dismisses it, leaving the list and send button hidden; the
     * insert button needs the fine-location permission and a last known location before it writes
     * anything.
     */
    private void buildDialogBoxCheckOut() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.fragment_check_out_popup);

        ImageView closePopup = dialog.findViewById(R.id.check_out_popup_close_button);
        Button insertButton = dialog.findViewById(R.id.check_out_popup_insert_button);

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without permission it only asks for it; the user has to tap insert again after
                // granting.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    requestPermission();

                } else {
                    fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // getLastLocation can yield null when no location is known; then
                            // nothing is written and the popup stays open.
                            if (location != null) {
                                mLatitude = String.valueOf(location.getLatitude());
                                mLongitude = String.valueOf(location.getLongitude());
                                final Date date = new Date();
                                DateFormat dateTimeCheckOut = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                                mTimeCheckOut = dateTimeCheckOut.format(date);
                                long timestamp = date.getTime();
                                // Four separate writes under CheckOut; once any of them lands,
                                // hasCheckOut sends later openings of this day to the done popup.
                                mCheckOutDatabase = mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("CheckOut");
                                mCheckOutDatabase.child("timeCheckOut").setValue(mTimeCheckOut);
                                mCheckOutDatabase.child("latitude").setValue(mLatitude);
                                mCheckOutDatabase.child("longitude").setValue(mLongitude);
                                mCheckOutDatabase.child("timestamp").setValue(timestamp);
                                dialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "sem suporte a localização", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });

        // Runs right after the popup opens, whichever path led here, so the list cannot be rated
        // or sent again behind it.
        mChecklistItens.setVisibility(View.INVISIBLE);
        check_list_send_button.setVisibility(View.INVISIBLE);
    }

    /**
     * The up arrow reuses the back handling below; super is still called afterwards and its result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back never pops the stack: it starts a new MainActivity and finishAffinity finishes this
     * activity together with those below it in the task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Sets the item path first because both branches end up reading it. A missing day node means
     * the first check-in today, so it is created; an existing one is only listed.
     */
    private void hasCheckInDefined() {
        mCheckInChecklistItensDatabase = mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("checklistitens");
        mCheckInDatabase.child(mUserId).child(this.mGroupId).child(mChecklistId).child(mDate).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    insertCheckInDatabase();
                } else {
                    buildCheckInChecklistItens();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes the day's header fields one by one and awaits only the last, year; its success
     * triggers loading the group's items. Calendar.MONTH counts from 0, hence the +1: March reads
     * 2 and is stored as 3.
     */
    private void insertCheckInDatabase() {
        final long timestamp = new Date().getTime();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("status").setValue("false");
        mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("timeCheckIn").setValue(mTimeCheckIn);
        mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("latitude").setValue(mLatitude);
        mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("longitude").setValue(mLongitude);
        mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("timestamp").setValue(timestamp);
        mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("month").setValue(month + 1);
        mCheckInDatabase.child(mUserId).child(mGroupId).child(mChecklistId).child(mDate).child("year").setValue(year).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "falha ao tentar incluir no banco de dados", Toast.LENGTH_SHORT).show();
                } else {
                    loadGroupChecklistItens();
                }
            }
        });
    }

    /**
     * Keeps the group items whose status string equals "true". createCheckInChecklistItens runs
     * after each kept item, so with three kept items it runs three times, writing 1, 2 and then 3
     * items; since each write targets the item's own id, repeated writes land on the same nodes.
     */
    private void loadGroupChecklistItens() {
        mGroupChecklistItensDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mChecklistItensGroup = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    CheckListItem checkListItem = child.getValue(CheckListItem.class);
                    if (checkListItem != null && checkListItem.getStatus().equals("true")) {
                        mChecklistItensGroup.add(checkListItem);
                        createCheckInChecklistItens();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Copies each kept group item into the day's checklistitens node, keyed by the group item's id
     * and carrying user, group, checklist, date, check-in time, item id and item name, then reads
     * the node back to show it.
     */
    private void createCheckInChecklistItens() {
        for (CheckListItem c : mChecklistItensGroup) {
            CheckInCheckListItemEvaluation checkInCheckListItemEvaluation = new CheckInCheckListItemEvaluation();
            checkInCheckListItemEvaluation.setUserId(mUserId);
            checkInCheckListItemEvaluation.setGroupId(mGroupId);
            checkInCheckListItemEvaluation.setChecklistId(mChecklistId);
            checkInCheckListItemEvaluation.setDate(mDate);
            checkInCheckListItemEvaluation.setTimeCheckIn(mTimeCheckIn);
            checkInCheckListItemEvaluation.setChecklistItemId(c.getId());
            checkInCheckListItemEvaluation.setChecklistItemName(c.getItem());
            mCheckInChecklistItensDatabase.child(c.getId()).setValue(checkInCheckListItemEvaluation);
        }
        buildCheckInChecklistItens();
    }

    /**
     * Reads the day's items once and rebuilds mCheckInChecklistItens from scratch. A new adapter
     * is set after each item is added; all of them read the same list, so the last one shows every
     * item. An empty node leaves whatever adapter was set before, or none.
     */
    private void buildCheckInChecklistItens() {
        mCheckInChecklistItensDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mCheckInChecklistItens = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    CheckInCheckListItemEvaluation checkInCheckListItemEvaluation = child.getValue(CheckInCheckListItemEvaluation.class);
                    if (checkInCheckListItemEvaluation != null) {
                        mCheckInChecklistItens.add(checkInCheckListItemEvaluation);
                        CheckInCheckListItensAdapter checkInCheckListItensAdapter = new CheckInCheckListItensAdapter();
                        mChecklistItens.setAdapter(checkInCheckListItensAdapter);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Row adapter over mCheckInChecklistItens; position is both the row id and the index the row's
     * listeners use to find their item.
     */
    public class CheckInCheckListItensAdapter extends BaseAdapter {

        /**
         * The row view most recently returned by getView; the radio listener looks up the checked
         * button in it.
         */
        View mView;

        @Override
        public int getCount() {
            return mCheckInChecklistItens.size();
        }

        @Override
        public Object getItem(int position) {
            return mCheckInChecklistItens.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A fresh row is inflated only when no recycled view is offered; otherwise the
                // recycled one is filled again.
                mView = getLayoutInflater().inflate(R.layout.custom_check_in_check_list_itens, null);
            } else {
                mView = convertView;
            }

            TextView checkListItemNameText = mView.findViewById(R.id.check_in_check_list_item_text);
            RadioGroup radioEvaluationGroup = mView.findViewById(R.id.radio_evaluation_group);
            ImageButton checkListItemEvidenceButton = mView.findViewById(R.id.check_in_check_list_item_evidence_button);

            checkListItemNameText.setText(mCheckInChecklistItens.get(position).getChecklistItemName());

            final String evaluation = mCheckInChecklistItens.get(position).getEvaluation();

            // A reused row still has the listener and the choice of its earlier item: the listener
            // is dropped first, so restoring this item's choice writes nothing.
            radioEvaluationGroup.setOnCheckedChangeListener(null);
            radioEvaluationGroup.clearCheck();

            // The evaluation is stored as the text color of the selected radio button
            if (evaluation != null) {
                // Only these three stored strings restore a choice, mapped in order to the group's
                // first three children; any other value, or none, leaves the row unchecked after
                // clearCheck.
                switch (evaluation) {
                    case "-8932779":
                        ((RadioButton) radioEvaluationGroup.getChildAt(0)).setChecked(true);
                        break;
                    case "-13235":
                        ((RadioButton) radioEvaluationGroup.getChildAt(1)).setChecked(true);
                        break;
                    case "-2281916":
                        ((RadioButton) radioEvaluationGroup.getChildAt(2)).setChecked(true);
                        break;
                }
            }

            String image = mCheckInChecklistItens.get(position).getImage();

            // A stored evidence image swaps the icon on the evidence button; otherwise the layout's
            // icon is set back.
            if (image != null) {
                checkListItemEvidenceButton.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
            } else {
                checkListItemEvidenceButton.setImageResource(R.drawable.ic_image_gray_24dp);
            }

            // Attached only after the saved choice has been restored, so from here on only changes
            // made by the user reach the database.
            radioEvaluationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // checkedId is not used; the id is read again from the group, and a cleared
                    // group gives -1, for which findViewById returns null, so nothing is written.
                    int selectedId = group.getCheckedRadioButtonId();
                    RadioButton radioEvaluationButton = mView.findViewById(selectedId);

                    if (radioEvaluationButton != null) {
                        // The color int becomes its decimal string, the same form the switch above
                        // compares against when the row is shown again.
                        mCheckInChecklistItensDatabase.child(mCheckInChecklistItens.get(position).getChecklistItemId()).child("evaluation").setValue(String.valueOf(radioEvaluationButton.getCurrentTextColor())).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    Toast.makeText(getApplicationContext(), "falha ao tentar incluir no banco de dados", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });

            // Hands this row's item to the evidence screen along with the ids and names this
            // screen got; a null id, image or detail is sent as an empty string. finishAffinity
            // then finishes this screen so it does not stay beneath the evidence screen.
            checkListItemEvidenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), CheckInCheckListItemEvidenceActivity.class);
                    intent.putExtra("ID_USER", getIntent().getStringExtra("ID_USER"));
                    intent.putExtra("ID_GROUP", getIntent().getStringExtra("ID_GROUP"));
                    intent.putExtra("ID_CHECKLIST", getIntent().getStringExtra("ID_CHECKLIST"));
                    intent.putExtra("GROUP_NAME", getIntent().getStringExtra("GROUP_NAME"));
                    intent.putExtra("CHECKLIST_NAME", getIntent().getStringExtra("CHECKLIST_NAME"));
                    intent.putExtra("DATE", mDate);
                    intent.putExtra("ID_ITEM_CHECKLIST", mCheckInChecklistItens.get(position).getChecklistItemId());
                    intent.putExtra("ID", mCheckInChecklistItens.get(position).getId() == null ? "" : mCheckInChecklistItens.get(position).getId());
                    intent.putExtra("IMAGE", mCheckInChecklistItens.get(position).getImage() == null ? "" : mCheckInChecklistItens.get(position).getImage());
                    intent.putExtra("DETAIL", mCheckInChecklistItens.get(position).getDetail() != null ? mCheckInChecklistItens.get(position).getDetail() : "");
                    startActivity(intent);
                    finishAffinity();
                }
            });

            return mView;
        }
    }

    /**
     * Asks only for fine location, tagged with RequestPermissionCode.
     */
    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION
        }, RequestPermissionCode);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting leads to onConnected, so each return to this screen reruns the location fix
        // and the whole read chain.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects only a connected client; a client still connecting or already failed is left
        // as it is.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Entry point of the flow: a last known location is needed before hasCheckOut runs, so without
     * permission or a fix nothing is read and the list stays empty.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            // Passing the activity scopes the listener to its lifecycle, so it is removed when the
            // activity stops.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        mLatitude = String.valueOf(location.getLatitude());
                        mLongitude = String.valueOf(location.getLongitude());
                        hasCheckOut();
                    } else {
                        Toast.makeText(getApplicationContext(), "sem suporte a localização", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; the flow is not restarted from here.
        Log.e("CheckInCheckList", "Connection suspendedd");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only the error code is logged; the screen keeps waiting for a connection that never
        // arrives.
        Log.e("CheckInCheckList", "Connection failed: " + connectionResult.getErrorCode());
    }
}
