/*
 * Lists the signed-in user's contacts, meaning other active users who share at least one active
 * group with them, sorted by username, and opens ChatActivity for a tapped contact. Loading is a
 * chain of Firebase callbacks. A persistent listener on the current user's record triggers a
 * single read of all Users, then a read of the current user's groups, then one read of each
 * remaining user's groups. mUsers, mGroups and mContacts are shared along the chain, and each step
 * reads what the step before it filled. When nobody is signed in, nothing is loaded.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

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

public class ContactsFragment extends Fragment {

    /**
     * Root view; buildContactList finds the ListView through it, so it must be set before any
     * callback runs.
     */
    View v;

    private FirebaseAuth mAuth;
    private String mCurrentUserId;

    /**
     * mUserGroupsDatabase points at the current user's own groups under UserGroups, while
     * mGroupUsersDatabase is the UserGroups root, used to reach any user's groups.
     */
    private DatabaseReference mUserGroupsDatabase, mUsersDatabase, mGroupUsersDatabase;
    // The current user's record and its persistent listener, removed in onDestroyView.
    private DatabaseReference mUserDatabase;
    private ValueEventListener mUserListener;

    /**
     * mUsers holds the active users other than the current one; mContacts is the subset that
     * shares a group, in display order.
     */
    private List<User> mUsers;
    private List<User> mContacts;

    private User mUser;

    /**
     * Active groups of the current user, matched by id against each candidate's groups.
     */
    private List<Group> mGroups;

    public ContactsFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_contacts, container, false);

        getCurrentUserId();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The guard covers the case where nobody was signed in, so getUser never ran and no
        // listener was added.
        if (mUserListener != null) {
            mUserDatabase.removeEventListener(mUserListener);
        }
    }

    /**
     * With no signed-in user the chain stops here, and the list never gets an adapter.
     */
    private void getCurrentUserId() {
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();
        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            initDatabaseInstances();
        }
    }

    private void initDatabaseInstances() {
        // Path UserGroups/<uid>/groups needs mCurrentUserId, which is why this runs only after the
        // id is known.
        mUserGroupsDatabase = FirebaseDatabase.getInstance().getReference().child("UserGroups").child(mCurrentUserId).child("groups");
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        mGroupUsersDatabase = FirebaseDatabase.getInstance().getReference().child("UserGroups");

        getUser(mCurrentUserId);
    }

    private void getUser(String id) {

        // Placeholder until the first snapshot replaces it; that snapshot may set it to null.
        mUser = new User();

        // A persistent listener until the view is destroyed: every change to the current user's
        // record reruns getUsers, getUserGroups and getContactList in turn.
        mUserDatabase = mUsersDatabase.child(id);
        mUserListener = mUserDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mUser = dataSnapshot.getValue(User.class);

                // mUser must be loaded first, because getUsers compares ids against it to leave
                // the current user out. It is null while the user has no record.
                getUsers();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void getUsers() {

        mUsersDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mUsers = new ArrayList<>();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    User mUser = snapshot.getValue(User.class);

                    // Only users whose status is true are kept, and the current user is skipped by
                    // id; without a record of their own there is no one to skip.
                    if ((mUser != null) && (mUser.getStatus())) {
                        if ((ContactsFragment.this.mUser == null) || !ContactsFragment.this.mUser.getId().equals(mUser.getId())) {
                            mUsers.add(mUser);
                        }
                    }
                }

                getUserGroups();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * mGroups is replaced before the read starts, so the previous groups are dropped even if this
     * read is cancelled.
     */
    private void getUserGroups() {

        mGroups = new ArrayList<>();

        mUserGroupsDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot snapshotUserGroups : dataSnapshot.getChildren()) {

                    Group mUserGroup = snapshotUserGroups.getValue(Group.class);

                    if ((mUserGroup != null) && (mUserGroup.getStatus())) {
                        mGroups.add(mUserGroup);
                    }
                }

                // getContactList reads both mUsers and mGroups, and both are filled by this point.
                getContactList();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Starts one read per user in mUsers, and each callback adds at most one entry to mContacts,
     * so answers can arrive in any order. Example: the current user has active groups g1 and g2.
     * User A has g3 and g2, both active, so g2 matches and A is added once. User B has only g1,
     * marked inactive, so B is never added.
     */
    private void getContactList() {
        mContacts = new ArrayList<>();

        for (final User user : mUsers) {
            mGroupUsersDatabase.child(user.getId()).child("groups").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A user becomes a contact once one of their active groups is shared
                    userGroups:
                    for (DataSnapshot snapshotUserGroups : dataSnapshot.getChildren()) {

                        Group mUserGroup = snapshotUserGroups.getValue(Group.class);

                        if ((mUserGroup != null) && (mUserGroup.getStatus())) {
                            for (Group userGroup : mGroups) {
                                if (userGroup.getId().equals(mUserGroup.getId())) {
                                    mContacts.add(user);
                                    // The labeled break leaves both loops at the first shared
                                    // group, so a user who shares several groups is added only
                                    // once.
                                    break userGroups;
                                }
                            }
                        }
                    }

                    // Runs after each user's answer rather than once at the end, because the
                    // per-user reads finish independently.
                    sortContactsByName();
                    buildContactList();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Case-sensitive String.compareTo on usernames, so "Zoe" sorts before "adam".
     */
    private void sortContactsByName() {
        Collections.sort(mContacts, new Comparator<User>() {
            @Override
            public int compare(User user1, User user2) {
                return user1.getUsername().compareTo(user2.getUsername());
            }
        });
    }

    private void buildContactList() {

        // Each call sets a new adapter, which reads mContacts from scratch.
        ListView mList = v.findViewById(R.id.user_list);

        ContactsActiveAdapter mAdapter = new ContactsActiveAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showChat(position);
            }
        });
    }

    private void showChat(int position) {

        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("CURR_USER_ID", mCurrentUserId);
        intent.putExtra("ID", mContacts.get(position).getId());
        intent.putExtra("NAME", mContacts.get(position).getUsername());
        intent.putExtra("PHONE", mContacts.get(position).getPhone());
        // profile is an int and is sent as its decimal string, so 2 becomes "2".
        String mProfile = Integer.toString(mContacts.get(position).getProfile());
        intent.putExtra("PROFILE", mProfile);
        startActivity(intent);

    }

    public class ContactsActiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mContacts.get(position);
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
                // Rows are reused through convertView; without an image URL the picture goes back
                // to the user drawable.
                mView = getLayoutInflater().inflate(R.layout.custom_contacts, null);
            }

            CircleImageView userImageView = mView.findViewById(R.id.contacts_image);
            TextView usersNameView = mView.findViewById(R.id.contactsname_text);

            usersNameView.setText(mContacts.get(position).getUsername());

            String imageUrl = mContacts.get(position).getImage();

            // Both null and empty URLs fall through to the default user drawable.
            if ((imageUrl != null) && (!imageUrl.isEmpty())) {

                // Pixel size for Picasso's resize before center-cropping.
                final int dim = 120;

                Picasso.get()
                        .load(imageUrl)
                        .resize(dim, dim)
                        .centerCrop()
                        .placeholder(R.drawable.user)
                        .error(R.drawable.user)
                        .into(userImageView);
            } else {
                // A recycled row would keep the previous user's picture.
                Picasso.get().cancelRequest(userImageView);
                userImageView.setImageResource(R.drawable.user);
            }

            return mView;
        }
    }
}
