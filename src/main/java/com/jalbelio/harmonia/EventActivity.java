/*
 * Lists the events whose status is the string "true", sorted by description, and opens
 * EventInfoActivity for the tapped one. On creation it marks the signed-in user's event badge as
 * seen. It then attaches a persistent listener to the Events node, which rebuilds the list and its
 * adapter on each change until onDestroy removes it. The action bar's up button, like back,
 * returns to MainActivity. A history item opens ReportUserEventListActivity and finishes the
 * task's activities.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventActivity extends AppCompatActivity {

    /**
     * Replaced on each Events snapshot; shared by the sort, the adapter and the click handler.
     */
    private List<Events> mEvents;

    /**
     * Stays null when nobody is signed in, and is then passed as null in the ID extra.
     */
    private String mCurrentUserId;

    private DatabaseReference mRootDatabase;

    // The Events node and its persistent listener, removed in onDestroy.
    private DatabaseReference mEventsDatabase;
    private ValueEventListener mEventsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        Toolbar toolbar = findViewById(R.id.events_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        // Must come after mRootDatabase is assigned, since updateNotificationBadge writes through
        // it.
        getCurrentUserId();

        ListView opts = findViewById(R.id.event_options);

        buildEventList(opts);
    }

    private void getCurrentUserId() {

        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        FirebaseUser mCurrentUser = mAuth.getCurrentUser();

        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            updateNotificationBadge(mCurrentUserId);
        }
    }

    private void updateNotificationBadge(final String userId) {

        // Writes true at NotificationsBadge/Events/<uid>/isSeen, creating the path if it is
        // absent; this happens every time the activity is created.
        mRootDatabase.child("NotificationsBadge").child("Events").child(userId).child("isSeen").setValue(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are set in onCreate through buildEventList, so they are non-null here.
        mEventsDatabase.removeEventListener(mEventsListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.events, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up takes the same route as back; the method then still falls through to super.
            onBackPressed();
        }

        // finishAffinity finishes this activity and those below it with the same affinity, so back
        // from the history screen does not come here.
        if (id == R.id.action_my_history_events) {
            Intent intent = new Intent(EventActivity.this, ReportUserEventListActivity.class);
            startActivity(intent);
            finishAffinity();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Goes to MainActivity explicitly and finishes, instead of returning to whatever screen
        // lies below.
        Intent intent = new Intent(EventActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void buildEventList(final ListView listView) {

        mEventsDatabase = FirebaseDatabase.getInstance().getReference().child("Events");
        // A persistent listener until onDestroy: every change under Events rebuilds the list and
        // replaces the adapter.
        mEventsListener = mEventsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mEvents = new ArrayList<>();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    Events mEvent = snapshot.getValue(Events.class);

                    // Only exactly "true" counts, so a stored "false" or any other string leaves
                    // the event out; each event needs a non-null status for the equals call.
                    if ((mEvent != null) && (mEvent.getStatus().equals("true"))) {
                        mEvents.add(mEvent);
                    }
                }
                // Sorting before the adapter is set keeps row positions equal to the mEvents
                // indices used by showEventInfo.
                sortEventsByName();

                EventsAdapter mAdapter = new EventsAdapter();
                listView.setAdapter(mAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        showEventInfo(position);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Case-sensitive String.compareTo on descriptions, so uppercase initials sort before lowercase
     * ones.
     */
    private void sortEventsByName() {
        Collections.sort(mEvents, new Comparator<Events>() {
            @Override
            public int compare(Events mEvent, Events t1) {
                return mEvent.getDescription().compareTo(t1.getDescription());
            }
        });
    }

    private void showEventInfo(int position) {
        String idEvent = mEvents.get(position).getId();
        String description = mEvents.get(position).getDescription();

        Intent intent = new Intent(EventActivity.this, EventInfoActivity.class);
        // ID carries the current user's id, and ID_EVENT carries the event's id.
        intent.putExtra("ID", mCurrentUserId);
        intent.putExtra("ID_EVENT", idEvent);
        intent.putExtra("DESCRIPTION", description);
        startActivity(intent);
    }

    public class EventsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEvents.size();
        }

        @Override
        public Object getItem(int position) {
            return mEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View mView = convertView;

            if (mView == null) {
                // Reuses the settings row layout, and the row is filled again for each position
                // because convertView may hold an earlier row.
                mView = getLayoutInflater().inflate(R.layout.custom_settings, null);
            }

            CircleImageView eventImageView = mView.findViewById(R.id.settings_image);
            TextView eventsNameView = mView.findViewById(R.id.settings_description_text);

            eventsNameView.setText(mEvents.get(position).getDescription());

            // Pixel size for the resize before center-cropping; the chevron drawable serves as
            // image, placeholder and error image.
            final int dim = 120;

            Picasso.get()
                    .load(R.drawable.ic_chevron_right_gray_24dp)
                    .resize(dim, dim)
                    .centerCrop()
                    .placeholder(R.drawable.ic_chevron_right_gray_24dp)
                    .error(R.drawable.ic_chevron_right_gray_24dp)
                    .into(eventImageView);

            return mView;
        }
    }
}
