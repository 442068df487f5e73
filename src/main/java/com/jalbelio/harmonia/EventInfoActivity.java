/*
 * Records one occurrence of a chosen event type with a detail text, one of the user's active
 * groups and an optional picked image, then notifies. onCreate reads the ids from the intent,
 * wires the image picker and the send button, and loads the groups once into the spinner.
 * insertEvent checks the detail and the selected group, builds the record from one Calendar
 * reading and writes it under a new push key. It then calls GroupNotifications.send, shows a toast
 * and closes, without waiting for the write to finish.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Records an occurrence of the event type chosen in EventActivity (extras "ID" = user id,
 * "ID_EVENT", "DESCRIPTION") under UserEvents/<uid>/events/<push>, for one of the user's active
 * groups, and notifies the members of the user's groups.
 */
public class EventInfoActivity extends AppCompatActivity {

    /**
     * This is the request code for the image picker; onActivityResult ignores any other code.
     */
    private static final int PICK_IMAGE = 1;

    private String mCurrentUserId, mIdEvent, mDescription;
    /**
     * Stays null until an image is picked, and insertEvent then stores "" as the photo.
     */
    private Uri mPhotoUri;

    private Spinner mGroupSpinner;
    private EditText mDetail;
    private ImageView mImage;

    private DatabaseReference mRootDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_info);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mCurrentUserId = getIntent().getStringExtra("ID");
        mIdEvent = getIntent().getStringExtra("ID_EVENT");
        mDescription = getIntent().getStringExtra("DESCRIPTION");

        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        TextView descriptionText = findViewById(R.id.event_info_description_text);
        descriptionText.setText(mDescription);

        mGroupSpinner = findViewById(R.id.event_info_group_spinner);
        mDetail = findViewById(R.id.event_info_detail_text);
        mImage = findViewById(R.id.event_info_image);
        Button sendButton = findViewById(R.id.event_info_send_button);

        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertEvent();
            }
        });

        loadUserGroups();
    }

    private void loadUserGroups() {
        // A single-value read: groups activated after this screen opens only appear when it is
        // opened again. Until the read returns, the spinner is empty.
        mRootDatabase.child("UserGroups").child(mCurrentUserId).child("groups")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<Group> groups = new ArrayList<>();
                        for (DataSnapshot groupSnapshot : dataSnapshot.getChildren()) {
                            Group mGroup = groupSnapshot.getValue(Group.class);
                            // Only groups whose boolean status is true are offered. An inactive
                            // entry, or one that maps to null, is skipped.
                            if (mGroup != null && mGroup.getStatus()) {
                                groups.add(mGroup);
                            }
                        }
                        // The spinner shows each Group through toString, which returns its name.
                        ArrayAdapter<Group> adapter = new ArrayAdapter<>(EventInfoActivity.this,
                                android.R.layout.simple_spinner_dropdown_item, groups);
                        mGroupSpinner.setAdapter(adapter);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, keeps the earlier photo, if there was one.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            mPhotoUri = data.getData();
            Picasso.get().load(mPhotoUri).centerCrop().resize(970, 970)
                    .placeholder(R.drawable.ic_image_gray_24dp)
                    .error(R.drawable.ic_image_gray_24dp).into(mImage);
        }
    }

    private void insertEvent() {
        String detail = mDetail.getText().toString();
        Group group = (Group) mGroupSpinner.getSelectedItem();

        // The detail is not trimmed, so only a truly empty field is rejected; a field of spaces
        // passes.
        if (TextUtils.isEmpty(detail)) {
            mDetail.setError(getString(R.string.error_field_required));
            return;
        }
        // A null selection means the spinner has no items. Either the user has no active group, or
        // the group read has not returned yet.
        if (group == null) {
            Toast.makeText(this, "Nenhum grupo ativo", Toast.LENGTH_LONG).show();
            return;
        }

        // One Calendar instance feeds date, timestamp, month and year, so all four describe the
        // same instant.
        Calendar cal = Calendar.getInstance();
        // The push key is made on the device and becomes the child name for the record written
        // below.
        String key = mRootDatabase.child("UserEvents").child(mCurrentUserId).child("events").push().getKey();

        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("id", mIdEvent);
        eventMap.put("idUser", mCurrentUserId);
        eventMap.put("idGroup", group.getId());
        eventMap.put("description", mDescription);
        eventMap.put("detail", detail);
        // date is display text in dd/MM/yyyy with zero padding. The numeric timestamp, month and
        // year stored beside it carry the same moment as numbers.
        eventMap.put("date", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime()));
        // The photo field holds the picked content Uri as text, or "" when nothing was picked.
        eventMap.put("photo", mPhotoUri != null ? mPhotoUri.toString() : "");
        eventMap.put("timestamp", cal.getTimeInMillis());
        // Calendar.MONTH is zero-based; the reports read months 1 to 12.
        eventMap.put("month", cal.get(Calendar.MONTH) + 1);
        eventMap.put("year", cal.get(Calendar.YEAR));

        // setValue on the new key writes the whole record. The result is not checked, so the toast
        // below appears even if the write later fails.
        mRootDatabase.child("UserEvents").child(mCurrentUserId).child("events").child(key).setValue(eventMap);

        // The notification is sent right after the write is started, not after it is confirmed.
        GroupNotifications.send("Events", mCurrentUserId, "Ocorrência", mDescription, true);

        Toast.makeText(this, "Ok, enviado!", Toast.LENGTH_LONG).show();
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
