/*
 * Lists the signed-in user's groups. The RecyclerView's adapter is given mGroupsUser, and a single
 * read of UserGroups fills that list and notifies the adapter once. The read does not listen for
 * later changes, so the list shows the state from when the screen opened.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's groups, from UserGroups/<uid>/groups.
 */
public class MyGroupsUserActivity extends AppCompatActivity {

    /**
     * Shared with GroupsUserAdapter; items are added to it only inside onDataChange.
     */
    private List<Group> mGroupsUser = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_groups_user);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        RecyclerView mList = findViewById(R.id.my_groups_list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        final GroupsUserAdapter mAdapter = new GroupsUserAdapter(mGroupsUser);
        mList.setAdapter(mAdapter);

        // getCurrentUser must be non-null here, so this screen needs a signed-in user.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("UserGroups").child(uid).child("groups")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot groupSnapshot : dataSnapshot.getChildren()) {
                            // Each child becomes a Group through Firebase's getValue(Class).
                            // GroupNotifications reads the same path and looks at each group's
                            // status.
                            mGroupsUser.add(groupSnapshot.getValue(Group.class));
                        }
                        // One notifyDataSetChanged after the loop redraws the whole list; with no
                        // groups, it stays empty.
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
}
