/*
 * Robolectric tests of the guard's ronda flow and the supervisor's ronda report. guardWithPlan
 * seeds a g1 guard with two inspection points, the plan Noite and one round, and grants camera and
 * fine location. The tests walk the plans, rounds, circuit and scanner screens, feed GPS fixes
 * through the location manager and QR images through the scanner view, and read back what was
 * written under JourneysMade. A fix must be simulated before the scan that should record it, and
 * an accepted code sends the scanner back to the circuit. Tests that compare against the current
 * minute first wait until 00:00 has passed, so their timing depends on the clock.
 */
package com.jalbelio.harmonia;

import static com.jalbelio.harmonia.TestSupport.idle;
import static com.jalbelio.harmonia.TestSupport.midnight;
import static com.jalbelio.harmonia.TestSupport.next;
import static com.jalbelio.harmonia.TestSupport.pdf;
import static com.jalbelio.harmonia.TestSupport.put;
import static com.jalbelio.harmonia.TestSupport.read;
import static com.jalbelio.harmonia.TestSupport.ref;
import static com.jalbelio.harmonia.TestSupport.row;
import static com.jalbelio.harmonia.TestSupport.signIn;
import static com.jalbelio.harmonia.TestSupport.start;
import static com.jalbelio.harmonia.TestSupport.tapDay;
import static com.jalbelio.harmonia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.firebase.database.DataSnapshot;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

/**
 * Location fixes and permission grants go through the application's Robolectric shadows, so no
 * device service is involved.
 */
@RunWith(RobolectricTestRunner.class)
public class RondaJourneyTest {

    /** A guard (profile 5) of g1 with the plan "Noite" for every day, one round and two points, as the ronda setup screens store them. */
    private static String guardWithPlan(String roundStart, String roundEnd) {
        // Profile 5 in g1; the id is returned so tests can write under the guard's own UserGroups
        // node.
        String guard = signIn("Gil Vigia", 5, "g1");
        // The fourth argument is the position, 00 and 01, that orders the circuit. The fifth is
        // the text the scanner must read at that point, which show passes in as G1.Portão or
        // G1.Garagem.
        put("InspectionPoints/g1/p1", new InspectionPoint("p1", "g1", "Portão", "00", "G1.Portão", "-46.60", "-23.50", true));
        put("InspectionPoints/g1/p2", new InspectionPoint("p2", "g1", "Garagem", "01", "G1.Garagem", "-46.61", "-23.51", true));
        // Plan rm1 covers 00:00 to 23:59. Its single round r1 takes its start and end from the
        // arguments, so a test can make it current, missed or running past midnight.
        put("RoundMatchdays/g1/rm1", new RoundMatchday("rm1", "Noite", "g1", "00:00", "23:59", guard, true,
                true, true, true, true, true, true, true, false));
        Round round = new Round();
        round.setId("r1");
        round.setStart_time(roundStart);
        round.setEnd_time(roundEnd);
        put("RoundMatchdays/g1/rm1/Rounds/r1", round);
        // Both permissions are granted up front, so the scanner opens without a Dexter request;
        // locationRationaleGoesOnToTheSystemRequest revokes fine location to reach that path
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return guard;
    }

    private static RondaJourneyRoundsActivity plansThenRounds(Activity plans) {
        // Taps the first plan row, which in these tests is rm1 because each test seeds only one
        // plan.
        row(plans, R.id.ronda_journey_list_recycler, 0).performClick();
        return next(plans, RondaJourneyRoundsActivity.class);
    }

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Time and elapsed-realtime stamps are set to now so the fix counts as current.
        // simulateLocation hands it to the listeners on the application's location manager, and
        // idle lets their callbacks run.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** Taps the circuit's point at the position: its scanner opens. */
    private static RondaJourneyRoundsCircuitScannerActivity point(Activity circuit, int position) {
        row(circuit, R.id.circuit_recycler, position).performClick();
        return next(circuit, RondaJourneyRoundsCircuitScannerActivity.class);
    }

    /** Shows the scanner's camera the QR code of the text. */
    private static void show(RondaJourneyRoundsCircuitScannerActivity scanner, String qr) throws Exception {
        CodeScannerView camera = scanner.findViewById(R.id.scannerView);
        // QRGEncoder draws the text as a 300-pixel QR bitmap, which becomes the scanner view's
        // frame; idle then lets the decode result reach the activity.
        camera.setFrame(new QRGEncoder(qr, null, QRGContents.Type.TEXT, 300).encodeAsBitmap());
        idle();
    }

    private static String today(String pattern) {
        // Formats the current moment in the default time zone; tests build expected dates, keys
        // and times from it.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static DataSnapshot journeyOfToday() {
        for (DataSnapshot journey : read("JourneysMade/g1/rm1").getChildren()) {
            // Matches a journey by its date child in dd/MM/yyyy, so a journey of another day, like
            // the earlier one the first test seeds, is skipped.
            if (today("dd/MM/yyyy").equals(journey.child("date").getValue())) return journey;
        }
        // With no journey dated today the test fails here instead of getting a null snapshot.
        throw new AssertionError("no journey dated today");
    }

    @Test
    public void guardScansTheRoundsPointsInOrderAndCompletesIt() throws Exception {
        guardWithPlan("00:00", "23:59");
        // A journey of an earlier day: today's scans must not go into it.
        put("JourneysMade/g1/rm1/old", new JourneysMade("old", "g1", "Grupo", "rm1", "Noite", "01/01/2025", "Gil Vigia", "1735689600000"));
        // This first fix comes before anything opens, so the first scan records it: p1's
        // scan_latitude must read -23.5001.
        fix(-23.5001, -46.6001);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.ronda_button2).performClick();
        RondaJourneyActivity plans = next(main, RondaJourneyActivity.class);
        assertEquals("Noite", text(row(plans, R.id.ronda_journey_list_recycler, 0), R.id.round_matchdays_text));
        RondaJourneyRoundsActivity rounds = plansThenRounds(plans);
        // The round row's status button both shows the status and starts the round when tapped.
        View status = row(rounds, R.id.journey_round_recycler, 0).findViewById(R.id.round_delete_button);
        assertEquals("Iniciar", ((TextView) status).getText().toString());
        status.performClick();
        RondaJourneyRoundsCircuitActivity circuit = next(rounds, RondaJourneyRoundsCircuitActivity.class);
        assertEquals("Portão", text(row(circuit, R.id.circuit_recycler, 0), R.id.circuit_inspection_points_text));
        // Back to the rounds and in again: the circuit hands on the journey it kept, none of today's yet.
        circuit.onBackPressed();
        rounds = next(circuit, RondaJourneyRoundsActivity.class);
        row(rounds, R.id.journey_round_recycler, 0).findViewById(R.id.round_delete_button).performClick();
        circuit = next(rounds, RondaJourneyRoundsCircuitActivity.class);

        // Point 0 is Portão. Scanning its code returns to the circuit, where that done point's
        // text turns gray.
        RondaJourneyRoundsCircuitScannerActivity scanner = point(circuit, 0);
        show(scanner, "G1.Portão");
        circuit = next(scanner, RondaJourneyRoundsCircuitActivity.class);
        TextView first = row(circuit, R.id.circuit_recycler, 0).findViewById(R.id.circuit_inspection_points_text);
        assertEquals(Color.GRAY, first.getCurrentTextColor());
        // The second scanner is open before the new fix arrives, and the fix must still reach it.
        scanner = point(circuit, 1);
        // A new fix reaches the open scanner through MyLocationService.
        fix(-23.5101, -46.6101);
        show(scanner, "G1.Garagem");
        // Scanning the last point of the circuit shows Fim do trajeto and completes the round.
        assertEquals("Fim do trajeto", ShadowToast.getTextOfLatestToast());
        circuit = next(scanner, RondaJourneyRoundsCircuitActivity.class);
        circuit.onBackPressed();
        rounds = next(circuit, RondaJourneyRoundsActivity.class);
        assertEquals("Concluída", text(row(rounds, R.id.journey_round_recycler, 0), R.id.round_delete_button));

        // The stored round holds both scans: p1 keeps the first fix's latitude, and p2 keeps the
        // second fix's longitude under the key scan_logitude.
        DataSnapshot round = journeyOfToday().child("Rounds/r1");
        assertEquals("Concluída", round.child("status").getValue());
        assertEquals("-23.5001", round.child("Points/p1/scan_latitude").getValue());
        assertEquals("-46.6101", round.child("Points/p2/scan_logitude").getValue());
        // The earlier journey gets no Rounds child, so today's scans went into a journey of today.
        assertFalse(read("JourneysMade/g1/rm1/old").hasChild("Rounds"));
    }

    @Test
    public void wrongQrCodeRecordsNothing() throws Exception {
        guardWithPlan("00:00", "23:59");
        RondaJourneyRoundsActivity rounds = plansThenRounds(start(RondaJourneyActivity.class));
        row(rounds, R.id.journey_round_recycler, 0).findViewById(R.id.round_delete_button).performClick();
        RondaJourneyRoundsCircuitActivity circuit = next(rounds, RondaJourneyRoundsCircuitActivity.class);
        RondaJourneyRoundsCircuitScannerActivity scanner = point(circuit, 0);
        // Garagem's code is shown at Portão's scanner.
        show(scanner, "G1.Garagem");
        assertEquals("QR incorreto!", ShadowToast.getTextOfLatestToast());
        // On a wrong code the scanner stays open for another try, and nothing exists under
        // JourneysMade, not even an empty journey.
        assertFalse(scanner.isFinishing());
        assertFalse(read("JourneysMade").exists());
    }

    @Test
    public void missedRoundIsJustified() throws InterruptedException {
        // A round that ended at midnight has passed, once the minute 00:00 is over.
        while (today("HH:mm").equals("00:00")) {
            Thread.sleep(1000);
        }
        // Start and end are both 00:00, so the round is already over at any later minute of today.
        guardWithPlan("00:00", "00:00");
        RondaJourneyRoundsActivity rounds = plansThenRounds(start(RondaJourneyActivity.class));
        TextView status = row(rounds, R.id.journey_round_recycler, 0).findViewById(R.id.round_delete_button);
        assertEquals("Não efetuada", status.getText().toString());
        // Tapping a missed round's status opens the justification dialog instead of the circuit.
        status.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ronda_journey_justification_description_text)).setText("Portão travado");
        dialog.findViewById(R.id.ronda_journey_justification_insert_button).performClick();
        // Insert writes the justification under RoundsNotMade, keyed by today in yyyy-MM-dd and by
        // the round id, with the round's end time beside it.
        idle();
        assertEquals("Ok. Atualizado!", ShadowToast.getTextOfLatestToast());
        DataSnapshot justification = read("JourneysMade/g1/rm1/RoundsNotMade/" + today("yyyy-MM-dd") + "/r1");
        assertEquals("Portão travado", justification.child("justification").getValue());
        assertEquals("00:00", justification.child("end_time").getValue());
        // After the write the row's status changes to Justificado.
        assertEquals("Justificado", text(row(rounds, R.id.journey_round_recycler, 0), R.id.round_delete_button));
    }

    @Test
    public void reportFromTheReportMenuOffersTheGroupsWithPointsAndTheirPlans() {
        guardWithPlan("08:00", "09:00");
        // Profile 1 with no group arguments; the report still offers g1, because g1 has inspection
        // points.
        signIn("Ana Gestora", 1);
        // Started directly, not through the main panel, and then opened from the menu's ronda
        // button.
        ReportActivity reports = start(ReportActivity.class);
        reports.findViewById(R.id.report_ronda_button).performClick();
        ReportRondaActivity report = next(reports, ReportRondaActivity.class);
        Spinner groups = report.findViewById(R.id.report_ronda_group_spinner);
        // The placeholder and g1, the only group with inspection points.
        assertEquals(2, groups.getAdapter().getCount());
        // Choosing g1 fills the plan spinner, with Noite after its placeholder.
        groups.setSelection(1);
        idle();
        assertEquals("Noite", ((Spinner) report.findViewById(R.id.report_ronda_journey_spinner)).getAdapter().getItem(1).toString());
    }

    @Test
    public void reportShowsTheDaysRoundsTheirMapAndPdf() throws Exception {
        guardWithPlan("08:00", "09:00");
        // A second round of rm1, from 10:00 to 11:00, so the day lists two rounds.
        Round second = new Round();
        second.setId("r2");
        second.setStart_time("10:00");
        second.setEnd_time("11:00");
        put("RoundMatchdays/g1/rm1/Rounds/r2", second);
        // Today's journey as the scanner writes it: r1 done at both points, r2 started and justified.
        Calendar midnight = midnight();
        String journey = "JourneysMade/g1/rm1/j1";
        put(journey, new JourneysMade("j1", "g1", "Grupo", "rm1", "Noite", today("dd/MM/yyyy"), "Gil Vigia",
                String.valueOf(midnight.getTimeInMillis())));
        put(journey + "/Rounds/r1", new JourneysMadeRound("r1", "08:00", "09:00", "08:01", "08:20", "01:00", "", "", "Concluída"));
        put(journey + "/Rounds/r1/Points/p1", new JourneysMadeRoundPoint("p1", "00", "Portão", "-46.60", "-23.50", "08:01", "-23.5001", "-46.6001"));
        put(journey + "/Rounds/r1/Points/p2", new JourneysMadeRoundPoint("p2", "01", "Garagem", "-46.61", "-23.51", "08:20", "-23.5101", "-46.6101"));
        // r2 has a start but no end time and the status Iniciada, and it also has a justification
        // for today.
        put(journey + "/Rounds/r2", new JourneysMadeRound("r2", "10:00", "11:00", "10:05", "", "01:00", "", "", "Iniciada"));
        put("JourneysMade/g1/rm1/RoundsNotMade/" + today("yyyy-MM-dd") + "/r2/justification", "Chuva forte");

        signIn("Caio Supervisor", 3, "g1");
        MainActivity main = start(MainActivity.class);
        // The supervisor's ronda button opens the report with g1 already set, and its name is
        // shown in the header text.
        main.findViewById(R.id.ronda_button3).performClick();
        ReportRondaActivity report = next(main, ReportRondaActivity.class);
        assertEquals("Condomínio Jardim", ((TextView) report.findViewById(R.id.report_ronda_groupname_text)).getText().toString());
        ((Spinner) report.findViewById(R.id.report_ronda_journey_spinner)).setSelection(1);
        idle();
        CompactCalendarView calendar = report.findViewById(R.id.report_ronda_calendar);
        // Once the plan's journeys load, today's midnight carries a calendar event.
        assertFalse(calendar.getEvents(midnight.getTimeInMillis()).isEmpty());

        tapDay(calendar, midnight);
        // Row 0 is r1, which is done, and row 1 is r2, which is justified.
        View done = row(report, R.id.report_ronda_recycler, 0);
        assertEquals("Concluída", text(done, R.id.round_delete_button));
        // The status keeps the colour the adapter gives it, on its own untinted background.
        assertNull(done.findViewById(R.id.round_delete_button).getBackgroundTintList());
        View justified = row(report, R.id.report_ronda_recycler, 1).findViewById(R.id.round_delete_button);
        assertEquals("Justificado", ((TextView) justified).getText().toString());
        // Clicking a Justificado status opens a dialog that shows the stored justification text.
        justified.performClick();
        assertEquals("Chuva forte", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.ronda_journey_justification_view_description_text)).getText().toString());

        shadowOf(report).clickMenuItem(R.id.action_ronda_report);
        // The table's cells come out of the PDF unspaced, so spaces are dropped before comparing.
        String pdf = pdf().replace(" ", "");
        assertTrue(pdf, pdf.contains("Planoderonda:Noite"));
        // r1's line lists its times, its status and each point with its scan time, in point order.
        assertTrue(pdf, pdf.contains("Ronda08:00Das08:00às09:00Concluída-Portão08:01-Garagem08:20"));
        // indexOf equals lastIndexOf only when the r1 line appears exactly once, since the line
        // above already ensures it is present.
        assertEquals(pdf, pdf.indexOf("Ronda08:00"), pdf.lastIndexOf("Ronda08:00"));
        assertTrue(pdf, pdf.contains("Ronda10:00Das10:00às11:00IniciadaChuvaforte"));

        // Clicking the done row opens its map, whose fragment view text lists the markers.
        done.performClick();
        ReportRondaMapActivity map = next(report, ReportRondaMapActivity.class);
        String markers = ((TextView) map.getSupportFragmentManager().findFragmentById(R.id.ronda_map).getView()).getText().toString();
        // A marker where each point is registered and one where it was scanned, titled with the scan time.
        assertTrue(markers, markers.startsWith("08:01 (-23.5, -46.6)\n08:01 (-23.5001, -46.6001)\n"
                + "08:20 (-23.51, -46.61)\n08:20 (-23.5101, -46.6101)"));

        // Another day of the month, with no journey and r1 justified: its own rounds are printed.
        Calendar other = (Calendar) midnight.clone();
        // Day 1, or day 2 when today is the 1st, so the day differs from today but stays in the
        // shown month.
        other.set(Calendar.DAY_OF_MONTH, midnight.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        // A justification for r1 on that day only; no journey is written for that day.
        put("JourneysMade/g1/rm1/RoundsNotMade/" + new SimpleDateFormat("yyyy-MM-dd").format(other.getTime())
                + "/r1/justification", "Portão travado");
        tapDay(calendar, other);
        assertEquals("Justificado", text(row(report, R.id.report_ronda_recycler, 0), R.id.round_delete_button));
        shadowOf(report).clickMenuItem(R.id.action_ronda_report);
        pdf = pdf().replace(" ", "");
        assertTrue(pdf, pdf.contains("Data:" + new SimpleDateFormat("dd/MM/yyyy").format(other.getTime())));
        // For that day the PDF prints the plan's r1 with its justification and nothing of today's
        // journey, so Concluída does not appear.
        assertTrue(pdf, pdf.contains("Ronda08:00Das08:00às09:00IniciarPortãotravado"));
        assertFalse(pdf, pdf.contains("Concluída"));
    }

    /** Opens the plans, the plan's rounds and the first round's circuit. */
    private static RondaJourneyRoundsCircuitActivity circuit() {
        // Relies on guardWithPlan's single plan having a round that can start now, so that its
        // status tap opens the circuit.
        RondaJourneyRoundsActivity rounds = plansThenRounds(start(RondaJourneyActivity.class));
        row(rounds, R.id.journey_round_recycler, 0).findViewById(R.id.round_delete_button).performClick();
        return next(rounds, RondaJourneyRoundsCircuitActivity.class);
    }

    private static void waitOutMidnight() throws InterruptedException {
        // Sleeps one second at a time while the clock reads 00:00, so the caller can block for up
        // to a minute.
        while (today("HH:mm").equals("00:00")) {
            Thread.sleep(1000);
        }
    }

    @Test
    public void reversedRoundStartsAtItsLastPointAndKeepsItWhenTheFirstIsScanned() throws Exception {
        guardWithPlan("00:00", "23:59");
        // With the plan's reversed flag set, the circuit starts at the highest position, Garagem.
        put("RoundMatchdays/g1/rm1/reversed", true);
        RondaJourneyRoundsCircuitActivity circuit = circuit();
        assertEquals("Garagem", text(row(circuit, R.id.circuit_recycler, 0), R.id.circuit_inspection_points_text));
        RondaJourneyRoundsCircuitScannerActivity scanner = point(circuit, 0);
        show(scanner, "G1.Garagem");
        circuit = next(scanner, RondaJourneyRoundsCircuitActivity.class);
        // After the first scan a journey of today exists, and its round is Iniciada.
        assertEquals("Iniciada", journeyOfToday().child("Rounds/r1/status").getValue());
        // Portão is now the last point, so scanning it completes the round, and both points are
        // stored.
        scanner = point(circuit, 1);
        show(scanner, "G1.Portão");
        assertEquals("Fim do trajeto", ShadowToast.getTextOfLatestToast());
        DataSnapshot round = journeyOfToday().child("Rounds/r1");
        assertEquals("Concluída", round.child("status").getValue());
        assertTrue(round.child("Points/p2").exists());
        assertTrue(round.child("Points/p1").exists());
    }

    @Test
    public void pointMovedOntoAGrayRowIsShownPending() throws Exception {
        guardWithPlan("00:00", "23:59");
        RondaJourneyRoundsCircuitActivity circuit = circuit();
        RondaJourneyRoundsCircuitScannerActivity scanner = point(circuit, 0);
        show(scanner, "G1.Portão");
        circuit = next(scanner, RondaJourneyRoundsCircuitActivity.class);
        TextView first = row(circuit, R.id.circuit_recycler, 0).findViewById(R.id.circuit_inspection_points_text);
        assertEquals(Color.GRAY, first.getCurrentTextColor());
        // The done Portão moves behind the Garagem, which takes the first row.
        put("InspectionPoints/g1/p1/position", "02");
        first = row(circuit, R.id.circuit_recycler, 0).findViewById(R.id.circuit_inspection_points_text);
        assertEquals("Garagem", first.getText().toString());
        // Gray follows the done point to its new row, while Garagem, still pending, takes row 0
        // without gray.
        assertNotEquals(Color.GRAY, first.getCurrentTextColor());
        TextView second = row(circuit, R.id.circuit_recycler, 1).findViewById(R.id.circuit_inspection_points_text);
        assertEquals(Color.GRAY, second.getCurrentTextColor());
    }

    @Test
    public void roundAcrossMidnightRunsFromItsStart() throws Exception {
        // Keeps the start off 00:00, where the plan would become the zero-length missed round of
        // missedRoundIsJustified.
        waitOutMidnight();
        // From now until midnight.
        String start = today("HH:mm");
        // From now to 00:00: the end comes before the start on the clock, yet the round shows
        // Iniciar.
        guardWithPlan(start, "00:00");
        RondaJourneyRoundsActivity rounds = plansThenRounds(start(RondaJourneyActivity.class));
        TextView status = row(rounds, R.id.journey_round_recycler, 0).findViewById(R.id.round_delete_button);
        assertEquals("Iniciar", status.getText().toString());
        status.performClick();
        RondaJourneyRoundsCircuitActivity circuit = next(rounds, RondaJourneyRoundsCircuitActivity.class);
        show(point(circuit, 0), "G1.Portão");
        // Minutes from the start to midnight. A start of 22:15 gives 1440 - 1320 - 15 = 105,
        // stored in expectedCompleteTime as 01:45.
        int minutes = 24 * 60 - Integer.parseInt(start.substring(0, 2)) * 60 - Integer.parseInt(start.substring(3));
        assertEquals(String.format("%02d:%02d", minutes / 60, minutes % 60),
                journeyOfToday().child("Rounds/r1/expectedCompleteTime").getValue());
    }

    @Test
    public void plansFollowTheFirstActiveGroupAndItsChanges() {
        String guard = guardWithPlan("00:00", "23:59");
        // g2 is a second active group, yet the plans screen shows g1, as the next assertion
        // checks.
        put("UserGroups/" + guard + "/groups/g2", new Group("g2", "Residencial Aurora", true));
        RondaJourneyActivity plans = start(RondaJourneyActivity.class);
        RecyclerView list = plans.findViewById(R.id.ronda_journey_list_recycler);
        assertEquals("Condomínio Jardim", text(plans, R.id.ronda_journey_group_name_text));
        assertEquals(1, list.getAdapter().getItemCount());
        // Two changes before the first one's lookups answer: still listed once.
        ref("RoundMatchdays/g1/rm1/name").setValue("Noturna");
        ref("RoundMatchdays/g1/rm1/reversed").setValue(true);
        idle();
        // The renamed plan is listed once, not as two copies of rm1.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Noturna", text(row(plans, R.id.ronda_journey_list_recycler, 0), R.id.round_matchdays_text));
        // The guard leaves g1: g2, without plans, is loaded, and g1's changes no longer reach the list.
        put("UserGroups/" + guard + "/groups/g1/status", false);
        assertEquals("Residencial Aurora", text(plans, R.id.ronda_journey_group_name_text));
        assertEquals(0, list.getAdapter().getItemCount());
        // A change to g1 after the guard has left it does not reach the list, so g2's empty list
        // stays empty.
        put("RoundMatchdays/g1/rm1/name", "Noite");
        assertEquals(0, list.getAdapter().getItemCount());
        // Back in g1, whose plan is then switched off: it leaves the list.
        put("UserGroups/" + guard + "/groups/g1/status", true);
        assertEquals(1, list.getAdapter().getItemCount());
        put("RoundMatchdays/g1/rm1/status", false);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void locationRationaleGoesOnToTheSystemRequest() throws Exception {
        guardWithPlan("00:00", "23:59");
        // Fine location is denied with a rationale to show, so opening a scanner starts an
        // activity that is taken below as Dexter's request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        RondaJourneyRoundsCircuitScannerActivity scanner = point(circuit(), 0);
        Intent request = shadowOf(scanner).getNextStartedActivity();
        // Dexter's activity is built from that intent and run through setup; after idle, its last
        // requested permission must be fine location.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        idle();
        try {
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                    shadowOf(dexter).getLastRequestedPermission().requestedPermissions[0]);
        } finally {
            // Granted: Dexter is done, and free for the next tests' requests.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // Granting and delivering the result in finally happens even when the assertion fails,
            // and it lets the Dexter activity finish, which is checked after.
            dexter.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
        }
        assertTrue(dexter.isFinishing());
    }
}
