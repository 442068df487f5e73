/*
 * Lists the users under the "Users" database node whose status is true, sorted by user name, and
 * opens UsersPopupActivity with a tapped user's details. onCreateView registers a live listener
 * that rebuilds mUsers and creates a fresh adapter on every change. The adapter and showPopUp both
 * read mUsers by row position, so they always work on the same filtered, sorted list.
 * onDestroyView detaches the listener.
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

public class UsersActiveFragment extends Fragment {

    /**
     * The root view is kept so the listener can find the list view each time the data changes.
     */
    View v;
    /**
     * Holds active users only. It is null until the first snapshot, which is also when the adapter
     * is first set.
     */
    private List<User> mUsers;
    private DatabaseReference mUsersDatabase;
    private ValueEventListener mUsersListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_users_active, container, false);

        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");

        // Fires again on every change under "Users" until onDestroyView. Each time it rebuilds
        // mUsers and installs a new adapter.
        mUsersListener = mUsersDatabase.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mUsers = new ArrayList<>();

                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    User user = postSnapshot.getValue(User.class);
                    // A null result from getValue is skipped rather than added.
                    if (user != null) {
                        // Inactive users never enter mUsers, so row positions count active users
                        // only.
                        boolean status = user.getStatus();

                        if (status){
                            mUsers.add(user);
                        }
                    }
                }

                // Must run before the adapter and the click listener are set, because showPopUp
                // receives a position in the sorted list.
                sortUsersByName();
                UsersActiveAdapter mAdapter = new UsersActiveAdapter();
                ListView mList = v.findViewById(R.id.user_list);
                mList.setAdapter(mAdapter);
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        showPopUp(position);
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tied to the view's lifetime because the listener looks up the list inside v. A later
        // onCreateView registers a fresh listener.
        mUsersDatabase.removeEventListener(mUsersListener);
    }

    public class UsersActiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View mView = convertView;
            if (convertView == null) {
                // Inflated with no parent, so no parent supplies layout params for the row's root.
                mView = getLayoutInflater().inflate(R.layout.custom_users, null);
            }

            CircleImageView userImageView = (CircleImageView)mView.findViewById(R.id.user_image);
            TextView UserNameView = mView.findViewById(R.id.usersname_text);
            UserNameView.setText(mUsers.get(position).getUsername());

            String image = mUsers.get(position).getImage();
            // With no image, Picasso is not called, so a recycled row first gets the layout's
            // default picture back and drops the earlier user's pending load.
            Picasso.get().cancelRequest(userImageView);
            userImageView.setImageResource(R.drawable.user);
            if (image != null && !image.isEmpty()){
                Picasso.get().load(image).resize(120, 120).centerCrop()
                        .placeholder(R.drawable.user).error(R.drawable.user).into(userImageView);
            }

            return mView;
        }
    }

    private void sortUsersByName() {
        Collections.sort(mUsers, new Comparator<User>() {
            @Override
            public int compare(User user1, User t1) {
                // Case-sensitive: "Zoe" sorts before "adam", because String.compareTo places
                // uppercase letters first.
                return user1.getUsername().compareTo(t1.getUsername());
            }
        });
    }

    private void showPopUp(int position) {

        // Every detail is passed as a string extra. Status and profile are converted with
        // toString, so they arrive as "true"/"false" and as the profile number in text form.
        Intent intent = new Intent(getActivity(), UsersPopupActivity.class);
        intent.putExtra("ID", mUsers.get(position).getId());
        intent.putExtra("IMAGE", mUsers.get(position).getImage());
        intent.putExtra("STATUS", Boolean.toString(mUsers.get(position).getStatus()));
        intent.putExtra("NAME", mUsers.get(position).getUsername());
        intent.putExtra("EMAIL", mUsers.get(position).getEmail());
        intent.putExtra("CPF", mUsers.get(position).getCpf());
        intent.putExtra("PHONE", mUsers.get(position).getPhone());
        intent.putExtra("DATEOFBIRTH", mUsers.get(position).getDateofbirth());
        intent.putExtra("PROFILE", Integer.toString(mUsers.get(position).getProfile()));
        startActivity(intent);

    }

}
