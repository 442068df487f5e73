package com.jalbelio.harmonia;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/********************************************************************
 * A class for users to retrieve their scrap list.
 ********************************************************************/

public class ReportMyScrapListActivity extends AppCompatActivity {
    /** A constant for notification id. */
    private static final int MY_NOTIFICATION_ID = 3;

    /** An instance of database reference object. */
    private DatabaseReference mRootDatabase;

    /** The scraps node and its listener, removed when the screen is destroyed. */
    private DatabaseReference mScrapsDatabase;
    private ValueEventListener mScrapsListener;

    /** A list to hold scraps for current user. */
    private final List<Scrap> scrapList = new ArrayList<>();

    /** The instance of scrap recycler view adapter. */
    private MyScrapAdapter mAdapter;

    /** An object to hold current user id. */
    private String mCurrentUserId;

    /**
     * A method to start ReportMyScrapListActivity.
     *
     * @param savedInstanceState The received state when onSaveInstanceState happens.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_my_scrap_list);

        // Home button switch
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Attain recycler view with UI binder.
        getCurrentUserId();
        RecyclerView mScrapList = findViewById(R.id.my_scrap_list_recycler);
        final LinearLayoutManager mLinearLayout = new LinearLayoutManager(ReportMyScrapListActivity.this);
        mAdapter = new MyScrapAdapter(scrapList);
        // The recycler view's own size does not depend on how many scraps the adapter holds.
        mScrapList.setHasFixedSize(true);
        mScrapList.setLayoutManager(mLinearLayout);
        mScrapList.setAdapter(mAdapter);

        // This must run after getCurrentUserId, which sets both mRootDatabase and mCurrentUserId
        // only for a signed-in user; without one the list stays empty.
        if (mCurrentUserId != null) loadScraps();
        removeNotification();
    }

    /**
     * A method to remove notification.
     */
    private void removeNotification() {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with MY_NOTIFICATION_ID is cancelled; any others are left in
        // place.
        notificationManager.cancel(MY_NOTIFICATION_ID);
    }

    /**
     * A method that retrieve current user UID and initiates database.
     */
    private void getCurrentUserId() {
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser mCurrentUser = mAuth.getCurrentUser();
        // With no signed-in user, neither the user id nor the database reference is set.
        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            initDatabaseInstances();
        }
    }

    /**
     * A method to initialise an instance of database reference object.
     */
    private void initDatabaseInstances() {
        mRootDatabase = FirebaseDatabase.getInstance().getReference();
        updateNotificationBadge(mCurrentUserId);
    }

    /**
     * A method to update the notification badge.
     *
     * @param currentUserId A string of the current user id.
     */
    private void updateNotificationBadge(final String currentUserId) {
        // This sets NotificationsBadge/Scraps/<uid>/isSeen to true for the current user only.
        mRootDatabase.child("NotificationsBadge").child("Scraps")
                .child(currentUserId).child("isSeen")
                .setValue(true);
    }

    /**
     * A method to load all scraps to recycler view.
     */
    private void loadScraps() {
        // This listener fires once now and again on every change anywhere under Scraps. Each time,
        // the whole node is read and filtered here, until onDestroy removes it.
        mScrapsDatabase = mRootDatabase.child("Scraps");
        mScrapsListener = mScrapsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                // Rebuild the list on every update to avoid duplicates.
                scrapList.clear();
                for (final DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    final Scrap scrap = dataSnapshot1.getValue(Scrap.class);
                    final String delimiter = ";";

                    if (scrap != null && scrap.getRecipientIds() != null) {
                        final String[] tempArray;
                        // Recipient ids are one ";"-separated string, so "a;b" splits into "a" and
                        // "b". Each part must equal the user id exactly, so "ab" never matches
                        // "a".
                        tempArray = scrap.getRecipientIds().split(delimiter);

                        for (final String id : tempArray) {
                            if (mCurrentUserId.equals(id)) {
                                scrapList.add(scrap);
                            }
                        }
                    }
                }
                sortScrapsByDate();
                // Any part of the list may have changed after the rebuild and sort, so the whole
                // view is refreshed.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull final DatabaseError databaseError) {

            }
        });
    }

    /**
     * A method to remove the scraps listener when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScrapsListener != null) mScrapsDatabase.removeEventListener(mScrapsListener);
    }

    /**
     * A method to sort all scraps by date, newest first.
     */
    private void sortScrapsByDate() {
        // Below API level N, no sort happens and the list keeps the order the database returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Timestamps are compared as strings. The order is reversed so the greatest string
            // comes first.
            scrapList.sort(
                    ((Comparator<Scrap>) (scrap, t1) -> String.valueOf(scrap.getTimestamp())
                            .compareTo(
                                    String.valueOf(
                                            t1.getTimestamp())
                            )).reversed());
        }
    }

    /**
     * A method to respond user click a menu item.
     *
     * @param item Selected menu item.
     * @return Boolean for success or failure of parent method.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // The home case still falls through to the parent, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A method to respond back button click.
     */
    @Override
    public void onBackPressed() {
        // Back always opens MainActivity, and finish removes this screen from the back stack.
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
