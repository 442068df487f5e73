/*
 * Robolectric tests that drive the ronda setup screens as a user would. Each test seeds inspection
 * points, round plans and users for group g1 through TestSupport, starts an activity, and clicks
 * its views. It then checks both the rows on screen and the values read back at paths such as
 * InspectionPoints/g1/<id> and RoundMatchdays/g1/<id>. Screens are reached from the main panel or
 * by starting RondaPanelActivity with the group extras, and next follows each activity the current
 * one starts. Clicks are followed by idle so queued main-looper work has run before assertions
 * look at views or stored values.
 */
package com.jalbelio.harmonia;

import static com.jalbelio.harmonia.TestSupport.fragment;
import static com.jalbelio.harmonia.TestSupport.idle;
import static com.jalbelio.harmonia.TestSupport.next;
import static com.jalbelio.harmonia.TestSupport.put;
import static com.jalbelio.harmonia.TestSupport.read;
import static com.jalbelio.harmonia.TestSupport.shows;
import static com.jalbelio.harmonia.TestSupport.start;
import static com.jalbelio.harmonia.TestSupport.text;
import static com.jalbelio.harmonia.TestSupport.type;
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
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ronda setup (inspection points and round plans), run from the main panel's ronda button. */
@RunWith(RobolectricTestRunner.class)
public class RondaSetupTest {

    /**
     * Runs before every test. It grants fine location and external storage to the application, so
     * code that checks these permissions finds them granted.
     */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void pickGroupAndOpenItsPanel() {
        point("pa", "Portão", "00", true);
        // Signs in a profile-1 user whose group is g1. The list below expects g1 as its first,
        // bold row, and a second group in plain text.
        TestSupport.signIn("Admin", 1, "g1");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.ronda_button).performClick();
        RondaGroupsActivity groups = next(main, RondaGroupsActivity.class);

        ListView list = groups.findViewById(R.id.ronda_group_list);
        // The adapter is read directly, without laying the ListView out. getView builds each row
        // on demand, so the row texts and typefaces can be checked without scrolling.
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.groupsname_text);
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.groupsname_text);
        assertEquals("Condomínio Jardim", first.getText().toString());
        assertTrue(bold(first));
        assertEquals("Residencial Aurora", second.getText().toString());
        assertFalse(bold(second));

        // Tapping row 0 opens the panel for g1. The panel shows the group's name and passes the id
        // on as the ID extra to both the inspection points screen and the round plans screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        RondaPanelActivity panel = next(groups, RondaPanelActivity.class);
        assertEquals("Condomínio Jardim", text(panel, R.id.selected_ronda_group_name_text));
        panel.findViewById(R.id.inspection_points_button).performClick();
        assertEquals("g1", next(panel, RondaInspectionPointsActivity.class).getIntent().getStringExtra("ID"));
        panel.findViewById(R.id.round_matchday_button).performClick();
        assertEquals("g1", next(panel, RondaRoundMatchdayActivity.class).getIntent().getStringExtra("ID"));
    }

    @Test
    public void inspectionPointTabsAndDragReorder() {
        // Positions are two-digit strings, and each list is expected in position order. pc is
        // inactive, so only pa and pb appear in the active tab.
        point("pa", "Portão", "00", true);
        point("pb", "Garagem", "01", true);
        point("pc", "Piscina", "02", false);
        RondaInspectionPointsActivity points = pointsScreen();

        RecyclerView active = fragmentList(points, RondaInspectionPointsActiveFragment.class);
        assertEquals(List.of("Portão", "Garagem"), rowTexts(active, R.id.inspection_points_text));
        // Tapping the inactive tab label switches fragments and enlarges that label. getTextSize
        // is in pixels, and the check allows half a pixel either way around 18.
        points.findViewById(R.id.ronda_inactive_text).performClick();
        idle();
        assertEquals(18f, ((TextView) points.findViewById(R.id.ronda_inactive_text)).getTextSize(), 0.5f);
        RecyclerView inactive = fragmentList(points, RondaInspectionPointsInactiveFragment.class);
        assertEquals(List.of("Piscina"), rowTexts(inactive, R.id.inspection_points_text));

        // Drag "Portão" one row down.
        RondaInspectionPointsActiveFragment fragment = fragment(points, RondaInspectionPointsActiveFragment.class);
        // Calls the fragment's simpleCallback.onMove directly instead of simulating a touch drag.
        // Moving adapter position 0 onto 1 swaps the two stored position strings, so pa goes from
        // 00 to 01 and pb from 01 to 00.
        fragment.simpleCallback.onMove(active, active.findViewHolderForAdapterPosition(0),
                active.findViewHolderForAdapterPosition(1));
        idle();
        assertEquals("01", read("InspectionPoints/g1/pa/position").getValue());
        assertEquals("00", read("InspectionPoints/g1/pb/position").getValue());
        // The active list re-sorts from the new positions, so Garagem now comes before Portão.
        assertEquals(List.of("Garagem", "Portão"), rowTexts(active, R.id.inspection_points_text));
    }

    @Test
    public void createPointWithGpsQrAndLaterFix() {
        point("pa", "Portão", "00", true);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The first location is stamped with the current time and is delivered before the editor
        // opens. The GPS button then shows it as latitude and longitude joined by a comma, with no
        // space.
        shadowOf(locations).simulateLocation(fix(-23.5505, -46.6333, 0));
        RondaInspectionPointsActivity points = pointsScreen();
        points.findViewById(R.id.newInspectionPoint_button).performClick();
        RondaNewInspectionPointsActivity editor = next(points, RondaNewInspectionPointsActivity.class);

        type(editor, R.id.ronda_new_inspection_point_name_text, "Garagem");
        // Typing the name fills the QR identifier as the group name, a dot and the point name,
        // with no separate tap.
        assertEquals("Condomínio Jardim.Garagem", text(editor, R.id.ronda_new_inspection_point_identifierQRCode_text));
        click(editor, R.id.ronda_new_inspection_point_gps_button);
        assertEquals("-23.5505,-46.6333", text(editor, R.id.coordinates_text));
        // The QR button needs a non-empty identifier, which the typed name has already produced.
        click(editor, R.id.ronda_new_inspection_point_qrcode_button);

        // A later fix, 1 km north and a minute on, reaches the screen through MyLocationService2.
        shadowOf(locations).simulateLocation(fix(-23.5415, -46.6333, 60_000));
        // idle lets the newer location reach the editor before saving. The saved record is
        // expected to carry this later latitude, -23.5415, not the -23.5505 shown on screen
        // earlier.
        idle();
        // After the first save, the save button is hidden and the update button is shown. A second
        // tap therefore edits the same record instead of adding another.
        click(editor, R.id.ronda_new_inspection_point_save_button);
        assertTrue(shown(editor, "Ok. Incluído!"));
        assertEquals(View.GONE, editor.findViewById(R.id.ronda_new_inspection_point_save_button).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ronda_new_inspection_point_update_button).getVisibility());

        // The new point's key is generated, so it is found as the only child of g1 other than the
        // seeded pa.
        DataSnapshot saved = null;
        for (DataSnapshot child : read("InspectionPoints/g1").getChildren()) {
            if (!"pa".equals(child.getKey())) saved = child;
        }
        assertNotNull(saved);
        assertEquals("Garagem", saved.child("description").getValue());
        assertEquals("Condomínio Jardim.Garagem", saved.child("identifierQRCode").getValue());
        // The only existing point sits at 00, so the new point is placed after it at 01.
        assertEquals("01", saved.child("position").getValue());
        // Coordinates are stored as strings, not numbers.
        assertEquals("-23.5415", saved.child("latitude").getValue());
        assertEquals("-46.6333", saved.child("longitude").getValue());
        assertEquals(true, saved.child("status").getValue());

        // The new point is active, so its status button deactivates it.
        assertEquals(editor.getString(R.string.action_inactive), text(editor, R.id.ronda_new_inspection_point_status_button));
        // The status button writes to the store at once, with no update press: an active point
        // becomes inactive.
        click(editor, R.id.ronda_new_inspection_point_status_button);
        assertEquals(false, read("InspectionPoints/g1/" + saved.getKey() + "/status").getValue());
    }

    @Test
    public void qrCodeOfEmptyIdentifierFlagsTheField() {
        // No name is typed, so the identifier field is expected to count as empty when the QR
        // button is pressed.
        RondaInspectionPointsActivity points = pointsScreen();
        points.findViewById(R.id.newInspectionPoint_button).performClick();
        RondaNewInspectionPointsActivity editor = next(points, RondaNewInspectionPointsActivity.class);

        click(editor, R.id.ronda_new_inspection_point_qrcode_button);
        assertEquals("Required", ((EditText) editor.findViewById(
                R.id.ronda_new_inspection_point_identifierQRCode_text)).getError().toString());
        // A refused QR request leaves the image view with no drawable at all.
        assertNull(((ImageView) editor.findViewById(R.id.qrcode)).getDrawable());
    }

    @Test
    public void editDeactivateAndActivatePoint() {
        point("pa", "Portão", "00", true);
        point("pb", "Garagem", "01", true);
        point("pc", "Piscina", "02", true);
        RondaInspectionPointsActivity points = pointsScreen();
        RecyclerView active = fragmentList(points, RondaInspectionPointsActiveFragment.class);
        active.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.inspection_points_text).performClick();
        RondaNewInspectionPointsActivity editor = next(points, RondaNewInspectionPointsActivity.class);
        // Opening an existing point from its row loads its stored identifier into the editor.
        assertEquals("Condomínio Jardim.Portão", text(editor, R.id.ronda_new_inspection_point_identifierQRCode_text));

        type(editor, R.id.ronda_new_inspection_point_name_text, "Portão Norte");
        click(editor, R.id.ronda_new_inspection_point_update_button);
        assertTrue(shown(editor, "Ok. Atualizado!"));
        assertEquals("Portão Norte", read("InspectionPoints/g1/pa/description").getValue());
        // Updating the name rebuilds the identifier from the group name and the new name, here
        // Condomínio Jardim.Portão Norte.
        assertEquals("Condomínio Jardim.Portão Norte", read("InspectionPoints/g1/pa/identifierQRCode").getValue());

        assertEquals(editor.getString(R.string.action_inactive), text(editor, R.id.ronda_new_inspection_point_status_button));
        click(editor, R.id.ronda_new_inspection_point_status_button);
        assertEquals(false, read("InspectionPoints/g1/pa/status").getValue());
        // Deactivating pa, which was at 00, moves each active point after it down by one. pb goes
        // from 01 to 00 and pc from 02 to 01, so the active positions stay gap-free.
        assertEquals("00", read("InspectionPoints/g1/pb/position").getValue());
        assertEquals("01", read("InspectionPoints/g1/pc/position").getValue());
        // Two seconds of looper time pass after deactivation. By then the editor is expected to
        // have started the points screen again, which next picks up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        points = next(editor, RondaInspectionPointsActivity.class);

        RecyclerView inactive = fragmentList(points, RondaInspectionPointsInactiveFragment.class);
        inactive.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.inspection_points_text).performClick();
        editor = next(points, RondaNewInspectionPointsActivity.class);
        assertEquals(editor.getString(R.string.action_active), text(editor, R.id.ronda_new_inspection_point_status_button));
        click(editor, R.id.ronda_new_inspection_point_status_button);
        assertEquals(true, read("InspectionPoints/g1/pa/status").getValue());
        // Reactivating pa places it after the two remaining active points, which sit at 00 and 01.
        // It gets 02 rather than its old 00.
        assertEquals("02", read("InspectionPoints/g1/pa/position").getValue());
        assertTrue(shown(editor, "Ok. Ativo!"));
    }

    @Test
    public void createRoundPlan() {
        RondaRoundMatchdayActivity plans = plansScreen();
        plans.findViewById(R.id.newRoundMatchday_button).performClick();
        RondaNewRoundMatchdaysActivity editor = next(plans, RondaNewRoundMatchdaysActivity.class);
        // A plan that has not been saved yet shows no status button. The button is kept in the
        // layout, though, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.ronda_new_round_matchday_active_button).getVisibility());

        type(editor, R.id.ronda_new_round_matchday_name_text, "Diurno");
        // Only days d1 and d5 are switched on. Every other day flag is expected to be saved as
        // false, and d0 is checked below.
        click(editor, R.id.d1_button);
        click(editor, R.id.d5_button);
        // Times are typed as four digits and are stored with a colon inserted: 0800 becomes 08:00
        // and 1800 becomes 18:00.
        type(editor, R.id.ronda_new_round_matchday_hour_start_text, "0800");
        type(editor, R.id.ronda_new_round_matchday_hour_end_text, "1800");
        // The day buttons show their own on and off backgrounds, untinted.
        assertNull(editor.findViewById(R.id.d1_button).getBackgroundTintList());
        click(editor, R.id.ronda_new_round_matchday_save_button);
        assertEquals("Ok. Cadastrado!", ShadowToast.getTextOfLatestToast());
        // Rounds can be added only once the plan exists, so this follows the save; the next test
        // covers the refusal.
        addRound(editor, "08:00", "09:00");
        assertEquals(List.of("08:00"), rowTexts(editor.findViewById(R.id.report_ronda_list_recycler), R.id.round_start_time_text));

        // g1 holds only this plan, so its first child is the plan, under a generated key.
        DataSnapshot plan = read("RoundMatchdays/g1").getChildren().iterator().next();
        assertEquals("Diurno", plan.child("name").getValue());
        assertEquals("08:00", plan.child("start_time").getValue());
        assertEquals("18:00", plan.child("end_time").getValue());
        // A newly saved plan is stored as active, and also carries its group id besides the one in
        // its path.
        assertEquals(true, plan.child("status").getValue());
        assertEquals(true, plan.child("d1").getValue());
        assertEquals(true, plan.child("d5").getValue());
        assertEquals(false, plan.child("d0").getValue());
        assertEquals("g1", plan.child("groupId").getValue());

        // Going back from the editor returns to the plans screen, whose active list now includes
        // the new plan.
        editor.onBackPressed();
        plans = next(editor, RondaRoundMatchdayActivity.class);
        assertEquals(List.of("Diurno"), rowTexts(fragmentList(plans, RondaRoundMatchdaysActiveFragment.class),
                R.id.round_matchdays_text));
    }

    @Test
    public void roundBeforeThePlanIsSavedIsRefused() {
        RondaRoundMatchdayActivity plans = plansScreen();
        plans.findViewById(R.id.newRoundMatchday_button).performClick();
        RondaNewRoundMatchdaysActivity editor = next(plans, RondaNewRoundMatchdaysActivity.class);

        // The plan is never saved before the dialog is filled. The round is refused with a
        // message, and the RoundMatchdays node is never created.
        addRound(editor, "08:00", "09:00");
        assertTrue(shown(editor, "Inclua primeiro a jornada!"));
        assertFalse(read("RoundMatchdays").exists());
    }

    @Test
    public void editPlanRoundsGuardPointsAndStatus() {
        point("pa", "Portão", "00", true);
        point("pb", "Garagem", "01", true);
        // signIn returns the user's key, and idUser must equal the guard's key after the plan is
        // saved. Ana Souza has profile 2 and is in the same group, so she must not be offered as a
        // guard.
        String guard = TestSupport.signIn("Vigia Carlos", 5, "g1");
        TestSupport.signIn("Ana Souza", 2, "g1");
        // Seeds plan rm1 directly under g1 with status true, so it appears in the active list
        // opened next.
        put("RoundMatchdays/g1/rm1", new RoundMatchday("rm1", "Noturno", "g1", "18:00", "06:00", "",
                true, false, true, true, true, true, true, false, false));
        RondaRoundMatchdayActivity plans = plansScreen();
        RecyclerView list = fragmentList(plans, RondaRoundMatchdaysActiveFragment.class);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.round_matchdays_text).performClick();
        RondaNewRoundMatchdaysActivity editor = next(plans, RondaNewRoundMatchdaysActivity.class);
        assertEquals("Noturno", text(editor, R.id.ronda_new_round_matchday_name_text));

        // Rounds: add one through the dialog, then delete it.
        Dialog dialog = addRound(editor, "22:00", "23:00");
        // Saving the round also dismisses its dialog.
        assertFalse(dialog.isShowing());
        DataSnapshot round = read("RoundMatchdays/g1/rm1/Rounds").getChildren().iterator().next();
        assertEquals("22:00", round.child("start_time").getValue());
        // Each round stores its own generated key in its id field, next to its times.
        assertEquals(round.getKey(), round.child("id").getValue());
        RecyclerView rounds = editor.findViewById(R.id.report_ronda_list_recycler);
        assertEquals(List.of("22:00"), rowTexts(rounds, R.id.round_start_time_text));
        // The row's delete button removes the round. With the only round gone, the Rounds node no
        // longer exists.
        rounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.round_delete_button).performClick();
        idle();
        assertFalse(read("RoundMatchdays/g1/rm1/Rounds").exists());
        assertTrue(shown(editor, "Removido!"));

        // Guard: only the group's active profile-5 members are offered.
        editor.findViewById(R.id.ronda_new_round_matchday_user_image_button).performClick();
        RondaNewRoundMatchdaysSelectUserActivity users = next(editor, RondaNewRoundMatchdaysSelectUserActivity.class);
        RecyclerView userList = users.findViewById(R.id.scrap_list_recycler);
        assertEquals(List.of("Vigia Carlos"), rowTexts(userList, R.id.select_usersname_text));
        // Tapping the guard's name closes the picker and returns to the editor. The choice is
        // checked in the store only after the later save.
        userList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_usersname_text).performClick();
        editor = next(users, RondaNewRoundMatchdaysActivity.class);

        // Points: leave "Portão" out and reverse the order.
        click(editor, R.id.ronda_new_round_matchday_points_button);
        RondaNewRoundMatchdaysInspectionPointsActivity pointList =
                next(editor, RondaNewRoundMatchdaysInspectionPointsActivity.class);
        RecyclerView pointRows = pointList.findViewById(R.id.round_matchdays_inspection_points_list_recycler);
        assertEquals(List.of("Portão", "Garagem"), rowTexts(pointRows, R.id.round_matchdays_inspection_points_text));
        // Switching off pa's toggle writes an entry under InactiveInspectionPoints, keyed by the
        // point's id and holding that id. The entry is written right away, before the plan is
        // saved.
        pointRows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.round_matchdays_inspection_points_switch).performClick();
        idle();
        assertEquals("pa", read("RoundMatchdays/g1/rm1/InactiveInspectionPoints/pa").getValue());
        // The recycle button reverses the order shown. After the save, that reversal is read back
        // as the plan's reversed flag.
        click(pointList, R.id.round_matchdays_inspection_points_recycle_button);
        assertEquals(List.of("Garagem", "Portão"), rowTexts(pointRows, R.id.round_matchdays_inspection_points_text));
        pointList.onBackPressed();
        editor = next(pointList, RondaNewRoundMatchdaysActivity.class);

        // Because rm1 already exists, the save updates it: the toast reads Atualizado rather than
        // Cadastrado. The name is kept, and the chosen guard's key and the reversed flag are
        // written.
        click(editor, R.id.ronda_new_round_matchday_save_button);
        assertEquals("Ok. Atualizado!", ShadowToast.getTextOfLatestToast());
        assertEquals(guard, read("RoundMatchdays/g1/rm1/idUser").getValue());
        assertEquals(true, read("RoundMatchdays/g1/rm1/reversed").getValue());
        assertEquals("Noturno", read("RoundMatchdays/g1/rm1/name").getValue());

        // Status: deactivate, then activate again.
        click(editor, R.id.ronda_new_round_matchday_active_button);
        assertEquals(false, read("RoundMatchdays/g1/rm1/status").getValue());
        assertTrue(shown(editor, "Pronto!"));
        assertEquals(editor.getString(R.string.status_inactive), text(editor, R.id.ronda_new_round_matchday_active_button));
        click(editor, R.id.ronda_new_round_matchday_active_button);
        assertEquals(true, read("RoundMatchdays/g1/rm1/status").getValue());
    }

    /** An edited point keeps its place, status and coordinates, and shows the QR code it saved. */
    @Test
    public void editInactivePointKeepsItsPlace() throws Exception {
        point("pa", "Portão", "00", true);
        // pc is seeded inactive, at position 01 and with coordinates. This lets the update be
        // checked for keeping all three.
        put("InspectionPoints/g1/pc", new InspectionPoint("pc", "g1", "Piscina", "01",
                "Condomínio Jardim.Piscina", "-46.6", "-23.5", false));
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(-22.9, -43.2, 0));
        RondaInspectionPointsActivity points = pointsScreen();
        points.findViewById(R.id.ronda_inactive_text).performClick();
        idle();
        fragmentList(points, RondaInspectionPointsInactiveFragment.class).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.inspection_points_text).performClick();
        RondaNewInspectionPointsActivity editor = next(points, RondaNewInspectionPointsActivity.class);
        // A newer location arrives while the editor is open. The update must still leave pc's
        // stored coordinates unchanged.
        shadowOf(locations).simulateLocation(fix(-22.8, -43.2, 60_000));
        idle();

        type(editor, R.id.ronda_new_inspection_point_name_text, "Piscina Coberta");
        click(editor, R.id.ronda_new_inspection_point_update_button);
        DataSnapshot saved = read("InspectionPoints/g1/pc");
        assertEquals(false, saved.child("status").getValue());
        assertEquals("01", saved.child("position").getValue());
        assertEquals("-23.5", saved.child("latitude").getValue());
        assertEquals("-46.6", saved.child("longitude").getValue());
        // The shown bitmap is compared pixel by pixel with one encoded from the rebuilt identifier
        // at the same width. This ties the image to the new name, not the old one.
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(new QRGEncoder("Condomínio Jardim.Piscina Coberta", null,
                QRGContents.Type.TEXT, shown.getWidth()).encodeAsBitmap()));
    }

    /** Plan lists follow quick changes; a new plan saved then revisited reads as active. */
    @Test
    public void planListsAndNewPlanStatus() {
        put("RoundMatchdays/g1/rm1", new RoundMatchday("rm1", "Noturno", "g1", "18:00", "06:00", "",
                true, false, true, true, true, true, true, false, false));
        RondaRoundMatchdayActivity plans = plansScreen();
        RecyclerView active = fragmentList(plans, RondaRoundMatchdaysActiveFragment.class);
        assertEquals(List.of("Noturno"), rowTexts(active, R.id.round_matchdays_text));
        // The status change is written straight to the store. Without an idle, the active list
        // already has no child views.
        put("RoundMatchdays/g1/rm1/status", false);
        assertEquals(0, active.getChildCount());
        // Renaming and changing the end time through ref().setValue changes the inactive list's
        // row, which then shows Noite.
        TestSupport.ref("RoundMatchdays/g1/rm1/name").setValue("Noite");
        TestSupport.ref("RoundMatchdays/g1/rm1/end_time").setValue("05:00");
        idle();
        assertEquals(List.of("Noite"), rowTexts(fragmentList(plans, RondaRoundMatchdaysInactiveFragment.class),
                R.id.round_matchdays_text));

        plans.findViewById(R.id.newRoundMatchday_button).performClick();
        RondaNewRoundMatchdaysActivity editor = next(plans, RondaNewRoundMatchdaysActivity.class);
        type(editor, R.id.ronda_new_round_matchday_name_text, "Diurno");
        // The new Diurno plan is saved. A round trip through the guard picker then reopens the
        // editor, and its status button must read action_deactive, so the plan counts as active.
        click(editor, R.id.ronda_new_round_matchday_save_button);
        click(editor, R.id.ronda_new_round_matchday_user_image_button);
        RondaNewRoundMatchdaysSelectUserActivity users = next(editor, RondaNewRoundMatchdaysSelectUserActivity.class);
        users.onBackPressed();
        editor = next(users, RondaNewRoundMatchdaysActivity.class);
        assertEquals(editor.getString(R.string.action_deactive), text(editor, R.id.ronda_new_round_matchday_active_button));
        // Tapping the status button on the revisited plan stores false for it. The plan is found
        // below as the only child other than rm1.
        click(editor, R.id.ronda_new_round_matchday_active_button);
        DataSnapshot plan = null;
        for (DataSnapshot child : read("RoundMatchdays/g1").getChildren()) {
            if (!"rm1".equals(child.getKey())) plan = child;
        }
        assertEquals(false, plan.child("status").getValue());
    }

    /** A recycled guard row is checked only for the plan's guard. */
    @Test
    public void recycledGuardRowIsUnchecked() {
        String carlos = TestSupport.signIn("Vigia Carlos", 5, "g1");
        TestSupport.signIn("Vigia Daniel", 5, "g1");
        RondaNewRoundMatchdaysSelectUserActivity users = start(RondaNewRoundMatchdaysSelectUserActivity.class,
                new Intent().putExtra("GROUP_ID", "g1").putExtra("RM_IDUSER", carlos));
        RecyclerView list = users.findViewById(R.id.scrap_list_recycler);
        assertEquals(List.of("Vigia Carlos", "Vigia Daniel"), rowTexts(list, R.id.select_usersname_text));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        RadioButton radio = row.itemView.findViewById(R.id.select_user_radio_button);
        assertTrue(radio.isChecked());
        ((RondaNewRoundMatchdaysSelectUserAdapter) list.getAdapter()).onBindViewHolder(
                (RondaNewRoundMatchdaysSelectUserAdapter.RondaNewRoundMatchdaysSelectUserViewHolder) row, 1);
        assertFalse(radio.isChecked());
    }

    // --- helpers ---

    private static void point(String id, String description, String position, boolean status) {
        // Seeds a point in g1 whose identifier is the group name, a dot and the description, with
        // empty latitude and longitude strings.
        put("InspectionPoints/g1/" + id, new InspectionPoint(id, "g1", description, position,
                "Condomínio Jardim." + description, "", "", status));
    }

    /**
     * Builds a GPS location moved later by later milliseconds on both clocks. For example, 60_000
     * adds 60 s to the wall time and 60_000_000_000 ns to the elapsed realtime, so the location is
     * newer by either measure.
     */
    private static Location fix(double latitude, double longitude, long later) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Sets an accuracy of 5 m, so the location carries an accuracy value.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis() + later);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + later * 1_000_000);
        return location;
    }

    private static Intent group() {
        // These are the extras RondaPanelActivity is started with: id g1, the name Condomínio
        // Jardim and an empty image string.
        return new Intent().putExtra("ID", "g1").putExtra("NAME", "Condomínio Jardim").putExtra("IMAGE", "");
    }

    private static RondaInspectionPointsActivity pointsScreen() {
        // Opens the panel for g1 and taps its inspection points button, as a user would. The
        // screen then receives the group id from the panel.
        RondaPanelActivity panel = start(RondaPanelActivity.class, group());
        panel.findViewById(R.id.inspection_points_button).performClick();
        return next(panel, RondaInspectionPointsActivity.class);
    }

    private static RondaRoundMatchdayActivity plansScreen() {
        // Opens the panel for g1 and follows its round plan button to the plans screen, in the
        // same way.
        RondaPanelActivity panel = start(RondaPanelActivity.class, group());
        panel.findViewById(R.id.round_matchday_button).performClick();
        return next(panel, RondaRoundMatchdayActivity.class);
    }

    private static RecyclerView fragmentList(FragmentActivity activity, Class<? extends Fragment> type) {
        // Uses the fragment's own view, so a list with the same id in another fragment of the
        // activity is not picked up.
        View root = fragment(activity, type).getView();
        // Tries each known list id in turn and returns the first one found under the fragment's
        // view. If none is present, the test fails with an AssertionError.
        for (int id : new int[]{R.id.inspection_points_list_recycler, R.id.round_matchdays_list_recycler,
                R.id.round_matchdays_inactive_list_recycler}) {
            if (root.findViewById(id) != null) return root.findViewById(id);
        }
        throw new AssertionError("no list");
    }

    private static List<String> rowTexts(RecyclerView list, int textId) {
        // idle runs first so pending adapter updates are applied before layout.
        idle();
        // Measures and lays the list out at exactly 480 by 4000 pixels. This gives every adapter
        // item a bound view holder; without layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        // Reads one text per adapter item, in adapter order. A row left unlaid out would make
        // findViewHolderForAdapterPosition return null here.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static boolean bold(TextView view) {
        // A null typeface counts as not bold. Otherwise the BOLD bit of the style decides.
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /** Fills and saves the editor's new-round dialog, which is returned. */
    private static Dialog addRound(Activity editor, String start, String end) {
        // Opens the new-round dialog and takes the most recent dialog from ShadowDialog. It fills
        // in the start and end times, presses save, and idles so the save's work has run.
        click(editor, R.id.ronda_new_round_matchday_new_round_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_round_start_time_text)).setText(start);
        ((EditText) dialog.findViewById(R.id.new_round_end_time_text)).setText(end);
        dialog.findViewById(R.id.new_round_save_button).performClick();
        idle();
        return dialog;
    }

    private static void click(Activity activity, int id) {
        // Every click is followed by idle, so callers can assert on views and stored values
        // straight away.
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Whether a view of the window (a Snackbar's text, say) shows the text. Waits a second first:
     * a Snackbar still up from before slides out before the next one shows.
     */
    private static boolean shown(Activity activity, String value) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Searches the whole decor view, so Snackbar text is found as well as the activity's own
        // views.
        return shows(activity.getWindow().getDecorView(), value);
    }
}
