/*
 * Shows the signed-in user's round matchdays that are scheduled for the current weekday, for the
 * first active group the user belongs to. onCreate wires the list view to mRoundMatchdays, then
 * getCurrentUserId starts loadGroups. Its persistent listener picks the first active group and
 * calls loadRoundMatchdays, which attaches a persistent listener on that group's matchdays and,
 * for each qualifying one, checks for inactive inspection points before adding it to the list. The
 * adapter shares mRoundMatchdays by reference, so every change is followed by
 * notifyDataSetChanged, and mMatchdaysLoad tags each rebuild so late lookups from an older rebuild
 * add nothing. Both persistent listeners are removed in onDestroy.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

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
import java.util.Calendar;
import java.util.List;

public class RondaJourneyActivity extends AppCompatActivity {

    /**
     * Active groups from the latest groups snapshot, in snapshot order; only the entry at index 0
     * is used.
     */
    private final List<Group> groupList = new ArrayList<>();
    private DatabaseReference mRootDatabase;
    private String mCurrentUserId;
    private RondaJourneyAdapter mAdapter;
    /**
     * The same list object is handed to the adapter in onCreate and is only mutated in place,
     * never reassigned, so the adapter always reads its current contents.
     */
    private final List<RoundMatchday> mRoundMatchdays = new ArrayList<>();
    private TextView groupNameText;

    /** The persistent listeners on the user's groups and on the loaded group's matchdays, removed in onDestroy. */
    private DatabaseReference mGroupsDatabase;
    private ValueEventListener mGroupsListener;
    private DatabaseReference mMatchdaysDatabase;
    private ValueEventListener mMatchdaysListener;

    /** Counts the matchday rebuilds; lookups of an earlier rebuild add nothing. */
    private int mMatchdaysLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ronda_journey);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mRootDatabase = FirebaseDatabase.getInstance().getReference();
        groupNameText = findViewById(R.id.ronda_journey_group_name_text);
        RecyclerView mJourneyList = findViewById(R.id.ronda_journey_list_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);

        // The adapter keeps this list reference rather than a copy, which is why the listeners
        // below notify it after each change.
        mAdapter = new RondaJourneyAdapter(mRoundMatchdays);

        mJourneyList.setHasFixedSize(true);
        mJourneyList.setLayoutManager(mLinearLayout);
        mJourneyList.setAdapter(mAdapter);

        // With no signed-in user nothing is loaded and the list stays empty.
        getCurrentUserId();
    }


    /**
     * Reads the signed-in user's id and starts the load chain; loadGroups builds its database path
     * from mCurrentUserId, so it is only called once that id is set.
     */
    private void getCurrentUserId() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();

        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            loadGroups();
        }
    }

    /*************************************** Load Data ****************************************/
    private void loadGroups() {

        // This listener stays attached, so it runs again on every change under the user's groups.
        // Each run rebuilds groupList and calls loadRoundMatchdays again.
        mGroupsDatabase = mRootDatabase.child("UserGroups").child(mCurrentUserId).child("groups");
        mGroupsListener = mGroupsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Cleared on each run so that groups which were removed or became inactive drop
                // out.
                groupList.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    Group group = snapshot.getValue(Group.class);
                    assert group != null;

                    // Set for the first active group only, the one whose matchdays are loaded. That
                    // text is later copied into each matchday as its group name.
                    if (group.getStatus() && groupList.isEmpty()) groupNameText.setText(group.getName()); // get text name

                    // The isEmpty test on the line above runs before this add, so the name shown
                    // belongs to the first active group; for example, with groups [inactive A,
                    // active B, active C] the text becomes B's name and groupList becomes [B, C].
                    if (group.getStatus()) { // if is active

                        groupList.add(group);
                    }
                }

                // only the first active group is loaded
                if (!groupList.isEmpty()) {

                    // Every change under the user's groups reaches this call, so the matchday
                    // listener is replaced even when the first active group's id is unchanged.
                    loadRoundMatchdays(groupList.get(0).getId());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Attaches a persistent listener on one group's matchdays and rebuilds mRoundMatchdays from it
     * on every change, keeping only active matchdays that belong to the current user and are
     * scheduled today.
     */
    private void loadRoundMatchdays(final String groupID) {

        // Only the listener of the latest call stays attached.
        if (mMatchdaysListener != null) mMatchdaysDatabase.removeEventListener(mMatchdaysListener);
        // Stored in fields so the next call, or onDestroy, can detach this listener.
        mMatchdaysDatabase = mRootDatabase.child("RoundMatchdays").child(groupID);
        mMatchdaysListener = mMatchdaysDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Cleared before the lookups are sent, so a matchday that no longer qualifies
                // leaves the list; entries are added only in the callbacks below, and only by the
                // latest rebuild.
                final int load = ++mMatchdaysLoad;
                mRoundMatchdays.clear();
                // Notifying right after the clear keeps the RecyclerView from binding positions
                // past the end of the now empty list while the lookups are still pending.
                mAdapter.notifyDataSetChanged();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    RoundMatchday roundMatchday = snapshot.getValue(RoundMatchday.class);

                    // A null value or an inactive matchday is skipped.
                    if (roundMatchday != null && roundMatchday.isStatus()) {

                        // Exact string match against the signed-in user's id.
                        if (roundMatchday.getIdUser().contentEquals(mCurrentUserId)) {

                            if (isToday(roundMatchday.isD0(), roundMatchday.isD1(), roundMatchday.isD2(), roundMatchday.isD3(), roundMatchday.isD4(), roundMatchday.isD5(), roundMatchday.isD6())) {

                                // Copies the text set in loadGroups, which is the first active
                                // group's name.
                                roundMatchday.setGroupName(groupNameText.getText().toString()); // current group name.

                                // One-shot read of the matchday node, used only to test whether it
                                // has an InactiveInspectionPoints child; the matchday is added
                                // inside these callbacks, once the reads return.
                                mRootDatabase.child("RoundMatchdays").child(groupID).child(roundMatchday.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        if (dataSnapshot.hasChild("InactiveInspectionPoints")) {

                                            mRootDatabase.child("RoundMatchdays").child(groupID).child(roundMatchday.getId()).child("InactiveInspectionPoints").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                    // Only the child keys are kept; their values are
                                                    // ignored.
                                                    List<String> inactives = new ArrayList<>();

                                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                                        inactives.add(snapshot.getKey());
                                                    }

                                                    roundMatchday.setInactiveInspectionPoints(inactives);
                                                    // A rebuild that started later has raised
                                                    // mMatchdaysLoad; for example, if this lookup
                                                    // belongs to load 3 but the counter is now 4, the
                                                    // add is skipped and the notify only redraws the
                                                    // current list.
                                                    if (load == mMatchdaysLoad) mRoundMatchdays.add(roundMatchday);
                                                    mAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });
                                        } else {

                                            // With no inactive points the matchday is added
                                            // without setInactiveInspectionPoints being called.
                                            if (load == mMatchdaysLoad) mRoundMatchdays.add(roundMatchday);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Maps Calendar.DAY_OF_WEEK onto the seven flags, with d0 as Sunday through d6 as Saturday;
     * for example, on a Wednesday the result is d3.
     */
    private boolean isToday(boolean d0, boolean d1, boolean d2, boolean d3, boolean d4, boolean d5, boolean d6) {

        boolean check = false;

        // Uses the device's default time zone, so the weekday follows local time.
        Calendar calendar = Calendar.getInstance();

        int day = calendar.get(Calendar.DAY_OF_WEEK);

        switch (day) {

            case Calendar.SUNDAY:   //"Sunday"
                check = d0;
                break;
            case Calendar.MONDAY:   //"Monday"
                check = d1;
                break;
            case Calendar.TUESDAY:  //"Tuesday"
                check = d2;
                break;
            case Calendar.WEDNESDAY:    //"Wednesday"
                check = d3;
                break;
            case Calendar.THURSDAY: //"Thursday"
                check = d4;
                break;
            case Calendar.FRIDAY:   //"Friday"
                check = d5;
                break;
            case Calendar.SATURDAY: //"Saturday"
                check = d6;
                break;
        }

        return check;
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the case where a load never started; for example, with no
        // signed-in user neither listener was ever attached.
        if (mGroupsListener != null) mGroupsDatabase.removeEventListener(mGroupsListener);
        if (mMatchdaysListener != null) mMatchdaysDatabase.removeEventListener(mMatchdaysListener);
        super.onDestroy();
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
        // Starts MainActivity and finishAffinity closes this task's activities, so going back
        // always lands on a new MainActivity rather than on the previous stack.
        Intent intent = new Intent(RondaJourneyActivity.this, MainActivity.class);
        startActivity(intent);
        finishAffinity();
    }
}
