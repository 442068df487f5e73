/*
 * Robolectric tests for checklists, group checklists, daily check-ins with evidence and check-out,
 * report rows and the schedule calendar. Each test signs a user in with a profile and group ids,
 * seeds nodes with put, and drives the screens by clicks, spinner selections and touch events;
 * after idle, it reads the stored nodes back. Checklist and check-in flags are stored as the
 * strings "true" and "false". Check-in days are keyed as dd-MM-yyyy and schedule days as local
 * midnight in milliseconds. Several tests reuse one row view for another item to catch values that
 * a rebind leaves behind.
 */
package com.jalbelio.harmonia;

import static com.jalbelio.harmonia.TestSupport.idle;
import static com.jalbelio.harmonia.TestSupport.list;
import static com.jalbelio.harmonia.TestSupport.next;
import static com.jalbelio.harmonia.TestSupport.only;
import static com.jalbelio.harmonia.TestSupport.panel;
import static com.jalbelio.harmonia.TestSupport.put;
import static com.jalbelio.harmonia.TestSupport.read;
import static com.jalbelio.harmonia.TestSupport.signIn;
import static com.jalbelio.harmonia.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.firebase.database.DataSnapshot;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CheckListsCheckInScheduleTest {

    /** Picasso.get() needs its provider; granted, so the panel starts only the screen tapped. */
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Location is granted to the whole app before each test, so the no-fix test fails on the
        // missing location itself, not on the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A row of a ListView as its adapter makes it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void select(Spinner spinner, int position) {
        // Idles first so the spinner's entries, filled from the database, are present before a
        // position is chosen.
        idle();
        spinner.setSelection(position);
        // The selection is reported on the next layout pass, one frame later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Takes Object so a findViewById result can be passed uncast; anything that is not a TextView
     * throws ClassCastException.
     */
    private static void text(Object view, String text) {
        ((TextView) view).setText(text);
    }

    @Test
    public void checkListIsCreatedDeactivatedRestoredAndLosesAnItem() {
        signIn("Eva Um", 1, "g1");
        CheckListsActivity lists = next(panel(R.id.check_lists_button), CheckListsActivity.class);
        lists.findViewById(R.id.newCheckList_button).performClick();
        CheckListActivity checkList = next(lists, CheckListActivity.class);

        text(checkList.findViewById(R.id.check_list_new_checklist_text), "Portaria");
        checkList.findViewById(R.id.check_list_add_checklist_button).performClick();
        idle();
        // The single new node has a generated key, which is copied into id, and the string status
        // "true".
        DataSnapshot created = only("CheckLists");
        String id = created.getKey();
        assertEquals(id, created.child("id").getValue());
        assertEquals("Portaria", created.child("name").getValue());
        assertEquals("true", created.child("status").getValue());
        for (String item : new String[]{"Portão", "Luzes"}) {
            text(checkList.findViewById(R.id.check_list_new_checklist_item_text), item);
            checkList.findViewById(R.id.check_list_add_checklist_item_button).performClick();
            idle();
        }
        // Both items land under CheckListItens/<id> and in the list below the name.
        assertEquals(2, read("CheckListItens/" + id).getChildrenCount());
        assertEquals(2, ((ListView) checkList.findViewById(R.id.check_list_item_list)).getAdapter().getCount());

        // Deleting a checklist is a soft delete: the checklist and each of its items are set to
        // "false", and the screen returns to the list of checklists.
        checkList.findViewById(R.id.check_list_del_checklist_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.check_list_delete_button).performClick();
        idle();
        assertEquals("false", read("CheckLists/" + id + "/status").getValue());
        for (DataSnapshot item : read("CheckListItens/" + id).getChildren()) {
            assertEquals("false", item.child("status").getValue());
        }

        lists = next(checkList, CheckListsActivity.class);
        // The marked checklist is row 0 of the inactive tab, and opening it offers restore.
        list(lists, CheckListsInactiveFragment.class, R.id.checklist_list).performItemClick(null, 0, 0);
        checkList = next(lists, CheckListActivity.class);
        checkList.findViewById(R.id.check_list_restore_checklist_button).performClick();
        idle();
        assertEquals("true", read("CheckLists/" + id + "/status").getValue());

        lists = next(checkList, CheckListsActivity.class);
        list(lists, CheckListsActiveFragment.class, R.id.checklist_list).performItemClick(null, 0, 0);
        checkList = next(lists, CheckListActivity.class);
        ListView items = checkList.findViewById(R.id.check_list_item_list);
        // Both items are back in the list after the restore.
        assertEquals(2, items.getAdapter().getCount());
        row(items, 0).findViewById(R.id.check_list_item_delete_button).performClick();
        idle();
        assertEquals(1, items.getAdapter().getCount());
        // Exactly one item is "false" after one delete, which also shows that the restore set both
        // items back from "false".
        int removed = 0;
        for (DataSnapshot item : read("CheckListItens/" + id).getChildren()) {
            if ("false".equals(item.child("status").getValue())) removed++;
        }
        assertEquals(1, removed);
    }

    @Test
    public void checkListWithoutNameIsRefused() {
        signIn("Eva Um", 1, "g1");
        // Empty ID, STATUS and NAME extras open the screen for a new checklist.
        CheckListActivity checkList = start(CheckListActivity.class, new Intent()
                .putExtra("ID", "").putExtra("STATUS", "").putExtra("NAME", ""));
        checkList.findViewById(R.id.check_list_add_checklist_button).performClick();
        idle();

        // With no name, the add is refused with an error on the name field, and no CheckLists node
        // is created.
        assertEquals(checkList.getString(R.string.error_field_required),
                ((EditText) checkList.findViewById(R.id.check_list_new_checklist_text)).getError());
        assertFalse(read("CheckLists").exists());
    }

    @Test
    public void groupGetsACheckListWhoseItemsAreSwitched() {
        signIn("Eva Um", 1, "g1");
        // cl1 has two active items and one, i3, marked "false"; cl2 is a second checklist to pick
        // later.
        put("CheckLists/cl1", new CheckList("cl1", "Portaria", "true"));
        put("CheckListItens/cl1/i1", new CheckListItem("cl1", "i1", "Portão", "true"));
        put("CheckListItens/cl1/i2", new CheckListItem("cl1", "i2", "Luzes", "true"));
        put("CheckListItens/cl1/i3", new CheckListItem("cl1", "i3", "Antigo", "false"));
        put("CheckLists/cl2", new CheckList("cl2", "Rondas", "true"));

        GroupsActivity groups = next(panel(R.id.my_groups_button), GroupsActivity.class);
        list(groups, GroupsActiveFragment.class, R.id.group_list).performItemClick(null, 0, 0);
        GroupsPopupActivity popup = next(groups, GroupsPopupActivity.class);
        popup.findViewById(R.id.list_group_checklists_button).performClick();
        GroupCheckListsActivity groupLists = next(popup, GroupCheckListsActivity.class);

        // Position 1 picks cl1. Only its two active items are copied under the group, and i3 is
        // left out.
        select((Spinner) groupLists.findViewById(R.id.group_checklists_spinner), 1);
        groupLists.findViewById(R.id.group_checklists_add_button).performClick();
        idle();
        // The group's own copy of cl1 lives under GroupChecklists/g1/checklists/cl1.
        String path = "GroupChecklists/g1/checklists/cl1";
        assertEquals("true", read(path + "/status").getValue());
        assertEquals(2, read(path + "/itens").getChildrenCount());
        // An item added to cl1 while cl2 is picked goes to cl1 only.
        select((Spinner) groupLists.findViewById(R.id.group_checklists_spinner), 2);
        // The copy follows CheckListItens/cl1 once attached, so i4 arrives there without another
        // tap, while cl2 gets no node.
        put("CheckListItens/cl1/i4", new CheckListItem("cl1", "i4", "Câmeras", "true"));
        assertEquals(3, read(path + "/itens").getChildrenCount());
        assertFalse(read("GroupChecklists/g1/checklists/cl2").exists());
        ListView attached = groupLists.findViewById(R.id.group_checklists_list);
        assertEquals(1, attached.getAdapter().getCount());

        row(attached, 0).findViewById(R.id.group_check_list_config_button).performClick();
        // peek leaves the intent queued for the next call to take; the intent must carry both ids.
        Intent config = shadowOf(groupLists).peekNextStartedActivity();
        assertEquals("g1", config.getStringExtra("GROUP_ID"));
        assertEquals("cl1", config.getStringExtra("CHECKLIST_ID"));
        GroupCheckListConfigActivity configScreen = next(groupLists, GroupCheckListConfigActivity.class);
        ListView switches = configScreen.findViewById(R.id.group_check_list_config_list);
        // Each config row is itself a Switch labelled with the item name.
        Switch gate = (Switch) row(switches, 0);
        assertEquals("Portão", gate.getText().toString());
        assertTrue(gate.isChecked());
        // Toggling writes the string flag of the group's copy of i1, to "false" and back to "true"
        // on the second click.
        gate.performClick();
        idle();
        assertEquals("false", read(path + "/itens/i1/status").getValue());
        assertFalse(((Switch) row(switches, 0)).isChecked());
        row(switches, 0).performClick();
        idle();
        assertEquals("true", read(path + "/itens/i1/status").getValue());

        // Removing the checklist from the group marks the attached copy "false" and empties the
        // attached list.
        row(attached, 0).findViewById(R.id.group_check_list_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.check_list_delete_button).performClick();
        idle();
        assertEquals("false", read(path + "/status").getValue());
        assertEquals(0, attached.getAdapter().getCount());
    }

    @Test
    public void dailyCheckInIsEvaluatedWithEvidenceSentAndCheckedOut() {
        // A profile-2 user in g1 checks in on a group checklist with one active item, i1, at a
        // fixed GPS position.
        String user = signIn("Dora Dois", 2, "g1");
        put("GroupChecklists/g1/checklists/cl1", new CheckList("cl1", "Portaria", "true"));
        put("GroupChecklists/g1/checklists/cl1/itens/i1", new CheckListItem("cl1", "i1", "Portão", "true"));
        put("GroupChecklists/g1/checklists/cl1/itens/i2", new CheckListItem("cl1", "i2", "Luzes", "false"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.6);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity main = panel(R.id.checkin_button);
        // The panel's check-in button opens a chooser dialog rather than a screen.
        Dialog choose = ShadowDialog.getLatestDialog();
        idle();
        // The popup is drawn at least 300dp wide, not as narrow as its content.
        assertTrue(choose.getWindow().getDecorView().getWidth() >= 300 * main.getResources().getDisplayMetrics().density);
        // Position 1 of each spinner picks g1 and then cl1.
        select((Spinner) choose.findViewById(R.id.check_in_popup_group_spinner), 1);
        select((Spinner) choose.findViewById(R.id.check_in_popup_check_list_spinner), 1);
        choose.findViewById(R.id.check_in_popup_insert_button).performClick();
        CheckInCheckListActivity checkIn = next(main, CheckInCheckListActivity.class);

        // The day node is keyed by the device's local date, so the test builds the key with the
        // same pattern.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String day = "CheckIns/" + user + "/g1/cl1/" + date;
        // Opening the screen already writes the day: status "false" until sent, the latitude as a
        // string, and month as a number.
        assertEquals("false", read(day + "/status").getValue());
        assertEquals("-23.5", read(day + "/latitude").getValue());
        // Calendar.MONTH counts from 0, so March is 2 and is stored as 3; the database returns it
        // as a Long.
        assertEquals((long) Calendar.getInstance().get(Calendar.MONTH) + 1, read(day + "/month").getValue());
        // Only the active item i1 is copied; i2, marked "false", is left out.
        assertEquals(1, read(day + "/checklistitens").getChildrenCount());
        assertEquals("Portão", read(day + "/checklistitens/i1/checklistItemName").getValue());

        ListView items = checkIn.findViewById(R.id.check_in_check_list_itens_list);
        View item = row(items, 0);
        ((RadioGroup) item.findViewById(R.id.radio_evaluation_group)).getChildAt(1).performClick();
        idle();
        // The second radio button stores this value for i1 at once.
        assertEquals("-13235", read(day + "/checklistitens/i1/evaluation").getValue());

        item.findViewById(R.id.check_in_check_list_item_evidence_button).performClick();
        Intent sent = shadowOf(checkIn).peekNextStartedActivity();
        assertEquals(date, sent.getStringExtra("DATE"));
        assertEquals("i1", sent.getStringExtra("ID_ITEM_CHECKLIST"));
        // An item with no picture passes an empty IMAGE extra.
        assertEquals("", sent.getStringExtra("IMAGE"));
        CheckInCheckListItemEvidenceActivity evidence = next(checkIn, CheckInCheckListItemEvidenceActivity.class);
        evidence.findViewById(R.id.evidence_photo_button).performClick();
        // The photo button starts a picker for any image through startActivityForResult.
        Intent pick = shadowOf(evidence).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picker's result is simulated with a content URI, which is stored as the item's
        // image.
        shadowOf(evidence).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/7")));
        text(evidence.findViewById(R.id.evidence_detail_text), "Portão emperrado");
        evidence.findViewById(R.id.evidence_save_button).performClick();
        idle();
        assertEquals("content://photos/7", read(day + "/checklistitens/i1/image").getValue());
        assertEquals("Portão emperrado", read(day + "/checklistitens/i1/detail").getValue());
        // Saving evidence keeps the evaluation set earlier.
        assertEquals("-13235", read(day + "/checklistitens/i1/evaluation").getValue());

        checkIn = next(evidence, CheckInCheckListActivity.class);
        assertEquals("Portaria", ((TextView) checkIn.findViewById(R.id.check_in_check_list_name_text)).getText().toString());
        // Send asks for confirmation; confirming sets the day's status to "true".
        checkIn.findViewById(R.id.check_in_check_list_send_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.check_in_check_list_confirm_button).performClick();
        idle();
        assertEquals("true", read(day + "/status").getValue());

        // The check-out dialog appears only after a delay, so the clock is moved on three seconds
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowDialog.getLatestDialog().findViewById(R.id.check_out_popup_insert_button).performClick();
        idle();
        // Check-out stores its own longitude, as a string, and a time under CheckOut, then leads
        // back to the main screen.
        assertEquals("-46.6", read(day + "/CheckOut/longitude").getValue());
        assertNotNull(read(day + "/CheckOut/timeCheckOut").getValue());
        next(checkIn, MainActivity.class);

        // Reopening with the same extras on a day already sent hides send and shows a notice whose
        // OK button returns to the main screen.
        CheckInCheckListActivity later = start(CheckInCheckListActivity.class, new Intent(sent));
        assertEquals(View.GONE, later.findViewById(R.id.check_in_check_list_send_button).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.check_in_check_list_sent_popup_ok_button).performClick();
        next(later, MainActivity.class);
    }

    @Test
    public void checkInWithoutLocationFixWritesNothing() {
        String user = signIn("Dora Dois", 2, "g1");
        // No last known location was set, so the screen shows a toast, writes no check-in and
        // lists no items.
        CheckInCheckListActivity checkIn = start(CheckInCheckListActivity.class, new Intent().putExtra("ID_USER", user)
                .putExtra("ID_GROUP", "g1").putExtra("ID_CHECKLIST", "cl1"));

        assertEquals("sem suporte a localização", ShadowToast.getTextOfLatestToast());
        assertFalse(read("CheckIns").exists());
        assertEquals(0, ((ListView) checkIn.findViewById(R.id.check_in_check_list_itens_list)).getCount());
    }

    @Test
    public void newCheckListAsksForItsNameFirstAndStaysCreatedAfterARestart() {
        signIn("Eva Um", 1, "g1");
        // setup runs create through resume; the controller is kept so a restart can run later on
        // the same instance.
        ActivityController<CheckListActivity> controller = Robolectric.buildActivity(CheckListActivity.class,
                new Intent().putExtra("ID", "").putExtra("STATUS", "").putExtra("NAME", "")).setup();
        CheckListActivity checkList = controller.get();
        // An item before the checklist exists: the name is asked for, nothing is written.
        text(checkList.findViewById(R.id.check_list_new_checklist_item_text), "Portão");
        checkList.findViewById(R.id.check_list_add_checklist_item_button).performClick();
        idle();
        assertEquals(checkList.getString(R.string.error_field_required),
                ((EditText) checkList.findViewById(R.id.check_list_new_checklist_text)).getError());
        assertFalse(read("CheckListItens").exists());

        text(checkList.findViewById(R.id.check_list_new_checklist_text), "Portaria");
        checkList.findViewById(R.id.check_list_add_checklist_button).performClick();
        idle();
        // The item field still holds Portão from the refused attempt, so this add writes it now
        // that the checklist exists.
        checkList.findViewById(R.id.check_list_add_checklist_item_button).performClick();
        idle();
        // Stop and restart on the same instance: the screen must still know its checklist, hiding
        // create, showing delete and showing the name.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(View.GONE, checkList.findViewById(R.id.check_list_add_checklist_button).getVisibility());
        assertEquals(View.VISIBLE, checkList.findViewById(R.id.check_list_del_checklist_button).getVisibility());
        assertEquals("Portaria", ((TextView) checkList.findViewById(R.id.check_list_name_checklist_text)).getText().toString());
        text(checkList.findViewById(R.id.check_list_new_checklist_item_text), "Luzes");
        checkList.findViewById(R.id.check_list_add_checklist_item_button).performClick();
        idle();
        // Still one checklist, so Luzes went into it, and the list holds Portão and Luzes.
        assertEquals(1, read("CheckLists").getChildrenCount());
        assertEquals(2, ((ListView) checkList.findViewById(R.id.check_list_item_list)).getAdapter().getCount());
    }

    @Test
    public void groupCheckListAddTappedBeforeTheListLoadsAddsNothing() {
        signIn("Eva Um", 1, "g1");
        put("CheckLists/cl1", new CheckList("cl1", "Portaria", "true"));
        // Only ID is passed: the group whose checklists are edited.
        GroupCheckListsActivity groupLists = Robolectric.buildActivity(GroupCheckListsActivity.class,
                new Intent().putExtra("ID", "g1")).setup().get();
        // Tapped with no idle after setup, before the checklist spinner is filled; nothing may be
        // written for g1.
        groupLists.findViewById(R.id.group_checklists_add_button).performClick();
        idle();
        assertFalse(read("GroupChecklists/g1").exists());
    }

    /**
     * Builds an evaluation row whose name is its id.
     */
    private static CheckInCheckListItemEvaluation evaluation(String id, String evaluation, String image) {
        CheckInCheckListItemEvaluation item = new CheckInCheckListItemEvaluation();
        item.setChecklistItemId(id);
        item.setChecklistItemName(id);
        item.setEvaluation(evaluation);
        item.setImage(image);
        return item;
    }

    /**
     * The checked radio id, or -1 when none is checked.
     */
    private static int checked(View row) {
        return ((RadioGroup) row.findViewById(R.id.radio_evaluation_group)).getCheckedRadioButtonId();
    }

    /**
     * Robolectric records which drawable resource an image was made from; this returns that id.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void checkInRowReusedForAnotherItemShowsAndWritesOnlyThatItem() {
        String user = signIn("Dora Dois", 2, "g1");
        // Today's day path, built the way the screen builds it.
        String day = "CheckIns/" + user + "/g1/cl1/" + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        // A day in progress: i1 has an evaluation and a picture, i2 an evaluation only, and i3
        // neither.
        put(day + "/status", "false");
        put(day + "/checklistitens/i1", evaluation("i1", "-13235", "content://photos/7"));
        put(day + "/checklistitens/i2", evaluation("i2", "-8932779", null));
        put(day + "/checklistitens/i3", evaluation("i3", null, null));
        // A default Location, at 0 and 0, is enough; the screen only needs a fix to exist in order
        // to load.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CheckInCheckListActivity checkIn = start(CheckInCheckListActivity.class, new Intent().putExtra("ID_USER", user)
                .putExtra("ID_GROUP", "g1").putExtra("ID_CHECKLIST", "cl1"));

        ListView items = checkIn.findViewById(R.id.check_in_check_list_itens_list);
        View reused = row(items, 0);
        // Binding i2 into i1's view must not fire i1's listener, so i1's stored evaluation stays
        // unchanged.
        items.getAdapter().getView(1, reused, items);
        idle();
        assertEquals("-13235", read(day + "/checklistitens/i1/evaluation").getValue());
        // i2's stored value is the one that checks the ok button.
        assertEquals(R.id.radio_evaluation_ok, checked(reused));
        items.getAdapter().getView(2, reused, items);
        // i3 has no evaluation, so the reused view must show nothing checked and the gray image
        // icon, not i1's state.
        assertEquals(-1, checked(reused));
        assertEquals(R.drawable.ic_image_gray_24dp, icon(reused, R.id.check_in_check_list_item_evidence_button));

        // Leaving within the three seconds before the check-out dialog: it is not shown.
        checkIn.findViewById(R.id.check_in_check_list_send_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.check_in_check_list_confirm_button).performClick();
        checkIn.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The latest dialog is still the confirmation one, which has no check-out button, so
        // findViewById returns null.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.check_out_popup_insert_button));
    }

    @Test
    public void reportRowsReusedForAnotherItemShowOnlyThatItem() {
        // A bare activity only supplies a context for inflating rows into a FrameLayout parent.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CheckInCheckListAdapter evaluations = new CheckInCheckListAdapter(java.util.Arrays.asList(
                evaluation("i1", "-13235", null), evaluation("i2", null, null)));
        CheckInCheckListAdapter.CheckInCheckListViewHolder item = evaluations.onCreateViewHolder(new FrameLayout(screen), 0);
        evaluations.onBindViewHolder(item, 0);
        evaluations.onBindViewHolder(item, 1);
        // i2 has no evaluation, so rebinding clears the check left by i1.
        assertEquals(-1, checked(item.itemView));

        CheckOut out = new CheckOut();
        out.setTimestamp(System.currentTimeMillis());
        CheckIn with = new CheckIn();
        with.setCheckOut(out);
        // One check-in with a check-out time and one without any CheckOut, bound into the same
        // row.
        CheckInAdapter checkIns = new CheckInAdapter(java.util.Arrays.asList(with, new CheckIn()));
        CheckInAdapter.CheckInViewHolder row = checkIns.onCreateViewHolder(new FrameLayout(screen), 0);
        checkIns.onBindViewHolder(row, 0);
        checkIns.onBindViewHolder(row, 1);
        // The check-out time is emptied, and the location button starts nothing for a row without
        // a check-out.
        assertEquals("", row.checkoutdatetimeText.getText().toString());
        row.checkoutlocationButton.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The day key the schedule uses: local midnight in milliseconds. */
    private static String dayKey(Calendar day) {
        // Cloned so the caller's calendar keeps its time; any moment of a day yields the same key.
        Calendar midnight = (Calendar) day.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return String.valueOf(midnight.getTimeInMillis());
    }

    /**
     * Writes one schedule event as string fields, keyed by group, day and id; group_name is simply
     * the group id, and every event ends at 23:00.
     */
    private static void event(String groupId, String day, String id, String description, String start) {
        Map<String, String> event = new HashMap<>();
        event.put("id", id);
        event.put("group_id", groupId);
        event.put("group_name", groupId);
        event.put("description", description);
        event.put("start_time", start);
        event.put("end_time", "23:00");
        event.put("timestamp", day);
        put("ScheduleEvents/" + groupId + "/" + day + "/" + id, event);
    }

    /** Taps the calendar cell of the given week row (1 = first) and column (0 = Monday). */
    private static void tap(CompactCalendarView calendar, int row, int column) {
        // Drawn once to an off-screen bitmap before the sizes are read. Cells are one seventh of
        // the width and are tapped at the centre: width 700 and column 6 give x 650; height per
        // day 80 and row 1 give y 120, with row 0 being the band above the first week.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = calendar.getWidth() / 7f * column + calendar.getWidth() / 14f;
        float y = calendar.getHeightPerDay() * row + calendar.getHeightPerDay() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The number of events the list shows for the selected day.
     */
    private static int rows(Activity schedule) {
        return ((RecyclerView) schedule.findViewById(R.id.schedule_events_recycle)).getAdapter().getItemCount();
    }

    @Test
    public void scheduleListsAddsAndDeletesEventsOfTheUsersGroups() {
        String user = signIn("Eva Um", 1, "g1", "g2");
        Calendar today = Calendar.getInstance();
        String todayKey = dayKey(today);
        // The first Sunday of the month (row 1 of a Monday-first calendar), or the second if the
        // first is today.
        Calendar other = (Calendar) today.clone();
        other.set(Calendar.DAY_OF_MONTH, 1);
        while (other.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) other.add(Calendar.DAY_OF_MONTH, 1);
        // otherRow follows the chosen Sunday: row 1, or row 2 when it was pushed a week on.
        int otherRow = 1;
        if (other.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
            other.add(Calendar.DAY_OF_MONTH, 7);
            otherRow = 2;
        }
        // g1 has today's event; g2, read after it, has none today but one on the other day.
        event("g1", todayKey, "ev1", "Reunião", "10:00");
        event("g2", dayKey(other), "ev2", "Vistoria", "08:00");

        ScheduleActivity schedule = next(panel(R.id.schedule_button), ScheduleActivity.class);
        // Opening the schedule marks the user's badge as seen with a Boolean true.
        assertEquals(true, read("NotificationsBadge/Schedules/" + user + "/isSeen").getValue());
        // Both days hold one event in the calendar, but the list shows only today's.
        assertEquals(1, schedule.compactCalendar.getEvents(Long.parseLong(todayKey)).size());
        assertEquals(1, schedule.compactCalendar.getEvents(Long.parseLong(dayKey(other))).size());
        assertEquals(1, rows(schedule));

        schedule.findViewById(R.id.schedule_new_event_button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Position 2 of the group spinner is g2, whose name is copied into the event as
        // group_name.
        select((Spinner) add.findViewById(R.id.schedule_group_spinner), 2);
        text(add.findViewById(R.id.schedule_event_text), "Limpeza");
        text(add.findViewById(R.id.schedule_start_time_text), "08:30");
        text(add.findViewById(R.id.schedule_end_time_text), "09:00");
        add.findViewById(R.id.schedule_save_button).performClick();
        idle();
        // The event goes under today's key for g2, the day in view.
        DataSnapshot added = only("ScheduleEvents/g2/" + todayKey);
        assertEquals("Limpeza", added.child("description").getValue());
        assertEquals("Residencial Aurora", added.child("group_name").getValue());
        assertEquals("08:30", added.child("start_time").getValue());
        assertEquals(2, rows(schedule));

        RecyclerView list = schedule.findViewById(R.id.schedule_events_recycle);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Limpeza", ((TextView) first.findViewById(R.id.schedule_description_layout)).getText().toString());
        first.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        idle();
        // Deleting removes the node outright, so today's g2 day node disappears along with its
        // only event.
        assertFalse(read("ScheduleEvents/g2/" + todayKey).exists());

        // Tapping the other Sunday swaps the list to that day's single event.
        tap(schedule.compactCalendar, otherRow, 6);
        assertEquals(1, rows(schedule));
        assertEquals("Vistoria", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.schedule_description_layout)).getText().toString());
    }

    @Test
    public void scheduleTappedBeforeItsGroupsLoadAndDeleteDialogCancelled() {
        signIn("Eva Um", 1, "g1");
        Calendar sunday = Calendar.getInstance();
        sunday.set(Calendar.DAY_OF_MONTH, 1);
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) sunday.add(Calendar.DAY_OF_MONTH, 1);
        // The only g1 event is on the first Sunday, at row 1, column 6.
        event("g1", dayKey(sunday), "ev1", "Reunião", "10:00");

        // The first Sunday is tapped before the user's groups are read; its event is listed after.
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // tap idles at its end, which is when the groups load and the tapped day's event is
        // listed.
        tap(schedule.compactCalendar, 1, 6);
        assertEquals(1, rows(schedule));

        // Saved at once, before the popup's groups are read: refused, as without a group.
        schedule.findViewById(R.id.schedule_new_event_button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        text(add.findViewById(R.id.schedule_event_text), "Limpeza");
        add.findViewById(R.id.schedule_save_button).performClick();
        idle();
        // The dialog stays open, and the day still holds only the seeded event.
        assertTrue(add.isShowing());
        assertEquals(1, read("ScheduleEvents/g1/" + dayKey(sunday)).getChildrenCount());
        add.dismiss();

        // The delete dialog left with back unmarks the row.
        RecyclerView list = schedule.findViewById(R.id.schedule_events_recycle);
        TextView description = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.schedule_description_layout);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // A long click marks the row red before asking; cancelling with Back must restore black
        // and remove any strike-through.
        assertEquals(Color.RED, description.getCurrentTextColor());
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(Color.BLACK, description.getCurrentTextColor());
        assertEquals(0, description.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
