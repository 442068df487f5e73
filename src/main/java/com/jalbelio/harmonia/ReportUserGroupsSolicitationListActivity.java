/*
 * Lists, newest first by timestamp text, the solicitations of every member of the signed-in user's
 * active groups. A persistent listener on the user's groups clears the list and the seen-members
 * list on each firing, then reads each active group's members once and each new member's
 * solicitations once. User names are filled in by later one-shot reads. All callbacks share
 * solicitationList and mAdapter, and onDestroy removes the groups listener.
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

public class ReportUserGroupsSolicitationListActivity extends AppCompatActivity {
    /**
     * Handed to the adapter at creation; callbacks fill and sort it in place, then notify the
     * adapter.
     */
    private List<Solicitation> solicitationList = new ArrayList<>();
    private UserGroupsSolicitationAdapter mAdapter;
    private DatabaseReference mRootDatabase;
    private String mCurrentUserId;
    /**
     * Members whose solicitations are already loaded, so a member of several active groups is
     * loaded once.
     */
    private final List<String> mGroupUsers = new ArrayList<>();
    /**
     * The user's groups node and its listener, removed in onDestroy.
     */
    private DatabaseReference mUserGroupsDatabase;
    private ValueEventListener mUserGroupsListener;
    /**
     * Id of the notification cancelled when this screen opens.
     */
    private final static int MY_NOTIFICATION_ID = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user_groups_solicitation_list);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        RecyclerView mSolicitationsList = (RecyclerView) findViewById(R.id.user_groups_solicitation_list_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mAdapter = new UserGroupsSolicitationAdapter(solicitationList);

        mSolicitationsList.setHasFixedSize(true);
        mSolicitationsList.setLayoutManager(mLinearLayout);
        mSolicitationsList.setAdapter(mAdapter);

        // The adapter must exist before this call, since the listeners it starts notify mAdapter.
        getCurrentUserId();

        FloatingActionButton fab = findViewById(R.id.newSolicitation_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewSolicitation();
            }
        });

        removeNotification();
    }

    private void removeNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(MY_NOTIFICATION_ID);
    }

    /**
     * Without a signed-in user no listener is added and the list stays empty.
     */
    private void getCurrentUserId() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();
        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            initDatabaseInstances();
        }
    }

    private void initDatabaseInstances() {
        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        loadUserGroups();
    }

    /**
     * Finishes this screen after starting SolicitationActivity, so it is not left underneath it.
     */
    private void showNewSolicitation(){
        Intent intent = new Intent(this, SolicitationActivity.class);
        startActivity(intent);
        finish();
    }

    private void loadUserGroups(){
        mUserGroupsDatabase = mRootDatabase.child("UserGroups").child(mCurrentUserId).child("groups");

        // Persistent listener: it fires with the current groups and again on every change under
        // them.
        mUserGroupsListener = mUserGroupsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The member reads run again for every group, so the list is rebuilt from empty.
                mGroupUsers.clear();
                solicitationList.clear();
                mAdapter.notifyDataSetChanged();
                for (DataSnapshot groupSnapshot : dataSnapshot.getChildren()){
                    Group mGroup = groupSnapshot.getValue(Group.class);
                    // Only groups whose status is true are read; null or inactive entries are
                    // skipped.
                    if(mGroup != null && mGroup.getStatus())
                        loadGroupUsers(mGroup.getId());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }

    // Obtém lista de usuários do grupo
    private void loadGroupUsers(String idGroup){
        DatabaseReference mGroupUsersDatabase = mRootDatabase.child("GroupUsers").child(idGroup).child("users");

        // One-shot read of a group's member ids; a later membership change is picked up only when
        // the groups listener fires again.
        mGroupUsersDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // mGroupUsers is a field, so a user in two active groups has their solicitations
                // loaded once.
                for (DataSnapshot userSnapshot : dataSnapshot.getChildren()){
                    String userId = (String) userSnapshot.getValue();
                    if(userId != null && !mGroupUsers.contains(userId)) {
                        mGroupUsers.add(userId);
                        loadSolicitations(userId);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }


    // Obtém solicitações do usuário
    private void loadSolicitations(final String userId){
        // One-shot read per distinct member. Each completed read appends that member's
        // solicitations, re-sorts the whole list and refreshes it, so rows appear member by
        // member.
        mRootDatabase.child("UserSolicitations")
                .child(userId)
                .child("solicitations")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot solicitationSnapshot : dataSnapshot.getChildren()){
                            Solicitation mSolicitation = solicitationSnapshot.getValue(Solicitation.class);
                            // The name comes from a separate one-shot read; the solicitation is
                            // listed now and gains its name when that read lands.
                            setUserName(userId, mSolicitation);
                            solicitationList.add(mSolicitation);
                        }

                        // With two members, the list is sorted after the first member's batch and
                        // again after the second's.
                        sortSolicitationsByDate();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
    }

    // Configura nome do usuário pelo ID
    private void setUserName(String userId,
                             final Solicitation solicitation){
        // Copies the username onto the solicitation in place and refreshes; a missing user node
        // leaves the name unset.
        mRootDatabase.child("Users")
                .child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        User mUser = dataSnapshot.getValue(User.class);
                        if(mUser != null){
                            solicitation.setUserName(mUser.getUsername());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
    }

    private void sortSolicitationsByDate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Compares timestamps as text, reversed, so the greater string comes first: "1700"
            // before "1600". Below API 24 (N) the arrival order is kept.
            Comparator<Solicitation> byTimestamp = (up1, up2) -> String.valueOf(up1.getTimestamp()).compareTo(String.valueOf(up2.getTimestamp()));
            Collections.sort(solicitationList, byTimestamp.reversed());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the no-user case; this is the only persistent listener here, as
        // all other reads are one-shot.
        if (mUserGroupsListener != null) mUserGroupsDatabase.removeEventListener(mUserGroupsListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through onBackPressed; super still supplies the return value.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen instead of returning to the
        // previous one.
        Intent intent = new Intent(ReportUserGroupsSolicitationListActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
