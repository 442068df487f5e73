/*
 * Fans one notification out to the sender's groups through two chained single reads. send lists
 * the groups under the sender's UserGroups entry and, for each one whose status is the Boolean
 * true, sendToGroup reads that group's member list and writes every notification path for it in
 * one multi-path update. Nothing is returned or awaited, and a cancelled read writes nothing for
 * that step. A member of several active groups is written once per group, each time with the same
 * values.
 */
package com.jalbelio.harmonia;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * Writes Notifications/<tool>/<member>/<sender> = {user, message}, as MainActivity reads it, for
 * every member (GroupUsers) of the sender's active groups, the sender left out. With badge set it
 * also writes NotificationsBadge/<tool>/<member>/isSeen = false.
 */
class GroupNotifications {

    /**
     * tool picks the Notifications branch (PanicActivity passes "Panic"), and user and message
     * become the entry's two fields. The call returns at once and the writes happen later, inside
     * the listeners.
     */
    static void send(final String tool, final String senderId, final String user,
                     final String message, final boolean badge) {

        final DatabaseReference mRootDatabase = FirebaseDatabase.getInstance().getReference();

        mRootDatabase.child("UserGroups").child(senderId).child("groups")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot groupSnapshot : dataSnapshot.getChildren()) {
                            // Boolean.TRUE.equals skips a group whose status is missing, false, or
                            // stored as anything other than a boolean, such as the string "true".
                            if (Boolean.TRUE.equals(groupSnapshot.child("status").getValue())) {
                                sendToGroup(mRootDatabase, groupSnapshot.getKey(), tool, senderId, user, message, badge);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    private static void sendToGroup(final DatabaseReference mRootDatabase, String groupId, final String tool,
                                    final String senderId, final String user, final String message,
                                    final boolean badge) {

        mRootDatabase.child("GroupUsers").child(groupId).child("users")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        HashMap<String, Object> notificationUserMap = new HashMap<>();

                        for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                            String userId = (String) userSnapshot.getValue();

                            // Null values and the sender's own id are skipped, so the sender gets
                            // no notification of their own action.
                            if (userId != null && !userId.equals(senderId)) {
                                HashMap<String, String> notificationMap = new HashMap<>();
                                notificationMap.put("user", user);
                                notificationMap.put("message", message);
                                // The key is the full path, so the update replaces this sender's
                                // earlier entry for that member. For example, tool "Panic", member
                                // "u2" and sender "u1" give Notifications/Panic/u2/u1, and a later
                                // alert from u1 overwrites it.
                                notificationUserMap.put("Notifications/" + tool + "/" + userId + "/" + senderId, notificationMap);

                                if (badge) {
                                    notificationUserMap.put("NotificationsBadge/" + tool + "/" + userId + "/isSeen", false);
                                }
                            }
                        }

                        mRootDatabase.updateChildren(notificationUserMap);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
}
