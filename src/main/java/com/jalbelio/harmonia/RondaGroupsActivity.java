/*
 * Shows the active groups from the Groups node in a list, each marked by whether it has an entry
 * under InspectionPoints, and opens a group's panel when a row is tapped. A continuous listener on
 * Groups clears mGroups on each change. For each group whose status is true, hasInspectionPoints
 * does a one-time read of InspectionPoints to set the flag, then adds the group, re-sorts by name
 * and rebinds the list. GroupsAdapter and showPanel both index into that same shared mGroups list.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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

public class RondaGroupsActivity extends AppCompatActivity {

    /**
     * Active groups shown in the list, kept sorted by name; refilled from scratch on every Groups
     * change and read by index from the adapter and the click handler.
     */
    private List<Group> mGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ronda_groups);

        // The action bar is null when the theme provides none, so the up button is only enabled
        // when one exists; onOptionsItemSelected sends that button to onBackPressed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        getGroupList();
    }

    private void getGroupList() {
        mGroups = new ArrayList<>();

        DatabaseReference mGroupsDatabase = FirebaseDatabase.getInstance().getReference().child("Groups");
        mGroupsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared before each pass so a change under Groups rebuilds the list instead of
                // appending to it; groups come back one at a time as their inspection-point reads
                // finish.
                mGroups.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    Group group = snapshot.getValue(Group.class);

                    // Groups that fail to map or whose stored status is false are left out of the
                    // list.
                    if (group != null && group.getStatus())
                        hasInspectionPoints(group);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the whole InspectionPoints node once and flags the group when a child keyed by its id
     * exists, e.g. id g1 is flagged when InspectionPoints/g1 exists. The group is added only in
     * this callback, so rows appear as each read returns, and the list is re-sorted and rebound
     * after every addition.
     */
    private void hasInspectionPoints(final Group group) {

        DatabaseReference mInspectionPointsDatabase = FirebaseDatabase.getInstance().getReference().child("InspectionPoints");
        mInspectionPointsDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(group.getId()))
                    group.setInspectionPoint(true);
                else
                    group.setInspectionPoint(false);

                mGroups.add(group);
                sortGroupsByName();
                buildGroupList();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Binds a new adapter over mGroups on each call, so the list shows its current contents and
     * order; the clicked position indexes into that same list.
     */
    private void buildGroupList() {
        ListView mList = (ListView) findViewById(R.id.ronda_group_list);
        GroupsAdapter mAdapter = new GroupsAdapter();
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showPanel(position);
            }
        });
    }

    public class GroupsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView;

            // Reuses the recycled row when the ListView offers one, and inflates custom_groups
            // only otherwise.
            if (convertView == null)
                mView = getLayoutInflater().inflate(R.layout.custom_groups, null);
            else
                mView = convertView;

            CircleImageView groupImageView = mView.findViewById(R.id.groups_image);
            TextView groupsNameView = mView.findViewById(R.id.groupsname_text);

            String image = mGroups.get(position).getImage();

            // No load starts for a null or empty URL; otherwise Picasso fetches the image, scales
            // and crops it to 120 by 120 pixels, and shows the people icon while loading or on
            // failure.
            if (image != null) {
                if (!image.isEmpty()) {
                    Picasso.get()
                            .load(image)
                            .resize(1 * 120, 1 * 120)
                            .centerCrop()
                            .placeholder(R.drawable.ic_people_black_24dp)
                            .error(R.drawable.ic_people_black_24dp)
                            .into(groupImageView);
                }
            }

            groupsNameView.setText(mGroups.get(position).getName());

            // Groups that have inspection points are drawn in bold at 16sp.
            if (mGroups.get(position).isInspectionPoint()) {
                groupsNameView.setTypeface(groupsNameView.getTypeface(), Typeface.BOLD);
                groupsNameView.setTextSize(16);
            }

            return mView;
        }
    }

    /**
     * Hands the chosen group's id, image and name to RondaPanelActivity as extras keyed ID, IMAGE
     * and NAME.
     */
    private void showPanel(int position) {

        Intent i = new Intent(this, RondaPanelActivity.class);
        i.putExtra("ID", mGroups.get(position).getId());
        i.putExtra("IMAGE", mGroups.get(position).getImage());
        i.putExtra("NAME", mGroups.get(position).getName());
        startActivity(i);
    }

    /**
     * String.compareTo is case-sensitive, so names starting in uppercase sort before those
     * starting in lowercase.
     */
    private void sortGroupsByName() {
        Collections.sort(mGroups, new Comparator<Group>() {
            @Override
            public int compare(Group c1, Group c2) {
                return c1.getName().compareTo(c2.getName());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always starts a fresh MainActivity, and finishAffinity closes this activity together
     * with those below it in the task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finishAffinity();
    }
}
