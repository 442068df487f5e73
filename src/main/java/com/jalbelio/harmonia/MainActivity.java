/*
 * Hosts the signed-in home screen: a navigation drawer that swaps fragments or opens other
 * activities, a header showing the user's name and photo, and a Handler loop that polls the
 * Firebase database. onCreate builds the database references only when a user is signed in, and
 * then starts the loop with this activity as the Runnable. Each run() tick checks connectivity,
 * posts system notifications for pending entries under Notifications and for matching
 * ScheduleEvents, and, for one profile value, opens a round-alarm dialog. Persistent
 * RoundMatchdays listeners are kept in mListeners so that the next tick and onDestroy can detach
 * them.
 */
package com.jalbelio.harmonia;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Runnable {
    /**
     * Request code passed with the location permission request in requestPermission.
     */
    public static final int RequestPermissionCode = 1;
    private FirebaseAuth mAuth;
    private String mCurrentUserId;
    /**
     * Set together in onCreate only when a user is signed in; otherwise they stay null and the
     * polling loop that reads them is never started.
     */
    private DatabaseReference mUserDatabase, mNotificationDatabase,
            mUserGroupsDatabase, mScheduleEventsDatabase, mRootDatabase;
    private TextView mUserName;
    private CircleImageView mImage;

    private static final String CHANNEL_ID = "simplified_coding";
    private static final String CHANNEL_NAME = "Simplified Coding";
    private static final String CHANNEL_DESC = "Simplified Coding Notifications";
    /**
     * Drives the polling loop: the first run() is posted 5 s after onCreate, and each tick posts
     * the next one 30 s later.
     */
    Handler handler = new Handler();

    // "HH:mm" of the last round alarm shown, so each round time opens the dialog once.
    private String mAlarmTime;
    /**
     * Listener registered in onStart and removed in onStop and on logout; onStart replaces it with
     * a fresh instance.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Maps each reference to the persistent listener attached to it, so checkRoundTime and
     * onDestroy can detach exactly those pairs.
     */
    private final Map<DatabaseReference, ValueEventListener> mListeners = new HashMap<>();

    /**
     * Builds a new listener on each call; the local variable shadows the field, and onStart stores
     * the result into the field. A signed-out state sends the user to StartActivity.
     */
    public FirebaseAuth.AuthStateListener getmAuthListener() {
        FirebaseAuth.AuthStateListener mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("TAG", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d("TAG", "onAuthStateChanged:signed_out");
                    sendToStart();
                }
            }
        };
        return mAuthListener;
    }

    /**
     * Stores "session" as "false" through Util.saveSign, opens StartActivity and finishes this
     * activity so Back cannot return to it.
     */
    private void sendToStart() {
        Util.saveSign(getApplicationContext(), "session", "false");
        Intent startIntent = new Intent(getApplicationContext(), StartActivity.class);
        startActivity(startIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Notification channels exist only from API 26; displayNotification posts on CHANNEL_ID,
        // so the channel must be created first there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription(CHANNEL_DESC);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        // Asks for fine location only when it is not already granted; the result callback is not
        // handled in this class.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // On recreation the fragment manager restores the previous fragment itself, so the default
        // ControlPanelFragment is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    new ControlPanelFragment()).commit();
            navigationView.setCheckedItem(R.id.nav_control_panel);
        }

        mUserName = navigationView.getHeaderView(0).findViewById(R.id.nav_username_text);
        mImage = navigationView.getHeaderView(0).findViewById(R.id.nav_user_image);

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();

        // With no signed-in user, no references are built and the loop is not started; the auth
        // listener added in onStart then routes to StartActivity.
        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            mUserDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(mCurrentUserId);
            mNotificationDatabase = FirebaseDatabase.getInstance().getReference().child("Notifications");
            mUserGroupsDatabase = FirebaseDatabase.getInstance().getReference().child("UserGroups").child(mCurrentUserId).child("groups");
            mScheduleEventsDatabase = FirebaseDatabase.getInstance().getReference().child("ScheduleEvents");
            mRootDatabase = FirebaseDatabase.getInstance().getReference();

            buildProfileVisibilityMenu(toolbar.getMenu(), navigationView);
            loadUserNameAndImage();

            // Starts the polling loop; run() reschedules itself only while a user is still signed
            // in.
            handler.postDelayed(this, 5000);
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                RequestPermissionCode);
    }

    /**
     * Reads the user's "profile" once; for any value other than "1" it hides every item in the
     * given toolbar menu and the first drawer item. A missing "profile" field makes requireNonNull
     * throw.
     */
    private void buildProfileVisibilityMenu(Menu menu, NavigationView navigationView) {
        mUserDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String profile = Objects.requireNonNull(dataSnapshot.child("profile").getValue()).toString();

                if (!profile.equals("1")) {
                    for (int i = 0; i < menu.size(); i++) {
                        menu.getItem(i).setVisible(false);
                    }

                    navigationView.getMenu().getItem(0).setVisible(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Closes an open drawer first; otherwise the task moves to the background instead of
     * finishing, so the activity and its Handler loop stay alive.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment()).commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the control panel and logout stay in this activity; the other entries start separate
     * activities. Every branch closes the drawer and returns true, so the tapped item is shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_control_panel) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    new ControlPanelFragment()).commit();
        } else if (id == R.id.nav_profile) {
            Intent profileIntent = new Intent(this, ProfileActivity.class);
            startActivity(profileIntent);
        } else if (id == R.id.nav_password_change) {
            Intent passwordIntent = new Intent(this, PasswordInternalActivity.class);
            startActivity(passwordIntent);
        } else if (id == R.id.nav_about) {
            Intent aboutIntent = new Intent(this, AboutAppActivity.class);
            startActivity(aboutIntent);
        } else if (id == R.id.nav_privacy) {
            Intent privacyIntent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(privacyIntent);
        } else if (id == R.id.nav_logout) {
            // sendToStart below opens StartActivity, so the listener must not open it again.
            mAuth.removeAuthStateListener(mAuthListener);
            FirebaseAuth.getInstance().signOut();
            sendToStart();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAuthListener = getmAuthListener();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(mAuthListener);
    }

    /**
     * Stops the pending run() and detaches every persistent RoundMatchdays listener, so no
     * callbacks reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(this);
        for (Map.Entry<DatabaseReference, ValueEventListener> listener : mListeners.entrySet()) {
            listener.getKey().removeEventListener(listener.getValue());
        }
    }

    /**
     * Reads "username" and "image" once; both must exist, or requireNonNull throws. An image of
     * "default" or an empty string leaves the layout's own header picture.
     */
    private void loadUserNameAndImage() {
        mUserDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String username = Objects.requireNonNull(
                        dataSnapshot.child("username").getValue()).toString();
                final String image = Objects.requireNonNull(
                        dataSnapshot.child("image").getValue()).toString();
                String usernameText = "Olá, " + username;
                mUserName.setText(usernameText);

                if (!image.equals("default") && !image.isEmpty()) {
                    // Loads the photo at 120x120 with centre crop and uses the same drawable as
                    // placeholder and error image; the callback only adds a toast on failure.
                    Picasso.get().load(image).resize(120, 120).centerCrop().placeholder(R.drawable.user_120px).
                            error(R.drawable.user_120px).into(mImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(MainActivity.this, "erro: " + e.toString(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Keeps only groups whose status is true and hands them to verifyScheduleEvents;
     * loadUserGroupsToRounds applies the same filter for the round check.
     */
    private void loadUserGroups() {
        mUserGroupsDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Group> groupsUser = new ArrayList<>();

                for (DataSnapshot groupListSnapshot : dataSnapshot.getChildren()) {
                    Group group = groupListSnapshot.getValue(Group.class);
                    if (group != null && group.getStatus()) {
                        groupsUser.add(group);
                    }
                }

                verifyScheduleEvents(groupsUser);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * currDate is taken once at the start, so every time comparison in the nested callbacks uses
     * the tick's time, not the time each read completes. Day keys come from getCurrentTimestamp.
     */
    private void verifyScheduleEvents(List<Group> groupsUser) {
        final Date currDate = new Date();
        final String mTimestamp = getCurrentTimestamp(currDate.getTime());

        for (Group group : groupsUser) {
            final String groupId = group.getId();

            // First read checks that the group has a node for today's key; only then is that child
            // read and its events parsed.
            mScheduleEventsDatabase.child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(mTimestamp)) {
                        mScheduleEventsDatabase.child(groupId).child(mTimestamp).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                List<ScheduleEvents> scheduleEventsList = new ArrayList<>();

                                for (DataSnapshot eventsListSnapshot : dataSnapshot.getChildren()) {
                                    ScheduleEvents scheduleEvents = eventsListSnapshot.getValue(ScheduleEvents.class);
                                    scheduleEventsList.add(scheduleEvents);
                                }

                                String currHour = getCurrentHour(currDate);
                                String title, text;

                                // An event matches when its "HH:mm" start equals the current
                                // minute or the time one hour ahead: at 14:30 both "14:30" and
                                // "15:30" match. A start stays matched for the whole minute, so
                                // ticks within that minute repost it under the same id 6, which
                                // replaces the shown notification.
                                for (ScheduleEvents scheduleEvent : scheduleEventsList) {
                                    Calendar calendar = Calendar.getInstance();

                                    calendar.setTime(currDate);
                                    calendar.add(Calendar.HOUR, 1);

                                    String beforeHour = getCurrentHour(calendar.getTime());

                                    if (scheduleEvent.getStart_time().equals(beforeHour)
                                            || scheduleEvent.getStart_time().equals(currHour)) {
                                        title = "Agenda";
                                        text = scheduleEvent.getDescription();
                                        displayNotification(ScheduleActivity.class, title, text, 6);
                                        // Marks the schedule badge as unseen for the current user
                                        // each time a schedule notification is posted.
                                        updateNotificationBadge(mCurrentUserId, false);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Writes the flag to NotificationsBadge/Schedules/<userId>/isSeen.
     */
    private void updateNotificationBadge(String userId, boolean status) {
        mRootDatabase.child("NotificationsBadge").child("Schedules").child(userId).child("isSeen").setValue(status);
    }

    /**
     * Formats as 24-hour "HH:mm" in the default locale and time zone, the same form as the stored
     * start times it is compared with.
     */
    private String getCurrentHour(Date currDate) {
        SimpleDateFormat simpleDateFormatArrivals = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return simpleDateFormatArrivals.format(currDate);
    }

    /**
     * Moves the time to midnight of the same local day, then keeps the first 8 digits of the
     * millisecond value and appends five zeros. Milliseconds are not cleared, so the cut zeroes
     * them: 1699999200123 becomes "1699999200000". The cut assumes a 13-digit millisecond value.
     */
    private String getCurrentTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return String.valueOf(calendar.getTime().getTime())
                .substring(0, 8).concat("00000");
    }

    /**
     * With a null title, the text comes from the stored entry: the loop leaves the key of the last
     * child under the user's node, and its "user" and "message" fields become title and text. With
     * a title given, the fixed title and text are used and the entry is only treated as a flag.
     * Either way the user's whole node under tool is then removed, so each entry is notified once.
     */
    private void findNotification(final String tool, final String title, final String text,
                                  final Class mClass, final int idNotification) {
        mNotificationDatabase.child(tool).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(mCurrentUserId)) {
                    if (title == null) {
                        String eventUserId = "";

                        for (DataSnapshot eventSnapshot : dataSnapshot.child(mCurrentUserId).getChildren()) {
                            eventUserId = eventSnapshot.getKey();
                        }

                        if (eventUserId != null && !TextUtils.isEmpty(eventUserId)) {
                            String title = Objects.requireNonNull(dataSnapshot.child(
                                    mCurrentUserId).child(eventUserId).child("user").getValue()).toString();
                            String text = Objects.requireNonNull(dataSnapshot.child(mCurrentUserId).
                                    child(eventUserId).child("message").getValue()).toString();

                            displayNotification(mClass, title, text, idNotification);
                            removeNotification(tool);
                        }
                    } else {
                        displayNotification(mClass, title, text, idNotification);
                        removeNotification(tool);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * idNotification decides which earlier notification is replaced: the same id overwrites, and
     * run() gives each source its own id. Tapping opens mClass, and auto-cancel dismisses the
     * notification.
     */
    private void displayNotification(Class mClass, String title, String text, int idNotification) {
        Intent activityIntent = new Intent(this, mClass);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0, activityIntent, 0
        );

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_chat_red_24dp)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManagerCompat mNoticationMgr = NotificationManagerCompat.from(this);
        mNoticationMgr.notify(idNotification, mBuilder.build());
    }

    /**
     * Deletes every pending entry of the current user under the given node; only a failure is
     * reported, by a toast.
     */
    private void removeNotification(final String tool) {
        mNotificationDatabase.child(tool).child(mCurrentUserId).removeValue().
                addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(),
                                    "falha ao tentar excluir a notificação no banco de dados",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Only warns with a snackbar when there is no active or connecting network; the rest of the
     * tick still runs.
     */
    private void isConected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            Snackbar.make(findViewById(R.id.drawer_layout), "Dispositivo não conectado",
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the round reminder. The start button opens RondaJourneyActivity and dismisses the
     * dialog; the close icon only dismisses it.
     */
    private void showdDialogBoxAlarmRound() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.fragment_ronda_alarm_round_popup);

        ImageView closePopup = dialog.findViewById(R.id.ronda_alarm_close_button);
        Button startButton = dialog.findViewById(R.id.ronda_alarm_button);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ação do botão
                Intent intent = new Intent(getApplicationContext(), RondaJourneyActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (dialog.getWindow() != null) {
            // A colour of 0 is fully transparent, so only the popup layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        dialog.show();
    }

    /**
     * Called on each tick for users with the round profile, with their active groups.
     */
    private void checkRoundTime(List<Group> groupsUser) {
        // Each tick replaces the listeners of the previous tick.
        for (Map.Entry<DatabaseReference, ValueEventListener> listener : mListeners.entrySet()) {
            listener.getKey().removeEventListener(listener.getValue());
        }
        mListeners.clear();

        for (final Group group : groupsUser) {
            final String groupId = group.getId();

            // This is a persistent listener, not a single read. It fires again on every change
            // under this group's RoundMatchdays node, until the next tick replaces it.
            DatabaseReference mRoundMatchdaysDatabase = mRootDatabase.child("RoundMatchdays").child(groupId);
            mListeners.put(mRoundMatchdaysDatabase, mRoundMatchdaysDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    for (DataSnapshot datas : snapshot.getChildren()) {
                        RoundMatchday item = datas.getValue(RoundMatchday.class);

                        // Only active matchdays assigned to the current user and scheduled for
                        // today's weekday go on to read their Rounds.
                        if (item != null && item.isStatus() && item.getIdUser().contentEquals(mCurrentUserId)) {
                            if (isToday(item.isD0(), item.isD1(), item.isD2(), item.isD3(), item.isD4(), item.isD5(), item.isD6())) {
                                mRootDatabase.child("RoundMatchdays").child(groupId).child(item.getId()).child("Rounds").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        for (DataSnapshot unidadeParte : dataSnapshot.getChildren()) {
                                            Round item = unidadeParte.getValue(Round.class);

                                            // Each round's start time is compared with the current
                                            // "HH:mm" in the default time zone.
                                            String startTime = item.getStart_time();

                                            // Obtém a hora e o minuto atuais
                                            android.icu.text.SimpleDateFormat sdf = new android.icu.text.SimpleDateFormat("HH:mm");
                                            String currentTime = sdf.format(new Date());

                                            // Verifica se é hora da ronda
                                            if (startTime.contentEquals(currentTime)) {
                                                // mAlarmTime is shared across all groups and
                                                // listeners: at the first 08:00 match it becomes
                                                // "08:00" and the dialog opens; later matches during
                                                // 08:00, from any tick or group, are skipped, and
                                                // the next distinct round minute opens it again.
                                                if (!currentTime.equals(mAlarmTime)) {
                                                    mAlarmTime = currentTime;
                                                    showdDialogBoxAlarmRound();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            }));
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to the flags, d0 for Sunday through d6 for Saturday; on a
     * Wednesday the result is d3.
     */
    private boolean isToday(boolean d0, boolean d1, boolean d2, boolean d3, boolean d4, boolean d5, boolean d6) {
        boolean result = false;
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                result = d0;
                break;
            case Calendar.MONDAY:
                result = d1;
                break;
            case Calendar.TUESDAY:
                result = d2;
                break;
            case Calendar.WEDNESDAY:
                result = d3;
                break;
            case Calendar.THURSDAY:
                result = d4;
                break;
            case Calendar.FRIDAY:
                result = d5;
                break;
            case Calendar.SATURDAY:
                result = d6;
                break;
        }

        return result;
    }

    /**
     * Same active-group filter as loadUserGroups, but the list goes to checkRoundTime.
     */
    private void loadUserGroupsToRounds() {
        mUserGroupsDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Group> groupsUser = new ArrayList<>();

                for (DataSnapshot groupListSnapshot : dataSnapshot.getChildren()) {
                    Group group = groupListSnapshot.getValue(Group.class);
                    if (group != null && group.getStatus()) {
                        groupsUser.add(group);
                    }
                }

                checkRoundTime(groupsUser);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Round alarms are checked only for users whose "profile" is "5"; a missing field makes
     * requireNonNull throw.
     */
    private void checkIsRoundProfile() {
        mUserDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String profile = Objects.requireNonNull(dataSnapshot.child("profile").getValue()).toString();

                if (profile.equals("5")) {
                    loadUserGroupsToRounds();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * One polling tick. The user is read again here, so a sign-out ends the loop because no next
     * tick is posted. Notification ids 1 to 5 keep each source's notification separate from the
     * others and from the schedule id 6.
     */
    @Override
    public void run() {
        isConected();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();

        if (mCurrentUser != null) {
            checkIsRoundProfile();
            loadUserGroups();

            findNotification("Panic", null, null, ReportPanicListActivity.class, 1);
            findNotification("Events", null, null, ReportUserGroupsEventListActivity.class, 2);
            findNotification("Scraps", null, null, ReportMyScrapListActivity.class, 3);
            findNotification("Solicitations", null, null,
                    ReportUserGroupsSolicitationListActivity.class, 4);
            // Chats use a fixed title and text, so findNotification only checks that an entry
            // exists before notifying and clearing it.
            findNotification("Chats", "Nova mensagem",
                    "Acesse o bate-papo", ChatsActivity.class, 5);

            handler.postDelayed(this, 30000);
        }
    }
}
