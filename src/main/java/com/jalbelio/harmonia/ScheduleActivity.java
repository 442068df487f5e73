/*
 * Shows a month calendar of scheduled events for the signed-in user's active groups, with the
 * selected day's events listed below it. Users whose profile is "1" or "2" can also add events
 * through a popup. onCreate resolves the user and the database references first, because every
 * later read and write uses them. loadUserGroups fetches the user's active groups, then marks
 * event days on the calendar and fills the shared list that ScheduleAdapter renders. Events live
 * at ScheduleEvents/<group id>/<day key>/<push id>; the day key is mTimestamp, which a day tap
 * replaces and a save reuses before reloading.
 */
package com.jalbelio.harmonia;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ScheduleActivity extends AppCompatActivity {

    /**
     * Calendar widget: a day tap on it selects the day whose events are listed, and
     * fillScheduledEventInCalendar rebuilds its markers.
     */
    CompactCalendarView compactCalendar;
    /**
     * Formats the action bar title as two-digit month and year, both at launch and on every month
     * scroll.
     */
    private SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM yyyy", Locale.getDefault());
    /**
     * Day currently selected: today at launch, then the tapped date; the insert popup shows it in
     * long form.
     */
    private Date mFullDate;
    /**
     * Group picked in the popup spinner; its name is copied into a saved event as group_name.
     */
    private Group mGroup;
    /**
     * Starts as the placeholder's id "0", so a save before the spinner reports a selection is
     * refused.
     */
    private String mGroupId = "0";
    /**
     * Key of the selected day's node under each group in ScheduleEvents; both the day listing and
     * a new event use it.
     */
    private String mTimestamp;
    /**
     * The same list object is handed to ScheduleAdapter, so rows change by clearing or adding here
     * and then calling notifyDataSetChanged.
     */
    private List<ScheduleEvents> scheduleEventsList = new ArrayList<>();
    private ScheduleAdapter mAdapter;
    /**
     * Entries of the popup spinner: active groups sorted by name, with the placeholder first;
     * rebuilt each time the popup opens.
     */
    private List<Group> mGroups;
    /**
     * Empty until the user-groups read returns, so a day tapped before then lists nothing yet.
     */
    private List<Group> mGroupsUser = new ArrayList<>();
    /**
     * These references are set only when a user is signed in (see getCurrentUserId).
     */
    private DatabaseReference mRootDatabase;
    private DatabaseReference mUserDatabase;
    private DatabaseReference mUserGroupsDatabase;
    private String mCurrentUserId;
    /**
     * Id passed to NotificationManager.cancel; only a notification posted under this same id is
     * removed.
     */
    private static final int MY_NOTIFICATION_ID = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        Date currDate = new Date();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(dateFormatMonth.format(currDate)); // show current month in Action Bar
        }

        mFullDate = currDate;  // set to current date

        // Must run before the calls below, because showNewEventButton, loadUserGroups and
        // updateNotificationBadge use the user id and references it sets.
        getCurrentUserId();

        RecyclerView mScheduleEventsList = findViewById(R.id.schedule_events_recycle);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(ScheduleActivity.this);
        mAdapter = new ScheduleAdapter(scheduleEventsList);
        mScheduleEventsList.setHasFixedSize(true);
        mScheduleEventsList.setLayoutManager(mLinearLayout);
        mScheduleEventsList.setAdapter(mAdapter);

        // Day key for today at launch, built by getCurrentTimestamp; see there for how the digits
        // are derived.
        mTimestamp = getCurrentTimestamp(mFullDate.getTime()); // get current timestamp to load events on activity loads

        compactCalendar = findViewById(R.id.schedule_calendar);
        compactCalendar.setUseThreeLetterAbbreviation(true);  // show 3-letters day names
        compactCalendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // A tap replaces the day key with the tapped date's milliseconds as given, then
                // reloads that day's list for the groups already loaded.
                mFullDate = dateClicked;  // set new date
                mTimestamp = String.valueOf(mFullDate.getTime());
                loadScheduleEventsByDate();
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // update date on Action Bar
                if (actionBar != null) {
                    actionBar.setTitle(dateFormatMonth.format(firstDayOfNewMonth));
                }
            }
        });

        // showNewEventButton and loadUserGroups only start one-time reads; their callbacks run
        // later, in no fixed order.
        showNewEventButton();
        loadUserGroups();
        removeNotification();
        updateNotificationBadge(mCurrentUserId);
    }

    /**
     * Sets NotificationsBadge/Schedules/<user id>/isSeen to true each time the screen opens; the
     * write is not awaited.
     */
    private void updateNotificationBadge(String userId) {
        mRootDatabase.child("NotificationsBadge")
                .child("Schedules")
                .child(userId)
                .child("isSeen")
                .setValue(true);
    }

    private void removeNotification() {
        // remove notification from status bar
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MY_NOTIFICATION_ID);
    }

    /**
     * With no signed-in user nothing is assigned, leaving mCurrentUserId and all three references
     * null.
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
        // Points at the user's membership list, which loadUserGroups reads.
        mUserGroupsDatabase = mRootDatabase.child("UserGroups").child(mCurrentUserId).child("groups");
        mUserDatabase = mRootDatabase.child("Users").child(mCurrentUserId);
    }

    /**
     * Reads the user's record once; profiles "1" and "2" get a visible button that opens the
     * insert popup.
     */
    private void showNewEventButton() {
        mUserDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // checking user profile
                String profile = Objects.requireNonNull(dataSnapshot.child("profile").getValue()).toString();

                Button new_event_button = findViewById(R.id.schedule_new_event_button);
                if (profile.equals("1") || profile.equals("2")) {
                    new_event_button.setVisibility(View.VISIBLE);
                    new_event_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // open popup
                            buildDialogBoxInsertEvent();
                        }
                    });
                } else {
                    // make it invisible
                    new_event_button.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Moves the given milliseconds to the start of that local day: hour, minute and second are set
     * to zero, and milliseconds are left untouched. It then keeps the first eight digits and pads
     * with five zeros. For a 13-digit value such as 1234567890123 the result is "1234567800000",
     * so the last five digits, which include the leftover milliseconds, become zero.
     */
    private String getCurrentTimestamp(long stamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return String.valueOf(calendar.getTime().getTime()).substring(0, 8).concat("00000");
    }

    private void fillScheduledEventInCalendar() {

        // Drops the markers from an earlier call first, because loadUserGroups runs this again
        // after each save.
        compactCalendar.removeAllEvents();

        // One read per active group; each adds a marker for every day key found, so a day used by
        // several groups gets several markers.
        for (final Group group : mGroupsUser) {

            // load all events
            mRootDatabase.child("ScheduleEvents").child(group.getId())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (snapshot.getKey() != null) {
                            // Day keys are expected to be numeric strings; a non-numeric key makes
                            // parseLong throw.
                            long l = Long.parseLong(snapshot.getKey());
                            // Every marker has the same yellow colour and fixed label; only its
                            // time differs.
                            Event ev = new Event(Color.YELLOW, l, "Teachers' Professional Day");
                            compactCalendar.addEvent(ev);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    private void loadScheduleEventsByDate() {
        // Clears the list once; each group's callback then appends its events as it arrives, so
        // the rows fill in group by group.
        scheduleEventsList.clear();

        for (final Group group : mGroupsUser) {
            mRootDatabase.child("ScheduleEvents").child(group.getId())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // First checks the group's whole node for the day key, then reads that day's
                    // child again to get its events.
                    if (dataSnapshot.hasChild(mTimestamp)) {
                        mRootDatabase.child("ScheduleEvents")
                                .child(group.getId())
                                .child(mTimestamp)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    // Each child is one event keyed by its push id, mapped onto
                                    // ScheduleEvents.
                                    ScheduleEvents events = snapshot.getValue(ScheduleEvents.class);
                                    scheduleEventsList.add(events);
                                }
                                // Sorts again after each group's batch, so the merged list stays
                                // in start-time order.
                                sortScheduleEventsByHour();
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    } else {
                        // No events of this group on the day; other groups' events stay listed
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Opens the insert popup for the selected day. The spinner fills only after the Groups read
     * returns, and until a real group is picked the save check refuses to save.
     */
    public void buildDialogBoxInsertEvent() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.fragment_schedule_popup);
        final Spinner mGroupsSpin;
        TextView dateText;
        ImageView closePopup;
        Button cancelButton;
        Button saveButton;

        // Initialize elements
        mGroupsSpin = dialog.findViewById(R.id.schedule_group_spinner);
        dateText = dialog.findViewById(R.id.schedule_date_text);
        closePopup = dialog.findViewById(R.id.schedule_popup_close_button);
        cancelButton = dialog.findViewById(R.id.schedule_cancel_button);
        saveButton = dialog.findViewById(R.id.schedule_save_button);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

        // Long day format only for the popup; the field dateFormatMonth formats the title.
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("E dd MMM yyyy", Locale.getDefault());
        dateText.setText(dateFormatDay.format(mFullDate));

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation happens in insertScheduleEvent; an invalid save leaves the popup open
                // and shows no message.
                insertScheduleEvent(dialog);
            }
        });

        buildGroups(mGroupsSpin);
    }

    /**
     * Saves only with a description and a real group; "0" is the placeholder entry. mGroupId is
     * "0" until the spinner reports a selection. Start and end times are saved as typed.
     */
    private void insertScheduleEvent(Dialog dialog) {
        TextInputEditText eventText = dialog.findViewById(R.id.schedule_event_text);
        EditText startTimeText = dialog.findViewById(R.id.schedule_start_time_text);
        EditText endTimeText = dialog.findViewById(R.id.schedule_end_time_text);

        String mEvent = Objects.requireNonNull(eventText.getText()).toString();
        String mStartTime = startTimeText.getText().toString();
        String mEndTime = endTimeText.getText().toString();

        if (!TextUtils.isEmpty(mEvent) && !mGroupId.equals("0")) {
            // push().getKey() only generates a new unique key on the client; nothing is written
            // until updateChildren runs.
            String id = mRootDatabase.child("ScheduleEvents").child(mGroupId).child(mTimestamp).push().getKey();

            HashMap<String, String> scheduleMap = new HashMap<>();

            // The key is also stored inside the event, so ScheduleAdapter can rebuild
            // ScheduleEvents/<group_id>/<timestamp>/<id> when deleting.
            scheduleMap.put("id", id);
            scheduleMap.put("group_id", mGroupId);
            scheduleMap.put("group_name", mGroup.getName());
            scheduleMap.put("description", mEvent);
            scheduleMap.put("start_time", mStartTime);
            scheduleMap.put("end_time", mEndTime);
            scheduleMap.put("timestamp", mTimestamp);

            HashMap<String, Object> scheduleUserMap = new HashMap<>();
            // A multi-path update with this single key writes the whole event map at its full
            // path.
            scheduleUserMap.put("ScheduleEvents/" + mGroupId + "/" + mTimestamp + "/" + id, scheduleMap);

            // The completion listener only logs an error; the dismiss and snackbar below do not
            // wait for it.
            mRootDatabase.updateChildren(scheduleUserMap, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                    if(databaseError != null) {
                        Log.d("SCHEDULE_LOG" , databaseError.getMessage());
                    }
                }
            });

            dialog.dismiss();

            Snackbar.make(findViewById(R.id.schedule_activity), "Ok, evento agendado!", Snackbar.LENGTH_LONG).show();

            // Reloads the groups, calendar markers and selected day's list so that the new event
            // shows.
            loadUserGroups();
        }
    }

    /**
     * Reads the user's memberships once; the two calls at the end must follow the rebuild, because
     * both loop over mGroupsUser.
     */
    private void loadUserGroups() {
        mUserGroupsDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                mGroupsUser = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Group group = snapshot.getValue(Group.class);
                    // Keeps only groups whose status is true; these drive both the calendar
                    // markers and the day list.
                    if (group != null && group.getStatus()) {
                        mGroupsUser.add(group);
                    }
                }

                // update calendar events icons
                fillScheduledEventInCalendar();

                // load user events
                loadScheduleEventsByDate();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads every group under Groups, not only the user's own, and keeps the active ones.
     */
    private void buildGroups(final Spinner mGroupsSpin) {
        mGroups = new ArrayList<>();
        final DatabaseReference mGroupsDatabase = FirebaseDatabase.getInstance().getReference().child("Groups");
        mGroupsDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot groupsSnapshot: dataSnapshot.getChildren()) {
                    Group group = groupsSnapshot.getValue(Group.class);
                    if (group != null && group.getStatus()) {
                        mGroups.add(group);
                    }
                }
                // Sorts before inserting the placeholder, so the placeholder stays at position 0
                // whatever its name.
                sortGroupsByName();
                Group group = new Group("0", "-- Selecionar grupo --");
                mGroups.add(0, group);
                buildGroupList(mGroupsSpin);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void buildGroupList(Spinner mGroupsSpin) {
        // ArrayAdapter shows each Group by its toString().
        ArrayAdapter<Group> mAdapterGroup = new ArrayAdapter<>(ScheduleActivity.this, android.R.layout.simple_spinner_item, mGroups);
        mAdapterGroup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGroupsSpin.setAdapter(mAdapterGroup);
        // A selection writes both mGroup and mGroupId, so the saved group_id and group_name always
        // come from the same entry; picking the placeholder sets mGroupId back to "0".
        mGroupsSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mGroup = (Group) parent.getSelectedItem();
                mGroupId = mGroup.getId();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    private void sortGroupsByName() {
        Collections.sort(mGroups, new Comparator<Group>() {
            @Override
            public int compare(Group lhs, Group rhs) {
                // Plain String.compareTo, so the order is case-sensitive and uppercase names sort
                // before lowercase ones.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    private void sortScheduleEventsByHour() {
        Collections.sort(scheduleEventsList, new Comparator<ScheduleEvents>() {
            @Override
            public int compare(ScheduleEvents o, ScheduleEvents t1) {
                // Compares the start times as typed text: "09:00" comes before "10:00", but "9:00"
                // comes after it.
                return o.getStart_time().compareTo(t1.getStart_time());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled the same way as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen, instead of returning to
        // whatever screen came before.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
