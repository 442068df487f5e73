/*
 * Builds a control panel of image buttons, each opening another screen or a check-in popup, and
 * shows or hides groups of them by the signed-in user's profile code read from the Firebase
 * Realtime Database. onCreateView binds the views and then getCurrentUserId, which starts every
 * database read only when a user is signed in. Live listeners swap icons for badge versions when
 * there are unseen chats, solicitations with status "true", or unseen notification flags, and
 * onDestroyView removes them. The check-in popup chains reads: groups fill one spinner, and a
 * chosen group loads its checklists into a second spinner. The chosen ids go into fields that the
 * insert button and the ronda report buttons read. Those same group fields are also written by
 * loadUserGroup for profiles "3" and "5", so the two paths share state.
 */
package com.jalbelio.harmonia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One onClick serves every button, which is why each ImageButton registers the fragment itself as
 * its listener and onClick switches on the view id.
 */
public class ControlPanelFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView before getCurrentUserId runs, because getChats, loadGroupUsers,
     * loadSolicitations and loadNotificationsBadge all build their paths from it.
     */
    private DatabaseReference mRootDatabase;

    // The live listeners of the panel, removed in onDestroyView. loadUserGroup's listener has its
    // own fields, because its path is the same as loadUserGroups' one.
    private final Map<DatabaseReference, ValueEventListener> mListeners = new HashMap<>();
    /**
     * Set only by loadUserGroup, which runs for profiles "3" and "5"; for any other profile both
     * stay null, which is why onDestroyView checks the listener first.
     */
    private DatabaseReference mUserGroupDatabase;
    private ValueEventListener mUserGroupListener;

    /**
     * mCurrentUserId is the Firebase Auth uid, and stays null when no user is signed in. profile
     * is the code string from Users/<uid>/profile, and onClick compares it with "1" to "5". It is
     * only set when buildProfileVisibilityButton's read returns.
     */
    private String mCurrentUserId, profile;

    /**
     * Rebuilt on each read: active groups or checklists, with a placeholder whose id is "0" always
     * at index 0.
     */
    private List<Group> mGroupsUser;
    private List<CheckList> mChecklistsGroup;

    /**
     * These point at the spinners of the most recently opened check-in dialog, not at views of the
     * fragment layout, and are reassigned each time the dialog is built.
     */
    Spinner mGroupsSpin, mChecklistsSpin;

    /**
     * Current group and checklist choice. An id of "0" means the placeholder entry is selected.
     * mGroupId and mGroupName are written both by the dialog's group spinner and by loadUserGroup,
     * and whichever wrote last is what the ronda report buttons send.
     */
    private String mGroupId, mChecklistId,
            mGroupName, mChecklistName;

    /**
     * Each is bound in onCreateView. Several pairs, such as the two groups buttons and the two
     * panic buttons, lead to the same screen in onClick.
     */
    ImageButton chats_button, reports_button, users_button, schedule_button, my_groups_button,
            my_groups_button2, check_lists_button, ronda_button, ronda_button2, ronda_button3, ronda_button4,
            userful_phone_number_button, panic_button, panic_button2, solicitation_button, scraps_button,
            event_button, check_in_button;

    /**
     * Row containers whose visibility the profile switch in buildProfileVisibilityButton sets.
     */
    private LinearLayout ll_my_groups_button, ll_checklist_button, ll_ronda_button, ll_solicitation_button,
            ll_checkin_button, ll_users_button, ll_reports_button, ll_calendar_button, ll_ronda_button3,
            ll_group_1, ll_group_2, ll_group_3, ll_group_4, ll_group_6, ll_group_7;

    /**
     * Swapped by showProgress: the form is hidden while the progress view shows, and the reverse.
     */
    private View mProgressView, mFormView;

    View v;

    public ControlPanelFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field. The parameter of onClick has the same name and shadows it there.
        v = inflater.inflate(R.layout.fragment_control_panel, container, false);

        mFormView = v.findViewById(R.id.control_panel_form);
        mProgressView = v.findViewById(R.id.control_panel_progress);

        // The form stays hidden until buildProfileVisibilityButton's read returns, which is also
        // when profile is first set for onClick to compare.
        showProgress(true);

        // Each button gets the fragment as its click listener, so onClick's switch on the view id
        // decides what a tap does.
        chats_button = (ImageButton) v.findViewById(R.id.chat_button);
        chats_button.setOnClickListener(this);

        check_in_button = (ImageButton) v.findViewById(R.id.checkin_button);
        check_in_button.setOnClickListener(this);

        check_lists_button = (ImageButton) v.findViewById(R.id.check_lists_button);
        check_lists_button.setOnClickListener(this);

        event_button = (ImageButton) v.findViewById(R.id.event_logs_button);
        event_button.setOnClickListener(this);

        my_groups_button = (ImageButton) v.findViewById(R.id.my_groups_button);
        my_groups_button.setOnClickListener(this);

        panic_button = (ImageButton) v.findViewById(R.id.panic_button);
        panic_button.setOnClickListener(this);

        reports_button = (ImageButton) v.findViewById(R.id.reports_button);
        reports_button.setOnClickListener(this);

        schedule_button = (ImageButton) v.findViewById(R.id.schedule_button);
        schedule_button.setOnClickListener(this);

        solicitation_button = (ImageButton) v.findViewById(R.id.solicitations_button);
        solicitation_button.setOnClickListener(this);

        scraps_button = (ImageButton) v.findViewById(R.id.scraps_button);
        scraps_button.setOnClickListener(this);

        users_button = (ImageButton) v.findViewById(R.id.users_button);
        users_button.setOnClickListener(this);

        userful_phone_number_button = (ImageButton) v.findViewById(R.id.useful_phone_numbers_button);
        userful_phone_number_button.setOnClickListener(this);

        ronda_button = (ImageButton) v.findViewById(R.id.ronda_button);
        ronda_button.setOnClickListener(this);

        my_groups_button2 = (ImageButton) v.findViewById(R.id.my_groups_button2);
        my_groups_button2.setOnClickListener(this);

        ronda_button2 = (ImageButton) v.findViewById(R.id.ronda_button2);
        ronda_button2.setOnClickListener(this);

        panic_button2 = (ImageButton) v.findViewById(R.id.panic_button2);
        panic_button2.setOnClickListener(this);

        ronda_button3 = (ImageButton) v.findViewById(R.id.ronda_button3);
        ronda_button3.setOnClickListener(this);

        ronda_button4 = (ImageButton) v.findViewById(R.id.ronda_report_button);
        ronda_button4.setOnClickListener(this);

        // Linear Layout views assignment
        ll_my_groups_button = (LinearLayout) v.findViewById(R.id.ll_my_groups_button);
        ll_checklist_button = (LinearLayout) v.findViewById(R.id.ll_checklists_button);
        ll_group_1 = (LinearLayout) v.findViewById(R.id.ll_group_1);
        ll_group_2 = (LinearLayout) v.findViewById(R.id.ll_group_2);
        ll_group_3 = (LinearLayout) v.findViewById(R.id.ll_group_3);
        ll_group_6 = (LinearLayout) v.findViewById(R.id.ll_group_6);
        ll_group_7 = (LinearLayout) v.findViewById(R.id.ll_group_7);
        ll_solicitation_button = (LinearLayout) v.findViewById(R.id.ll_solicitations_button);
        ll_checkin_button = (LinearLayout) v.findViewById(R.id.ll_checkin_button);
        ll_group_4 = (LinearLayout) v.findViewById(R.id.ll_group_4);
        ll_users_button = (LinearLayout) v.findViewById(R.id.ll_users_button);
        ll_reports_button = (LinearLayout) v.findViewById(R.id.ll_reports_button);
        ll_calendar_button = (LinearLayout) v.findViewById(R.id.ll_calendar_button);
        ll_ronda_button = (LinearLayout) v.findViewById(R.id.ll_ronda_button);
        ll_ronda_button3 = (LinearLayout) v.findViewById(R.id.ll_ronda_button3);

        // Must come before getCurrentUserId, whose helpers read mRootDatabase straight away.
        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        // Starts the profile read and all badge listeners. With no signed-in user nothing is read,
        // and the progress view stays shown.
        getCurrentUserId();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Removes each live listener kept in mListeners. These are the chats, user groups,
        // solicitation and notification badge listeners.
        super.onDestroyView();
        for (Map.Entry<DatabaseReference, ValueEventListener> listener : mListeners.entrySet()) {
            listener.getKey().removeEventListener(listener.getValue());
        }
        // Null unless loadUserGroup ran, so only profiles "3" and "5" have this listener to
        // remove.
        if (mUserGroupListener != null) {
            mUserGroupDatabase.removeEventListener(mUserGroupListener);
        }
    }

    private void getCurrentUserId() {
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance();

        FirebaseUser mCurrentUser = mAuth.getCurrentUser();
        // Every read below needs the uid in its path, so a missing user skips them all.
        if(mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            buildProfileVisibilityButton();
            getChats();
            getSolicitations();
            loadNotificationsBadge(mCurrentUserId);
        }
    }

    /**
     * Sets the visibility at once and sets it again when the fade ends, so the end state holds
     * after the alpha animation. With show true, the form goes GONE and fades to alpha 0, while
     * the progress view goes VISIBLE and fades to 1.
     */
    private void showProgress(final boolean show) {
        // Platform duration, in milliseconds, used for both fades.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views whose id has no case fall through to default and do nothing.
        switch (v.getId()){
            case R.id.reports_button:{
                Intent i = new Intent(getActivity(), ReportActivity.class);
                startActivity(i);
                break;
            }
            case R.id.users_button:{
                Intent i = new Intent(getActivity(), UsersActivity.class);
                startActivity(i);
                break;
            }
            case R.id.chat_button: {
                Intent i = new Intent(getActivity(), ChatsActivity.class);
                startActivity(i);
                break;
            }
            case R.id.schedule_button: {
                Intent i = new Intent(getActivity(), ScheduleActivity.class);
                startActivity(i);
                break;
            }
            // Profile "1" opens GroupsActivity; every other profile value opens
            // MyGroupsUserActivity.
            case R.id.my_groups_button: case R.id.my_groups_button2: {
                Intent i;
                if (profile.equals("1")){
                    i = new Intent(getActivity(), GroupsActivity.class);
                } else {
                    i = new Intent(getActivity(), MyGroupsUserActivity.class);
                }
                startActivity(i);
                break;
            }
            case R.id.check_lists_button: {
                Intent i = new Intent(getActivity(), CheckListsActivity.class);
                startActivity(i);
                break;
            }
            case R.id.ronda_button: {
                Intent i = new Intent(getActivity(), RondaGroupsActivity.class);
                startActivity(i);
                break;
            }
            case R.id.ronda_button2: {
                Intent i = new Intent(getActivity(), RondaJourneyActivity.class);
                startActivity(i);
                break;
            }
            // Sends mGroupId and mGroupName as they stand. For profiles "3" and "5" these come
            // from loadUserGroup's first active group, and are null until that read returns.
            // Choosing a group in the check-in dialog replaces them.
            case R.id.ronda_button3: case R.id.ronda_report_button: {
                Intent i = new Intent(getActivity(), ReportRondaActivity.class);
                i.putExtra("ID_GROUP", mGroupId);
                i.putExtra("NAME_GROUP", mGroupName);
                startActivity(i);
                break;
            }
            case R.id.useful_phone_numbers_button: {
                Intent i = new Intent(getActivity(), UsefulPhoneNumberActivity.class);
                startActivity(i);
                break;
            }
            case R.id.panic_button: case R.id.panic_button2: {
                Intent i = new Intent(getActivity(), PanicActivity.class);
                startActivity(i);
                break;
            }
            case R.id.solicitations_button: {
                Intent i;
                // Profiles "1" and "2" open the list of solicitations across user groups; any
                // other profile opens SolicitationActivity.
                if (profile.equals("1") || profile.equals("2") ){
                    i = new Intent(getActivity(), ReportUserGroupsSolicitationListActivity.class);
                }else{
                    i = new Intent(getActivity(), SolicitationActivity.class);
                }

                startActivity(i);
                break;
            }
            case R.id.event_logs_button: {
                Intent i;
                // Only profile "4" opens EventActivity; the others open the event list, which also
                // receives the profile code.
                if (profile.equals("4")) {
                    i = new Intent(getActivity(), EventActivity.class);
                } else {
                    i = new Intent(getActivity(), ReportUserGroupsEventListActivity.class);
                    i.putExtra("PROFILE", profile);
                }
                startActivity(i);
                break;
            }
            case R.id.scraps_button: {
                Intent i;
                // Profile "1" opens ScrapsActivity; all others open ReportMyScrapListActivity.
                if (profile.equals("1")){
                    i = new Intent(getActivity(), ScrapsActivity.class);
                } else {
                    i = new Intent(getActivity(), ReportMyScrapListActivity.class);
                }
                startActivity(i);
                break;
            }
            case R.id.checkin_button: {
                // The only button that opens a popup instead of an activity.
                buildDialogBoxCheckIn();
                break;
            }
            default: {}
        }
    }

    private void buildProfileVisibilityButton() {
        // A single read, so a profile change in the database takes effect only when the view is
        // created again.
        DatabaseReference mUserDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(mCurrentUserId);
        mUserDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The user may have left the panel before the read returned.
                if (getActivity() == null) return;

                // Throws a NullPointerException when the user node has no profile child. Any
                // stored value is turned into its string form, so a number 1 also matches "1".
                profile = Objects.requireNonNull(dataSnapshot.child("profile").getValue()).toString();

                // Buttons visibility by user profile
                switch (profile){
                    // Shows seven of the row containers, all except ll_ronda_button3 and the
                    // ll_group_ rows.
                    case "1":{
                        ll_solicitation_button.setVisibility(View.VISIBLE);
                        ll_calendar_button.setVisibility(View.VISIBLE);
                        ll_checkin_button.setVisibility(View.VISIBLE);
                        ll_users_button.setVisibility(View.VISIBLE);
                        ll_reports_button.setVisibility(View.VISIBLE);
                        ll_checklist_button.setVisibility(View.VISIBLE);
                        ll_ronda_button.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "2":{
                        ll_solicitation_button.setVisibility(View.VISIBLE);
                        ll_calendar_button.setVisibility(View.VISIBLE);
                        ll_checkin_button.setVisibility(View.VISIBLE);

                        break;
                    }
                    // Besides showing three rows, loads the user's first active group so the ronda
                    // report button has a group to send.
                    case "3":{
                        ll_solicitation_button.setVisibility(View.VISIBLE);
                        ll_calendar_button.setVisibility(View.VISIBLE);
                        ll_ronda_button3.setVisibility(View.VISIBLE);

                        loadUserGroup();

                        break;
                    }
                    // Changes no visibility, so every view keeps the visibility it already has.
                    case "4":{

                        break;
                    }
                    // Hides group rows 1 to 3, shows rows 6 and 7, and loads the first active
                    // group as in profile "3".
                    case "5":{


                        ll_group_1.setVisibility(View.GONE);
                        ll_group_2.setVisibility(View.GONE);
                        ll_group_3.setVisibility(View.GONE);
                        ll_group_6.setVisibility(View.VISIBLE);
                        ll_group_7.setVisibility(View.VISIBLE);

                        loadUserGroup();

                        break;
                    }
                }

                // Runs for every profile value, including ones no case matches. It does not run
                // when the read is cancelled, which leaves the progress view showing.
                showProgress(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }

    /**
     * A new Dialog is built on every check-in tap, and the spinner fields are pointed at its
     * views. Without a context nothing is shown.
     */
    private void buildDialogBoxCheckIn() {
        if (getContext() != null) {
            final Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.fragment_check_in_popup);

            ImageView closePopup = dialog.findViewById(R.id.check_in_popup_close_button);
            mGroupsSpin = dialog.findViewById(R.id.check_in_popup_group_spinner);
            mChecklistsSpin = dialog.findViewById(R.id.check_in_popup_check_list_spinner);
            Button insertButton = dialog.findViewById(R.id.check_in_popup_insert_button);

            insertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both ids must be set and must not be the placeholder "0". Otherwise the tap
                    // is ignored and the dialog stays open.
                    if (mGroupId != null && mChecklistId != null) {
                        if (!mGroupId.equals("0") && !mChecklistId.equals("0")){
                            dialog.dismiss();

                            Intent i = new Intent(getActivity(), CheckInCheckListActivity.class);
                            i.putExtra("ID_USER", mCurrentUserId);
                            i.putExtra("ID_GROUP", mGroupId);
                            i.putExtra("ID_CHECKLIST", mChecklistId);
                            i.putExtra("GROUP_NAME", mGroupName);
                            i.putExtra("CHECKLIST_NAME", mChecklistName);
                            startActivity(i);
                        }
                    }
                }
            });

            // Runs after the spinner fields are assigned, because the read's callback fills
            // mGroupsSpin.
            buildUserGroups();

            closePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            if (dialog.getWindow() != null){
                // Replaces the window's default background with a transparent one, so only what
                // the popup layout draws is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }
    }

    /**
     * One-time read of UserGroups/<uid>/groups that keeps groups whose getStatus is true. For
     * example, three stored groups with one inactive give a list of three: the placeholder and two
     * groups.
     */
    private void buildUserGroups() {
        DatabaseReference mUserGroupsDatabase = FirebaseDatabase.getInstance().getReference().child("UserGroups").child(mCurrentUserId).child("groups");

        mUserGroupsDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mGroupsUser = new ArrayList<>();

                for (DataSnapshot userGroupSnapshot : dataSnapshot.getChildren()) {
                    Group group = userGroupSnapshot.getValue(Group.class);
                    if (group != null && group.getStatus()){
                        mGroupsUser.add(group);
                    }
                }

                // Id "0" is the value that both the group spinner listener and the insert button
                // treat as no choice.
                Group new_group = new Group("0", "-- Selecione um grupo --");
                mGroupsUser.add(0, new_group);

                buildUserGroupList();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }

    private void buildUserGroupList() {
        // The adapter needs an attached activity as its context. If the fragment was detached
        // before the read returned, the spinner is left empty.
        if (getActivity() != null) {
            ArrayAdapter<Group> mAdapterGroup =
                    new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_item, mGroupsUser);
            mAdapterGroup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mGroupsSpin.setAdapter(mAdapterGroup);

            // A spinner reports its first selection after the adapter is set, so the placeholder
            // is selected at once. That sets mGroupId to "0" and hides the checklist spinner.
            mGroupsSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Group group = (Group) adapterView.getSelectedItem();
                    mGroupId = group.getId();
                    mGroupName = group.getName();

                    // A real group starts a fresh checklist read each time it is chosen; the
                    // placeholder hides the checklist spinner instead.
                    if (!mGroupId.equals("0")){
                        buildGroupChecklists();
                    } else {
                        mChecklistsSpin.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    private void buildGroupChecklists() {
        // One-time read of GroupChecklists/<groupId>/checklists for the group just chosen.
        DatabaseReference mGroupChecklistsDatabase = FirebaseDatabase.getInstance().getReference().child("GroupChecklists").child(mGroupId).child("checklists");

        mGroupChecklistsDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mChecklistsGroup = new ArrayList<>();

                for (DataSnapshot groupChecklistSnapshot : dataSnapshot.getChildren()) {
                    CheckList checkList = groupChecklistSnapshot.getValue(CheckList.class);

                    // Unlike Group's boolean status, a checklist's status is a string compared
                    // with "true", so each stored checklist needs a status value.
                    if (checkList != null && checkList.getStatus().equals("true")){
                        mChecklistsGroup.add(checkList);
                    }
                }

                // Placeholder at index 0, with id "0", so the first selection event gives no real
                // checklist.
                CheckList new_checklist = new CheckList("0", "-- Selecione um checklist --");
                mChecklistsGroup.add(0, new_checklist);

                buildGroupChecklistsList();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void buildGroupChecklistsList() {
        if (getActivity() != null) {
            ArrayAdapter<CheckList> mAdapterCheckList =
                    new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_item, mChecklistsGroup);
            mAdapterCheckList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Made visible here because the group listener hides it whenever the placeholder group
            // is selected.
            mChecklistsSpin.setVisibility(View.VISIBLE);
            mChecklistsSpin.setAdapter(mAdapterCheckList);

            // As with groups, the first selection event gives the placeholder, setting
            // mChecklistId to "0".
            mChecklistsSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    CheckList checkList = (CheckList) adapterView.getSelectedItem();
                    mChecklistId = checkList.getId();
                    mChecklistName = checkList.getName();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Live listener on Chats/<uid>. Each change first resets the icon to plain, then shows the
     * badge at the first chat whose seen is false. For example, chats with seen true, no seen
     * child, and seen false give the badge.
     */
    private void getChats(){
        DatabaseReference mChatsDatabase = mRootDatabase.child("Chats").child(mCurrentUserId);
        mListeners.put(mChatsDatabase, mChatsDatabase.
                addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        chats_button.setImageResource(R.drawable.btn_chat);

                        for(DataSnapshot chatSnapshot: dataSnapshot.getChildren()){
                            if (!chatSnapshot.hasChild("seen")) {
                                // Chats without a seen child neither badge nor clear the icon.
                                continue;
                            }
                            // The cast expects a stored boolean; any other type of seen value
                            // throws a ClassCastException.
                            boolean isSeen = (boolean) chatSnapshot.child("seen").getValue();
                            if (!isSeen) {
                                chats_button.setImageResource(R.drawable.btn_chat_badge);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                }));
    }

    private void getSolicitations(){
        // Solicitation badges come from the members of the user's active groups, so this starts
        // from the user's groups.
        loadUserGroups();
    }

    /**
     * Live listener, so every change to the user's groups repeats the fan-out to each active
     * group's members.
     */
    private void loadUserGroups(){
        DatabaseReference mUserGroupsDatabase = FirebaseDatabase.getInstance().getReference().child("UserGroups").child(mCurrentUserId).child("groups");

        mListeners.put(mUserGroupsDatabase, mUserGroupsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot userGroupSnapshot : dataSnapshot.getChildren()) {
                    Group group = userGroupSnapshot.getValue(Group.class);
                    if (group != null && group.getStatus()){
                        loadGroupUsers(group.getId());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        }));
    }

    private void loadGroupUsers(String groupId) {
        // One-time read per group of GroupUsers/<groupId>/users.
        DatabaseReference mGroupUsersDatabase = mRootDatabase.child("GroupUsers").child(groupId).child("users");

        mGroupUsersDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<String> mGroupUsers = new ArrayList<>();

                for (DataSnapshot groupUserSnapshot: dataSnapshot.getChildren()) {
                    // Each child value is cast to String, so member entries must be stored as
                    // strings.
                    String userId = (String) groupUserSnapshot.getValue();

                    // Duplicates are skipped only within this group. A user who is in two groups
                    // reaches loadSolicitations once per group.
                    if(userId != null && !mGroupUsers.contains(userId)){
                        mGroupUsers.add(userId);
                        loadSolicitations(userId);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Live listener, used only for profiles "3" and "5". On each change it takes the first active
     * group in the snapshot's child order and stops, overwriting mGroupId and mGroupName. If no
     * group is active, the fields keep their previous values.
     */
    private void loadUserGroup(){
        mUserGroupDatabase = FirebaseDatabase.getInstance().getReference().child("UserGroups").child(mCurrentUserId).child("groups");

        mUserGroupListener = mUserGroupDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot userGroupSnapshot : dataSnapshot.getChildren()) {
                    Group group = userGroupSnapshot.getValue(Group.class);
                    if (group != null && group.getStatus()){
                        mGroupId = group.getId();
                        mGroupName = group.getName();
                        break;
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


    }

    /**
     * Shows the solicitation badge if any solicitation of this user has status "true". Nothing
     * here switches the icon back to plain. A user read again replaces the earlier listener.
     */
    private void loadSolicitations(String userId) {
        // One path per member user, so each member has at most one entry in mListeners.
        DatabaseReference mUserSolicitationsDatabase = mRootDatabase.child("UserSolicitations").child(userId).child("solicitations");
        if (mListeners.containsKey(mUserSolicitationsDatabase)) {
            mUserSolicitationsDatabase.removeEventListener(mListeners.get(mUserSolicitationsDatabase));
        }
        mListeners.put(mUserSolicitationsDatabase, mUserSolicitationsDatabase.
                addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        for (DataSnapshot solicitationSnapshot : dataSnapshot.getChildren()) {
                            Solicitation solicitation = solicitationSnapshot.getValue(Solicitation.class);
                            if (solicitation != null && solicitation.getStatus().equals("true")) {
                                solicitation_button.setImageResource(R.drawable.btn_solicitations_badge);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                }));
    }

    /**
     * Adds three live listeners on NotificationsBadge/<category>/<uid>/isSeen, for Scraps,
     * Schedules and Events. Each shows its button's badge when the value exists and is not Boolean
     * true. A missing value changes nothing, and nothing here sets a plain icon back.
     */
    private void loadNotificationsBadge(String userId){
        DatabaseReference mScrapsBadgeDatabase = mRootDatabase.child("NotificationsBadge").child("Scraps").child(userId).child("isSeen");
        mListeners.put(mScrapsBadgeDatabase, mScrapsBadgeDatabase.
                addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object isSeen = dataSnapshot.getValue();

                // The comparison is with the boxed Boolean true, so a stored false shows the
                // badge. A string "true" also shows it, because it is not equal to the Boolean.
                if (userId.equals(mCurrentUserId) && isSeen != null && !isSeen.equals(true)) {
                    scraps_button.setImageResource(R.drawable.btn_notifications_badge);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }));

        // Same rule as for Scraps, applied to the schedule button's icon.
        DatabaseReference mSchedulesBadgeDatabase = mRootDatabase.child("NotificationsBadge").child("Schedules").child(userId).child("isSeen");
        mListeners.put(mSchedulesBadgeDatabase, mSchedulesBadgeDatabase.
                addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Object isSeen = dataSnapshot.getValue();

                        if (userId.equals(mCurrentUserId) && isSeen != null && !isSeen.equals(true)) {
                            schedule_button.setImageResource(R.drawable.btn_calendar_badge);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                }));

        // Same rule again, applied to the event logs button's icon.
        DatabaseReference mEventsBadgeDatabase = mRootDatabase.child("NotificationsBadge").child("Events").child(userId).child("isSeen");
        mListeners.put(mEventsBadgeDatabase, mEventsBadgeDatabase.
                addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Object isSeen = dataSnapshot.getValue();

                        if (userId.equals(mCurrentUserId) && isSeen != null && !isSeen.equals(true)) {
                            event_button.setImageResource(R.drawable.btn_records_badge);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                }));
    }
}
