/*
 * Lists events for the signed-in user, newest first by timestamp text, and picks one of two load
 * paths by the "PROFILE" extra. For a value containing "3", a persistent listener on the user's
 * groups gives each active group its own persistent UserEvents listener, which keeps only that
 * group's events. Otherwise each active group's members are read once, and each new member's
 * events are read once, with user and group names filled in by later reads. Both paths share
 * eventList and mAdapter, and onDestroy removes the persistent listeners.
 */
package com.jalbelio.harmonia;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReportUserGroupsEventListActivity extends AppCompatActivity {
    /**
     * Handed to the adapter at creation; every load path adds to it, sorts it in place and then
     * calls notifyDataSetChanged, all from database callbacks.
     */
    private final List<Events> eventList = new ArrayList<>();
    private UserEventAdapter mAdapter;
    private DatabaseReference mRootDatabase;
    /**
     * Members whose events were already requested on the member path; it is never cleared, so each
     * member's events are read at most once while the activity lives, even when the groups
     * listener fires again.
     */
    private List<String> mGroupUsers = new ArrayList<>();
    /**
     * The user's groups node and its listener, and the events listeners added on UserEvents for
     * the active groups; all are removed in onDestroy.
     */
    private DatabaseReference mUserGroupsDatabase;
    private ValueEventListener mUserGroupsListener;
    private final List<ValueEventListener> mEventsListeners = new ArrayList<>();
    private String mCurrentUserId;
    /**
     * Id of the notification cancelled when this screen opens.
     */
    private final static int MY_NOTIFICATION_ID = 2;
    /**
     * Value of the "PROFILE" extra; only an exact "3" hides the new-event button, and null leaves
     * it shown.
     */
    private String profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user_groups_event_list);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        RecyclerView mEventsList = (RecyclerView) findViewById(R.id.user_groups_event_list_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mAdapter = new UserEventAdapter(eventList);

        mEventsList.setHasFixedSize(true);
        mEventsList.setLayoutManager(mLinearLayout);
        mEventsList.setAdapter(mAdapter);

        // The adapter must exist before this call, because the listeners it starts call
        // mAdapter.notifyDataSetChanged when data arrives.
        getCurrentUserId();

        FloatingActionButton fab = findViewById(R.id.newEvent_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewEvent();
            }
        });

        profile = getIntent().getStringExtra("PROFILE");
        if (profile != null && profile.equals("3")){
            fab.hide();
        }
        removeNotification();
    }

    private void removeNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(MY_NOTIFICATION_ID);
    }

    /**
     * Without a signed-in user nothing is loaded: mRootDatabase and the listeners stay null, the
     * list stays empty and the badge is not written.
     */
    private void getCurrentUserId(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();
        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            initDatabaseInstances();
        }
    }

    private void initDatabaseInstances(){
        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        // Reads the extra again instead of the profile field and tests contains, not equals: "3"
        // or "13" take the per-group events path, while null or "2" take the member path.
        if (getIntent().getStringExtra("PROFILE") != null && getIntent().getStringExtra("PROFILE").contains("3")){
            getUserGroup();
        } else {
            loadUserGroups();
        }
        // Marks the user's event badge seen as soon as the listeners are registered, without
        // waiting for any data.
        updateNotificationBadge();
    }

    // Obtém group
    private void getUserGroup(){
        mUserGroupsDatabase = mRootDatabase.child("UserGroups")
                .child(mCurrentUserId)
                .child("groups");

        // Persistent listener: it fires once with the current groups and again on every change
        // under them.
        mUserGroupsListener = mUserGroupsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The events listeners of the earlier groups, and the events they listed, go
                // before each active group gets its own again.
                for (ValueEventListener listener : mEventsListeners)
                    mRootDatabase.child("UserEvents").removeEventListener(listener);
                mEventsListeners.clear();
                eventList.clear();
                mAdapter.notifyDataSetChanged();
                for (DataSnapshot groupSnapshot : dataSnapshot.getChildren()){
                    Group mGroup = groupSnapshot.getValue(Group.class);
                    // Only groups whose status is true get an events listener; a null or inactive
                    // entry is skipped.
                    if(mGroup != null && mGroup.getStatus())
                        loadEventsByGroup(mGroup.getId());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }

    // Obtém eventos do grupo
    private void loadEventsByGroup(final String groupId){
        // Each active group adds its own persistent listener on the whole UserEvents node, so a
        // change under any user's events reruns every group's filter. The listener is kept in
        // mEventsListeners so the groups listener and onDestroy can remove it.
        mEventsListeners.add(mRootDatabase.child("UserEvents")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Every change lists this group's events again, so its earlier ones go.
                        eventList.removeIf(event -> event.getIdGroup().contains(groupId));
                        for (DataSnapshot userSnapshot : dataSnapshot.getChildren()){
                            for (DataSnapshot eventSnapshot : userSnapshot.child("events").getChildren()){
                                Events mEvent = eventSnapshot.getValue(Events.class);
                                // An event belongs to this group when its idGroup text contains
                                // groupId, the same test removeIf uses, so the entries removed
                                // above are the ones this loop adds back.
                                if (mEvent != null && mEvent.getIdGroup().contains(groupId)){
                                    // The name arrives in a separate one-shot read; the event is
                                    // listed now and shows no user name until that read lands. No
                                    // group name is set on this path.
                                    setUserName(mEvent.getIdUser(),
                                            mEvent);
                                    eventList.add(mEvent);
                                }
                            }
                        }

                        sortEventsByDate();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                }));
    }

    /**
     * Sets NotificationsBadge/Events/<user id>/isSeen to true; the write is not awaited and its
     * result is not checked.
     */
    private void updateNotificationBadge() {
        mRootDatabase.child("NotificationsBadge")
                .child("Events")
                .child(mCurrentUserId)
                .child("isSeen")
                .setValue(true);
    }

    /**
     * Finishes this screen after starting EventActivity, so it is not left underneath it.
     */
    private void showNewEvent() {
        Intent intent = new Intent(this, EventActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Member path. Unlike getUserGroup, this listener clears neither eventList nor mGroupUsers
     * when it fires again, so a groups change only loads members not yet seen and events already
     * listed stay.
     */
    private void loadUserGroups(){
        mUserGroupsDatabase = mRootDatabase.child("UserGroups").child(mCurrentUserId).child("groups");

        mUserGroupsListener = mUserGroupsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot groupSnapshot : dataSnapshot.getChildren()){
                    Group mGroup = groupSnapshot.getValue(Group.class);
                    if(mGroup != null && mGroup.getStatus())
                        loadGroupUsers(mGroup.getId());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }

    /**
     * One-shot read of a group's members, each child value being a user id string; later changes
     * to the member list are not followed.
     */
    private void loadGroupUsers(String idGroup){
        DatabaseReference mGroupUsersDatabase = mRootDatabase.child("GroupUsers").child(idGroup).child("users");

        mGroupUsersDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot userSnapshot : dataSnapshot.getChildren()){
                    String userId = (String) userSnapshot.getValue();
                    // A member shared by two active groups, or seen in an earlier firing, is
                    // skipped, so their events are added once.
                    if(userId != null && !mGroupUsers.contains(userId)) {
                        mGroupUsers.add(userId);
                        loadEvents(userId);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }

    /**
     * One-shot read of one member's events; each completed read appends, re-sorts and refreshes,
     * so the list grows member by member.
     */
    private void loadEvents(final String userId){
        mRootDatabase.child("UserEvents")
                .child(userId)
                .child("events")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot eventSnapshot : dataSnapshot.getChildren()){
                            Events mEvent = eventSnapshot.getValue(Events.class);
                            // Both names come from separate one-shot reads that each refresh the
                            // list again when they land.
                            setUserName(userId, mEvent);
                            setGroupName(mEvent);
                            eventList.add(mEvent);
                        }

                        sortEventsByDate();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
    }

    /**
     * Looks up Users/<userId> once and copies its username onto the event in place; a missing user
     * leaves the name unset and triggers no refresh.
     */
    private void setUserName(String userId,
                             final Events event){
        mRootDatabase.child("Users")
                .child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        User mUser = dataSnapshot.getValue(User.class);
                        if(mUser != null){
                            event.setUserName(mUser.getUsername());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
    }

    /**
     * Uses the event's idGroup directly as the key under Groups, and sets that group's name on the
     * event when the node exists.
     */
    private void setGroupName(final Events event) {
        mRootDatabase.child("Groups")
                .child(event.getIdGroup())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Group mGroup = dataSnapshot.getValue(Group.class);
                        if(mGroup != null){
                            event.setGroupName(mGroup.getName());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
    }

    /**
     * Compares timestamps as text, reversed, so the greater string comes first: "1700" is placed
     * before "1600". Below API 24 (N) the list keeps the order the items arrived in.
     */
    private void sortEventsByDate(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Comparator<Events> byTimestamp = (up1, up2) -> String.valueOf(up1.getTimestamp()).compareTo(String.valueOf(up2.getTimestamp()));
            Collections.sort(eventList, byTimestamp.reversed());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the no-user case, where neither the groups node nor its listener
        // was ever set.
        if (mUserGroupsListener != null) mUserGroupsDatabase.removeEventListener(mUserGroupsListener);
        // Events listeners exist only on the per-group path; on the member path this list is empty
        // and nothing is removed.
        for (ValueEventListener listener : mEventsListeners)
            mRootDatabase.child("UserEvents").removeEventListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button is routed to onBackPressed, and super is still called for the return
        // value.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen, rather than returning to
        // whatever started it.
        Intent intent = new Intent(ReportUserGroupsEventListActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
