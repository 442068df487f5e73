/*
 * Lists the people the signed-in user has chats with, marking unread chats in bold, and opens a
 * chat when a row is tapped. onCreateView resolves the user and, only if one is signed in,
 * attaches a persistent listener to that user's Chats node. Each chats snapshot starts a new
 * mUsers list and issues one Users lookup per chat, and every finished lookup rebuilds the
 * ListView adapter over mUsers. Tapping a row starts ChatActivity with that user's details and
 * writes the chat's seen flag back as true, which fires the chats listener again and redraws the
 * list.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import java.util.List;
import java.util.Objects;

public class ChatsFragment extends Fragment {

    /**
     * Root reference, set only when a user was signed in at creation; every later database path is
     * built from it.
     */
    private DatabaseReference mRootDatabase;
    /**
     * The signed-in uid: the key of this user's node under Chats, and also passed on to
     * ChatActivity.
     */
    private String mCurrentUserId;
    /**
     * Rows shown by UsersAdapter, which reads this field directly; a row position is used as an
     * index into it in showChat.
     */
    private List<User> mUsers;
    /**
     * Kept so that buildChatList can find the ListView from asynchronous database callbacks after
     * onCreateView has returned.
     */
    private View v;
    // The Chats/<uid> node and its persistent listener, removed in onDestroyView.
    private DatabaseReference mChatsDatabase;
    private ValueEventListener mChatsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_chats, container, false);
        getCurrentUserId();
        // Stays empty, with no adapter set, until the first chats snapshot replaces it; if nobody
        // is signed in, nothing ever replaces it.
        mUsers = new ArrayList<>();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no user was signed in at creation, in which case no listener was attached and
        // there is nothing to remove.
        if (mChatsListener != null) {
            mChatsDatabase.removeEventListener(mChatsListener);
        }
    }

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
        getChats();
    }

    /**
     * This listener stays attached until the view is destroyed, so every change under Chats/<uid>
     * rebuilds mUsers from scratch.
     */
    private void getChats() {
        mChatsDatabase = mRootDatabase.child("Chats").child(mCurrentUserId);
        mChatsListener = mChatsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A new list on each snapshot, so users from an earlier snapshot, and lookups still
                // pending for it, are not listed twice.
                mUsers = new ArrayList<>();
                // The adapter is set before any lookup finishes, so a user with no chats still
                // gets an empty list; children without a seen field are skipped.
                buildChatList();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()){
                    if (dataSnapshot1.hasChild("seen")){
                        // Rows are appended in the order the lookups complete, which need not be
                        // the order of the chat keys.
                        getUser(dataSnapshot1.getKey(), (Boolean) dataSnapshot1.child("seen").getValue(), mUsers);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * A one-off read of Users/<id>. The loaded user is tagged with that chat's seen flag before it
     * is added to users, the list of the snapshot that asked for it.
     */
    private void getUser(String id, final boolean isSeen, final List<User> users) {
        mRootDatabase.child("Users").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User mUser = dataSnapshot.getValue(User.class);
                if (mUser != null) {
                    mUser.setSeen(isSeen);
                    users.add(mUser);
                }
                // Runs even when the Users node is missing, so with N chats one snapshot sets a
                // new adapter N+1 times: once up front and once per lookup.
                buildChatList();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void buildChatList() {
        // A new adapter and click listener are made on every call instead of notifying the old
        // adapter; this works because the adapter holds no data of its own.
        ListView mList = v.findViewById(R.id.user_list);
        UsersAdapter mAdapter = new UsersAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                showChat(i);
            }
        });
    }

    /**
     * i is the tapped row's position, and getItem maps positions to mUsers one to one, so it
     * indexes the same user.
     */
    private void showChat(int i){
        Intent intent = new Intent(getActivity(),ChatActivity.class);
        intent.putExtra("CURR_USER_ID", mCurrentUserId);
        intent.putExtra("ID", mUsers.get(i).getId());
        intent.putExtra("NAME", mUsers.get(i).getUsername());
        intent.putExtra("PHONE", mUsers.get(i).getPhone());
        // The profile number is sent as a string.
        intent.putExtra("PROFILE", Integer.toString(mUsers.get(i).getProfile()));
        startActivity(intent);

        //Update chat isSeen
        mRootDatabase.child("Chats").child(mCurrentUserId).child(mUsers.get(i).getId()).child("seen").setValue(true);
    }

    /**
     * Holds no copy of the data: every call reads the fragment's current mUsers.
     */
    public class UsersAdapter extends BaseAdapter {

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
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            if (mView == null) {
                mView = getLayoutInflater().inflate(R.layout.custom_users, null);
            }

            CircleImageView userImageView = mView.findViewById(R.id.user_image);
            TextView usersNameView = mView.findViewById(R.id.usersname_text);
            usersNameView.setText(mUsers.get(position).getUsername());

            // Both branches set both the style and the color, so a reused row never keeps the
            // previous user's unread styling.
            if (!mUsers.get(position).isSeen()){
                usersNameView.setTypeface(usersNameView.getTypeface(), Typeface.BOLD);
                // requireNonNull throws if the fragment has no context at bind time.
                usersNameView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorPrimary));

            } else {
                usersNameView.setTypeface(usersNameView.getTypeface(), Typeface.NORMAL);
                usersNameView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorBlack));
            }

            String image = mUsers.get(position).getImage();

            // No image load is started for a null or empty URL; the row shows the user drawable.
            // Placeholder and error images cover slow and failed loads.
            if (image != null && !image.isEmpty()) {
                Picasso.get()
                        .load(image)
                        .resize(120, 120)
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
