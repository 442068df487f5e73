/*
 * Shows and sends the messages between the signed-in user and one other user. onCreate reads both
 * ids and the other user's name from the intent, binds a list adapter to mMessages and attaches a
 * persistent database listener to the current user's copy of the thread. Each change rebuilds the
 * whole list. Sending writes the message to both users' copies, plus the chat flags and the
 * notification, in one multi-path update. The new message then appears through the listener rather
 * than being added locally.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Conversation with one user (extras "CURR_USER_ID", "ID", "NAME", "PHONE"). Both users keep each
 * message under Messages/<uid>/<otherUid>/<push>; sending marks the chat unseen for the other user
 * and leaves a Notifications/Chats entry for them.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * mCurrentUserId is the signed-in user and mUserId is the other party. Both are path segments
     * in every read and write here, and mUserName labels the other party's messages.
     */
    private String mCurrentUserId, mUserId, mUserName;

    private DatabaseReference mRootDatabase;

    /**
     * This is the adapter's backing list. It is cleared and refilled in place, so the adapter
     * keeps pointing at the same list object.
     */
    private final List<String> mMessages = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    private EditText mMessageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mCurrentUserId = getIntent().getStringExtra("CURR_USER_ID");
        mUserId = getIntent().getStringExtra("ID");
        mUserName = getIntent().getStringExtra("NAME");

        ((TextView) findViewById(R.id.chat_name_text)).setText(mUserName);
        ((TextView) findViewById(R.id.chat_phone_text)).setText(getIntent().getStringExtra("PHONE"));

        mMessageText = findViewById(R.id.chat_message_text);

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mMessages);
        ((ListView) findViewById(R.id.chat_messages_list)).setAdapter(mAdapter);

        ((Button) findViewById(R.id.chat_send_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        mRootDatabase = FirebaseDatabase.getInstance().getReference();
        loadMessages();
    }

    /**
     * The listener reads only the current user's copy of the thread. Every change delivers the
     * whole thread again, which is why the list is rebuilt rather than appended to.
     */
    private void loadMessages() {
        // Push keys sort by time, so the children arrive oldest first.
        mRootDatabase.child("Messages").child(mCurrentUserId).child(mUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first stops each redelivery of the full thread from duplicating the
                // rows already shown.
                mMessages.clear();
                for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                    // A message whose from equals the current id is labelled "Você". Any other
                    // sender, including a missing from, gets the other user's name. For example,
                    // from = current uid with message "oi" gives the row "Você: oi".
                    String from = mCurrentUserId.equals(messageSnapshot.child("from").getValue()) ? "Você" : mUserName;
                    mMessages.add(from + ": " + messageSnapshot.child("message").getValue());
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void sendMessage() {
        String message = mMessageText.getText().toString().trim();

        // Text that is empty after trimming, such as only spaces, sends nothing and leaves the
        // field as typed.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // One push key is reused for both copies, so the message has the same key, and the same
        // place in time order, in both users' threads.
        String key = mRootDatabase.child("Messages").child(mCurrentUserId).child(mUserId).push().getKey();

        HashMap<String, Object> messageMap = new HashMap<>();
        messageMap.put("message", message);
        messageMap.put("from", mCurrentUserId);
        // The timestamp is the device clock in milliseconds, not the server's time.
        messageMap.put("timestamp", new Date().getTime());

        HashMap<String, String> notificationMap = new HashMap<>();
        notificationMap.put("user", "Mensagem");
        notificationMap.put("message", message);

        // All five paths go into a single updateChildren call, so both message copies, both seen
        // flags and the notification are written together.
        HashMap<String, Object> chatMap = new HashMap<>();
        chatMap.put("Messages/" + mCurrentUserId + "/" + mUserId + "/" + key, messageMap);
        chatMap.put("Messages/" + mUserId + "/" + mCurrentUserId + "/" + key, messageMap);
        // The sender's side is marked seen and the recipient's side unseen. For example, A sending
        // to B sets Chats/A/B/seen = true and Chats/B/A/seen = false.
        chatMap.put("Chats/" + mCurrentUserId + "/" + mUserId + "/seen", true);
        chatMap.put("Chats/" + mUserId + "/" + mCurrentUserId + "/seen", false);
        // The entry is keyed by the sender under the recipient, so a newer message from the same
        // sender replaces the earlier entry instead of adding another.
        chatMap.put("Notifications/Chats/" + mUserId + "/" + mCurrentUserId, notificationMap);

        mRootDatabase.updateChildren(chatMap);

        // The field is cleared without waiting for the write result. The row itself appears only
        // when the listener sees the stored message.
        mMessageText.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
