package com.jalbelio.harmonia;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the panic alerts under Panics, newest first, and clears notification 1.
 */
public class ReportPanicListActivity extends AppCompatActivity {

    /**
     * Must match the id MainActivity posts the panic notification with.
     */
    private static final int MY_NOTIFICATION_ID = 1;

    private final List<String> panicList = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_panic_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, panicList);
        ((ListView) findViewById(R.id.panic_list)).setAdapter(mAdapter);

        loadPanics();
        removeNotification();
    }

    private void removeNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(MY_NOTIFICATION_ID);
    }

    private void loadPanics() {
        FirebaseDatabase.getInstance().getReference().child("Panics").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                panicList.clear();
                // Push keys sort by time, so the children arrive oldest first.
                for (DataSnapshot panicSnapshot : dataSnapshot.getChildren()) {
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    cal.setTimeInMillis((Long) panicSnapshot.child("timestamp").getValue());
                    String latitude = String.valueOf(panicSnapshot.child("latitude").getValue());
                    String longitude = String.valueOf(panicSnapshot.child("longitude").getValue());

                    panicList.add(panicSnapshot.child("userName").getValue() + "\n"
                            + DateFormat.format("E, dd MMM yyyy HH:mm", cal) + "\n"
                            + (latitude.isEmpty() ? "Local desconhecido" : latitude + ", " + longitude));
                }
                Collections.reverse(panicList);
                mAdapter.notifyDataSetChanged();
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

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
