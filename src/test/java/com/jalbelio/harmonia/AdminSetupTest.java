/*
 * Robolectric tests that sign a user in with a profile number and optional group ids, open a
 * screen from the main panel or its menu, act on lists and dialogs, and then check both the rows
 * shown and the nodes written. Each action is followed by idle before read checks the stored data.
 * The counts assume seeded data with two solicitations and two useful numbers, with Bombeiros,
 * Polícia, e1, s2, g1 and g2 among the entries.
 */
package com.jalbelio.harmonia;

import static com.jalbelio.harmonia.TestSupport.fragment;
import static com.jalbelio.harmonia.TestSupport.idle;
import static com.jalbelio.harmonia.TestSupport.list;
import static com.jalbelio.harmonia.TestSupport.next;
import static com.jalbelio.harmonia.TestSupport.panel;
import static com.jalbelio.harmonia.TestSupport.put;
import static com.jalbelio.harmonia.TestSupport.read;
import static com.jalbelio.harmonia.TestSupport.shows;
import static com.jalbelio.harmonia.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Admin setup: settings, useful numbers, groups, my groups and users, from the main panel. */
@RunWith(RobolectricTestRunner.class)
public class AdminSetupTest {

    /**
     * Asks the adapter for a fresh row with no view to reuse, so the text checked is what binding
     * that position produces, whether or not the row is on screen.
     */
    private static String row(ListView list, int position, int textId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    /**
     * Unlike row, this uses the laid-out child, because the long click must reach a view attached
     * to the list, so the position must be visible. The long click opens the row's dialog, whose
     * delete button is then pressed.
     */
    private static void longPressAndDelete(ListView list, int position) {
        list.getChildAt(position).findViewById(R.id.settings_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        idle();
    }

    /**
     * The tab is tapped first because one new button serves all tabs and acts on the one in view.
     */
    private static Dialog newItem(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        main.findViewById(R.id.newSetting_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Takes pairs of view id and text, then presses the insert button. For example, insert(d, b,
     * idA, "SAMU", idB, "192") fills two fields. An odd count or a swapped pair fails with an
     * index or cast exception.
     */
    private static void insert(Dialog dialog, int insertId, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        dialog.findViewById(insertId).performClick();
        idle();
    }

    /** The list of the settings tab of the given class, a fragment of the settings screen. */
    private static ListView settingsList(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment tab : fragment(main, SettingsFragment.class).getChildFragmentManager().getFragments()) {
            if (type.isInstance(tab)) return tab.getView().findViewById(R.id.settings_list);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Whether a row's image, once showing another picture, is back at the layout's default. */
    private static boolean imageReset(ImageView image, Runnable rebind) {
        image.setImageDrawable(new ColorDrawable(0xFFFF0000));
        rebind.run();
        return !(image.getDrawable() instanceof ColorDrawable);
    }

    /**
     * Returns the first child under path whose key field equals value. Values are compared with
     * equals, so a stored number never matches a String.
     */
    private static DataSnapshot withChild(String path, String key, String value) {
        for (DataSnapshot child : read(path).getChildren()) {
            if (value.equals(child.child(key).getValue())) return child;
        }
        throw new AssertionError("no " + key + " " + value + " under " + path);
    }

    @Test
    public void settingsAddTypesAndNumbersOnTheTabInViewAndDeleteThem() {
        signIn("Ana Um", 1);
        MainActivity main = panel(0);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        idle();

        insert(newItem(main, R.id.solicitations_text), R.id.settings_solicitation_insert_button,
                R.id.settings_solicitation_description_text, "Portaria");
        DataSnapshot solicitation = withChild("Solicitations", "description", "Portaria");
        // A new solicitation must be stored under a generated key that is copied into id, with
        // status as the string "true", not a boolean.
        assertEquals(solicitation.getKey(), solicitation.child("id").getValue());
        assertEquals("true", solicitation.child("status").getValue());

        insert(newItem(main, R.id.events_text), R.id.settings_event_insert_button,
                R.id.settings_event_description_text, "Alarme");
        assertEquals("true", withChild("Events", "description", "Alarme").child("status").getValue());

        insert(newItem(main, R.id.useful_phone_numbers_text), R.id.settings_useful_phone_number_insert_button,
                R.id.settings_useful_phone_number_name_text, "SAMU", R.id.settings_useful_phone_number_number_text, "192");
        assertEquals("192", withChild("UsefulPhoneNumbers", "namePhone", "SAMU").child("phoneNumber").getValue());

        // Row 0 is Bombeiros, and deleting it removes node p2 entirely; the count goes from three,
        // after SAMU was added, back to two.
        ListView numbers = settingsList(main, SettingsUsefulPhoneNumberFragment.class);
        assertEquals("Bombeiros", row(numbers, 0, R.id.settings_description_text));
        longPressAndDelete(numbers, 0);
        assertFalse(read("UsefulPhoneNumbers/p2").exists());
        assertEquals(2, numbers.getAdapter().getCount());

        main.findViewById(R.id.events_text).performClick();
        idle();
        ListView events = settingsList(main, SettingsEventFragment.class);
        assertEquals("Portão aberto", row(events, 1, R.id.settings_description_text));
        longPressAndDelete(events, 1);
        // Events and solicitations are only marked: the node stays, with status "false", yet the
        // list count still falls by one.
        assertEquals("false", read("Events/e1/status").getValue());
        assertEquals(2, events.getAdapter().getCount());

        main.findViewById(R.id.solicitations_text).performClick();
        idle();
        ListView solicitations = settingsList(main, SettingsSolicitationFragment.class);
        assertEquals("Limpeza", row(solicitations, 0, R.id.settings_description_text));
        longPressAndDelete(solicitations, 0);
        assertEquals("false", read("Solicitations/s2/status").getValue());
        assertEquals(2, solicitations.getAdapter().getCount());
    }

    @Test
    public void settingsShowTheirTabsAgainAfterThePanel() {
        signIn("Ana Um", 1);
        MainActivity main = panel(0);
        // Two passes: the second checks that the tabs are built again after the panel replaced the
        // settings screen, not just on first open.
        for (int i = 0; i < 2; i++) {
            shadowOf(main).clickMenuItem(R.id.action_settings);
            idle();
            assertTrue(shows(fragment(main, SettingsFragment.class).getView(), "Limpeza"));
            // Calls the navigation handler directly instead of opening the drawer.
            main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                    main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_control_panel));
            idle();
        }
    }

    @Test
    public void settingsEmptyInputAddsNothing() {
        signIn("Ana Um", 1);
        MainActivity main = panel(0);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        idle();

        Dialog dialog = newItem(main, R.id.solicitations_text);
        // Whitespace only counts as empty: the node count stays at the seeded two and the dialog
        // stays open for a correction.
        insert(dialog, R.id.settings_solicitation_insert_button, R.id.settings_solicitation_description_text, "  ");
        assertEquals(2, read("Solicitations").getChildrenCount());
        assertTrue(dialog.isShowing());

        dialog = newItem(main, R.id.useful_phone_numbers_text);
        insert(dialog, R.id.settings_useful_phone_number_insert_button,
                R.id.settings_useful_phone_number_name_text, "SAMU", R.id.settings_useful_phone_number_number_text, "");
        assertEquals(2, read("UsefulPhoneNumbers").getChildrenCount());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void usefulNumberTapAsksForThePermissionThenCalls() {
        signIn("Bia Quatro", 4, "g2");
        UsefulPhoneNumberActivity numbers = next(panel(R.id.useful_phone_numbers_button), UsefulPhoneNumberActivity.class);
        ListView list = numbers.findViewById(R.id.useful_phone_number_options);
        assertEquals("Bombeiros", row(list, 0, R.id.settings_description_text));
        assertEquals("Polícia", row(list, 1, R.id.settings_description_text));

        // A null view is passed, so the click handler must work from the position alone.
        list.performItemClick(null, 0, 0);
        // Without the permission, the tap only requests CALL_PHONE; the loop drains every started
        // intent to prove none was a call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(numbers).getLastRequestedPermission().requestedPermissions[0]);
        for (Intent intent; (intent = shadowOf(numbers).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, intent.getAction());
        }

        shadowOf(numbers.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        list.performItemClick(null, 0, 0);
        Intent call = shadowOf(numbers).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Row 0, Bombeiros, dials 193.
        assertEquals("tel:193", call.getData().toString());
    }

    @Test
    public void groupsTabsOpenThePopupWhoseSwitchWritesTheStatus() {
        signIn("Ana Um", 1);
        GroupsActivity groups = next(panel(R.id.my_groups_button), GroupsActivity.class);
        ListView active = list(groups, GroupsActiveFragment.class, R.id.group_list);
        assertEquals("Condomínio Jardim", row(active, 0, R.id.groupsname_text));
        assertEquals(2, active.getAdapter().getCount());

        active.performItemClick(null, 0, 0);
        GroupsPopupActivity popup = next(groups, GroupsPopupActivity.class);
        assertEquals("GroupsActivity", popup.getIntent().getStringExtra("PARENT"));
        assertEquals("Rua das Flores, 100", ((TextView) popup.findViewById(R.id.selected_group_address_text)).getText().toString());
        ((Switch) popup.findViewById(R.id.active_group_switch)).setChecked(false);
        idle();
        assertEquals(false, read("Groups/g1/status").getValue());
        assertEquals(1, active.getAdapter().getCount());

        popup.findViewById(R.id.list_group_checklists_button).performClick();
        Intent checklists = shadowOf(popup).getNextStartedActivity();
        // The checklists button passes the popup's group id as ID.
        assertEquals(GroupCheckListsActivity.class.getName(), checklists.getComponent().getClassName());
        assertEquals("g1", checklists.getStringExtra("ID"));

        groups.findViewById(R.id.inactive_text).performClick();
        idle();
        // The group switched off in the popup now heads the inactive tab.
        ListView inactive = list(groups, GroupsInactiveFragment.class, R.id.group_list);
        assertEquals("Condomínio Jardim", row(inactive, 0, R.id.groupsname_text));
    }

    @Test
    public void recycledRowsDropTheEarlierItemsNameAndPicture() {
        // The user signed in with g2 also gets g9, which has an id and a status but no name or
        // picture, so binding it must clear both.
        String uid = signIn("Caio Tres", 3, "g2");
        Map<String, Object> unnamed = new HashMap<>();
        unnamed.put("id", "g9");
        unnamed.put("status", true);
        put("UserGroups/" + uid + "/groups/g9", unnamed);
        MyGroupsUserActivity mine = next(panel(R.id.my_groups_button), MyGroupsUserActivity.class);
        RecyclerView recycler = mine.findViewById(R.id.my_groups_list);
        final RecyclerView.Adapter adapter = recycler.getAdapter();
        // One holder bound to row 0 and then to row 1 reproduces a recycled view.
        final RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(holder, 0);
        assertTrue(imageReset((ImageView) holder.itemView.findViewById(R.id.groups_image), new Runnable() {
            @Override
            public void run() {
                adapter.bindViewHolder(holder, 1);
            }
        }));
        // g9 has no name, so the text must be emptied, not left over from row 0.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.groupsname_text)).getText().toString());

        // Rows without a picture: the second user and a third group.
        put("Users/" + uid + "/image", "");
        put("Groups/g3/name", "Vila Nova");
        put("Groups/g3/status", true);
        // A profile-1 user signs in next. The earlier user's image was set to the empty string
        // above, so one of the two user rows has no picture.
        signIn("Ana Um", 1);
        UsersActivity users = next(panel(R.id.users_button), UsersActivity.class);
        final ListView userList = list(users, UsersActiveFragment.class, R.id.user_list);
        final View userRow = userList.getAdapter().getView(0, null, userList);
        assertTrue(imageReset((ImageView) userRow.findViewById(R.id.user_image), new Runnable() {
            @Override
            public void run() {
                // Row 0's view is reused for row 1, as the ListView does when scrolling.
                userList.getAdapter().getView(1, userRow, userList);
            }
        }));

        GroupsActivity groups = next(panel(R.id.my_groups_button), GroupsActivity.class);
        final ListView groupList = list(groups, GroupsActiveFragment.class, R.id.group_list);
        final View groupRow = groupList.getAdapter().getView(0, null, groupList);
        assertTrue(imageReset((ImageView) groupRow.findViewById(R.id.groups_image), new Runnable() {
            @Override
            public void run() {
                // Position 2 is the third group, g3, which has a name and a status but no image.
                groupList.getAdapter().getView(2, groupRow, groupList);
            }
        }));
    }

    @Test
    public void myGroupsListsTheUsersGroups() {
        signIn("Caio Tres", 3, "g2");
        MyGroupsUserActivity mine = next(panel(R.id.my_groups_button), MyGroupsUserActivity.class);
        RecyclerView list = mine.findViewById(R.id.my_groups_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The user belongs to g2 only, so there is exactly one card, named Residencial Aurora.
        assertEquals(1, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Residencial Aurora", ((TextView) holder.itemView.findViewById(R.id.groupsname_text)).getText().toString());
    }

    @Test
    public void usersListOpensThePopupWhoseSwitchWritesTheStatus() {
        // The profile-2 user is signed in first only to create that user and keep the returned id;
        // the profile-1 user then signs in and acts on it.
        String bruno = signIn("Bruno Dois", 2, "g1");
        signIn("Ana Um", 1);
        UsersActivity users = next(panel(R.id.users_button), UsersActivity.class);
        ListView list = list(users, UsersActiveFragment.class, R.id.user_list);
        assertEquals("Ana Um", row(list, 0, R.id.usersname_text));
        assertEquals("Bruno Dois", row(list, 1, R.id.usersname_text));

        // Position 1 is the profile-2 user. The popup must receive that user's fields as extras,
        // with profile 2 shown as Perfil 2.
        list.performItemClick(null, 1, 1);
        UsersPopupActivity popup = next(users, UsersPopupActivity.class);
        assertEquals("Bruno Dois", ((TextView) popup.findViewById(R.id.selected_user_name_text)).getText().toString());
        assertEquals("bruno.dois@harmonia.test", ((TextView) popup.findViewById(R.id.selected_user_email_text)).getText().toString());
        assertEquals("123.456.789-09", ((TextView) popup.findViewById(R.id.selected_user_cpf_text)).getText().toString());
        assertEquals("(11) 91234-5678", ((TextView) popup.findViewById(R.id.selected_user_phone_text)).getText().toString());
        assertEquals("1/1/1990", ((TextView) popup.findViewById(R.id.selected_user_dateofbirth_text)).getText().toString());
        assertEquals("Perfil 2", ((TextView) popup.findViewById(R.id.selected_user_profile_text)).getText().toString());

        ((Switch) popup.findViewById(R.id.active_user_switch)).setChecked(false);
        idle();
        // Stored as Boolean false, and the active list drops from two users to one.
        assertEquals(false, read("Users/" + bruno + "/status").getValue());
        assertEquals(1, list.getAdapter().getCount());

        popup.findViewById(R.id.user_close_button).performClick();
        // Close only finishes the popup.
        assertTrue(popup.isFinishing());
    }
}
