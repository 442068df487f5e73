/*
 * Lists the groups whose status is false, sorted by name, and opens a popup activity for the
 * tapped group. A value listener on the Groups node, added in onCreateView and removed in
 * onDestroyView, rebuilds mGroups on each change, sorts it, then sets a new adapter and click
 * handler. The adapter draws each row from mGroups by position, loading the group image through
 * Picasso. showPopUp hands the group's fields to the popup as string extras.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

public class GroupsInactiveFragment extends Fragment {

    /**
     * Null until the first snapshot arrives; the adapter is only created after that.
     */
    private List<Group> mGroups;
    View rootView;
    private DatabaseReference mGroupsDatabase;
    /**
     * Kept so onDestroyView removes the same listener that onCreateView added.
     */
    private ValueEventListener mGroupsListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_groups_inactive,container, false);

        final ListView mList = rootView.findViewById(R.id.group_list);
        mGroupsDatabase = FirebaseDatabase.getInstance().getReference().child("Groups");

        // Persistent listener until onDestroyView: mGroups is replaced with a fresh list on every
        // change under Groups, then a new adapter is set.
        mGroupsListener = mGroupsDatabase.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                mGroups = new ArrayList<>();

                for (DataSnapshot itemSnapshot: dataSnapshot.getChildren()) {
                    Group group = itemSnapshot.getValue(Group.class);
                    // Only groups with status false are kept, the complement of
                    // GroupsActiveFragment, so each group shows on exactly one tab.
                    if (group != null)
                        if (!group.getStatus()){
                            mGroups.add(group);
                        }
                }

                // Sorted before the adapter is set, so row positions match the order showPopUp
                // indexes.
                sortGroupsByName();

                GroupsInactiveAdapter mAdapter = new GroupsInactiveAdapter();
                mList.setAdapter(mAdapter);

                // The click handler is reset on each update; its position indexes the latest
                // mGroups.
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showPopUp(position);
                    }

                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further snapshots from touching the ListView once this view is gone.
        mGroupsDatabase.removeEventListener(mGroupsListener);
    }

    public class GroupsInactiveAdapter extends BaseAdapter {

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
        public View getView(int position, View view, ViewGroup viewGroup) {
            View mView;

            if (view == null) {
                // Inflated without a parent, so the row layout's own root layout parameters are
                // not applied.
                mView = getLayoutInflater().inflate(R.layout.custom_groups, null);
            } else {
                mView = view;
            }

            CircleImageView groupImageView = mView.findViewById(R.id.groups_image);
            TextView groupsNameView = mView.findViewById(R.id.groupsname_text);
            groupsNameView.setText(mGroups.get(position).getName());
            String imageUrl = mGroups.get(position).getImage();
            // A missing or empty URL skips Picasso; the row then shows the layout's default image,
            // also when it is recycled from a group with one.
            Picasso.get().cancelRequest(groupImageView);
            groupImageView.setImageResource(R.drawable.ic_image_gray_24dp);
            if (imageUrl != null && !imageUrl.isEmpty()){
                // Picasso loads asynchronously, resizes to 120x120 pixels and center-crops; the
                // people icon shows while loading and when loading fails.
                Picasso.get()
                    .load(imageUrl)
                    .resize(120,120)
                    .centerCrop()
                    .placeholder(R.drawable.ic_people_black_24dp)
                    .error(R.drawable.ic_people_black_24dp)
                    .into(groupImageView);
            }

            return mView;
        }

    }

    /**
     * Case-sensitive ordering by character code; every group name must be non-null.
     */
    private void sortGroupsByName() {
        Collections.sort(mGroups, new Comparator<Group>() {
            public int compare(Group lgr, Group rgr) {
                return lgr.getName().compareTo(rgr.getName());
            }
        });
    }

    private void showPopUp(int position) {
        Intent intent = new Intent(getActivity(),GroupsPopupActivity.class);
        intent.putExtra("ID", mGroups.get(position).getId());
        intent.putExtra("IMAGE", mGroups.get(position).getImage());
        // STATUS travels as the text "true" or "false", like the other extras, which are all
        // strings.
        intent.putExtra("STATUS", Boolean.toString(mGroups.get(position).getStatus()));
        intent.putExtra("NAME", mGroups.get(position).getName());
        intent.putExtra("ADDRESS", mGroups.get(position).getAddress());
        intent.putExtra("CEP", mGroups.get(position).getCep());
        intent.putExtra("PHONE", mGroups.get(position).getPhone());
        // Tells GroupsPopupActivity which screen opened it.
        intent.putExtra("PARENT", "GroupsActivity");
        startActivity(intent);
    }

}
