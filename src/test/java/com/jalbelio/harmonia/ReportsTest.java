/*
 * Robolectric tests of the report screens. Tests seed the database with put, sign in a user with a
 * profile number and groups, and open a screen. Some go through the main panel and the report
 * menu, and others start the screen directly. They then check list rows, started intents, toasts,
 * map texts and the text of the generated PDF. The private helpers build on each other: reports
 * signs in profile 1 and selects month and year on the menu, open taps one report button on a
 * fresh menu, and checkIn seeds one complete check-in with an item and a check-out.
 */
package com.jalbelio.harmonia;

import static com.jalbelio.harmonia.TestSupport.idle;
import static com.jalbelio.harmonia.TestSupport.midnight;
import static com.jalbelio.harmonia.TestSupport.next;
import static com.jalbelio.harmonia.TestSupport.pdf;
import static com.jalbelio.harmonia.TestSupport.put;
import static com.jalbelio.harmonia.TestSupport.row;
import static com.jalbelio.harmonia.TestSupport.signIn;
import static com.jalbelio.harmonia.TestSupport.start;
import static com.jalbelio.harmonia.TestSupport.tapDay;
import static com.jalbelio.harmonia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Under Robolectric the activities, toasts, permissions and started intents are simulated and read
 * back through shadowOf, so no device or emulator is involved.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /** Profile 1 opens the report menu from the main panel and picks March 2025. */
    private static ReportActivity reports() {
        // Profile 1 as a member of g1; the returned user id is not needed here, unlike in checkIn,
        // which builds paths from it.
        signIn("Eva Gestora", 1, "g1");
        // Granted, so the panel asks for nothing and the only screen started is the one tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // start brings the main panel up, and next gives back the screen that the reports button's
        // tap started, typed as ReportActivity.
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.reports_button).performClick();
        ReportActivity reports = next(main, ReportActivity.class);
        ((Spinner) reports.findViewById(R.id.report_month_spinner)).setSelection(3);
        ((EditText) reports.findViewById(R.id.report_year_text)).setText("2025");
        // Spinner position 3 is month 3 because position 0 is the placeholder:
        // reportWithoutMonthOpensNothing shows that position 0 is refused, and the menu test reads
        // MONTH 3 from the intents started after this selection.
        return reports;
    }

    /**
     * Builds a fresh menu through reports on every call, so each call signs in again and starts a
     * new main panel, then taps one report button and returns the report screen that tap started.
     */
    private static <T extends Activity> T open(int buttonId, Class<T> report) {
        ReportActivity reports = reports();
        reports.findViewById(buttonId).performClick();
        return next(reports, report);
    }

    /**
     * Epoch milliseconds for the day the name gives at the given whole hour in the default time
     * zone; set leaves the millisecond field at the value Calendar.getInstance filled in.
     */
    private static long march15(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2025, Calendar.MARCH, 15, hour, 0, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Pairs alternating arguments into a map. Keys must be Strings or the cast throws, an odd
     * argument count throws ArrayIndexOutOfBoundsException on the missing value, and a repeated
     * key keeps its last value.
     */
    private static Map<String, Object> record(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A March 2025 check-in of Caio on checklist cl1 of g1, with one item and a check-out. */
    private static void checkIn() {
        // Profile 2 in g1; the returned id becomes the first key under CheckIns, which is how the
        // list links the check-in to a user name.
        String caio = signIn("Caio Supervisor", 2, "g1");
        // The checklist's name, not its id, is what the list row later shows as the checklist
        // name.
        put("CheckLists/cl1", new CheckList("cl1", "Abertura", "true"));
        // The check-in's own node is keyed by group, checklist and the day written as dd-MM-yyyy;
        // item and check-out nodes hang below it.
        String day = "CheckIns/" + caio + "/g1/cl1/15-03-2025";
        // timeCheckIn keeps seconds, while the list row shows only hours and minutes, 08:00, as
        // the test asserts.
        put(day, record("status", "true", "timeCheckIn", "08:00:00", "latitude", "-23.5",
                "longitude", "-46.6", "timestamp", march15(8), "month", 3, "year", 2025));
        // Items sit under checklistitens of that day's node. The evaluation string decides which
        // radio button the items screen checks, and the detail text is shown beside the item.
        put(day + "/checklistitens/i1", record("userId", caio, "groupId", "g1", "checklistId", "cl1",
                "date", "15-03-2025", "checklistItemId", "i1", "checklistItemName", "Portão",
                "evaluation", "-8932779", "detail", "Fechado"));
        // The CheckOut child carries its own coordinates and time, which the check-out location
        // button and the 17:00 column read, separate from the check-in ones.
        put(day + "/CheckOut", record("timeCheckOut", "17:00:00", "latitude", "-23.7",
                "longitude", "-46.8", "timestamp", march15(17)));
    }

    @Test
    public void reportMenuOpensEachReportForTheChosenMonth() {
        ReportActivity reports = reports();
        int[] buttons = {R.id.report_checkin_button, R.id.report_event_button, R.id.report_scrap_button,
                R.id.report_solicitation_button};
        Class<?>[] screens = {ReportChknListActivity.class, ReportEventListActivity.class,
                ReportScrapListActivity.class, ReportSolicitationListActivity.class};
        // The two arrays are index-aligned: button i must start screens[i], and every one of these
        // four intents must carry the chosen month and year.
        for (int i = 0; i < buttons.length; i++) {
            reports.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent its own click started.
            Intent intent = shadowOf(reports).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(3, intent.getIntExtra("MONTH", 0));
            assertEquals(2025, intent.getIntExtra("YEAR", 0));
        }

        reports.findViewById(R.id.report_ronda_button).performClick();
        Intent ronda = shadowOf(reports).getNextStartedActivity();
        assertEquals(ReportRondaActivity.class.getName(), ronda.getComponent().getClassName());
        // The ronda report receives neither month nor year: its intent has no extras bundle at
        // all.
        assertNull(ronda.getExtras());

        // Back from the menu starts the main panel again and finishes the menu itself, which the
        // last two assertions check.
        reports.onBackPressed();
        next(reports, MainActivity.class);
        assertTrue(reports.isFinishing());
    }

    @Test
    public void reportWithoutMonthOpensNothing() {
        ReportActivity reports = reports();
        ((Spinner) reports.findViewById(R.id.report_month_spinner)).setSelection(0);

        // With position 0 the month counts as unset, so the tap starts nothing and only shows the
        // toast checked below.
        reports.findViewById(R.id.report_checkin_button).performClick();

        assertNull(shadowOf(reports).getNextStartedActivity());
        assertEquals("Selecione o mês e o ano", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthlyCheckInsWithEvaluationsAndPdf() throws Exception {
        checkIn();
        ReportChknListActivity list = open(R.id.report_checkin_button, ReportChknListActivity.class);
        // Row 0 is the one seeded check-in. It shows the user's and the group's names rather than
        // the ids in the path, and both times trimmed to hours and minutes.
        View row = row(list, R.id.check_in_list_recycler, 0);
        assertEquals("Caio Supervisor", text(row, R.id.checkin_username_text));
        assertEquals("Condomínio Jardim", text(row, R.id.checkin_groupname_text));
        assertEquals("Abertura", text(row, R.id.checkin_checklistname_text));
        assertEquals("08:00", text(row, R.id.checkin_datetime_text));
        assertEquals("17:00", text(row, R.id.checkout_datetime_text));

        // The evaluation button opens the items screen for this check-in, whose first row is the
        // single seeded item.
        row.findViewById(R.id.checkin_see_evaluation_button).performClick();
        ReportChknChklstItemsActivity items = next(list, ReportChknChklstItemsActivity.class);
        View item = row(items, R.id.check_in_check_list_itens_list_recycler, 0);
        assertEquals("Portão", text(item, R.id.check_in_check_list_item_text));
        assertEquals("Fechado", text(item, R.id.check_in_check_list_item_detail_text));
        RadioGroup radios = item.findViewById(R.id.radio_evaluation_group);
        // The stored evaluation string maps to the radio group's first button.
        assertTrue(((RadioButton) radios.getChildAt(0)).isChecked());

        // Each PDF lists the item once, the second one too.
        for (int i = 0; i < 2; i++) {
            // The list's menu action builds the PDF; idle lets the queued work run before pdf
            // reads its text.
            shadowOf(list).clickMenuItem(R.id.action_checkin_report);
            idle();
            String text = pdf();
            assertTrue(text, text.contains("Check-in mensal - março de 2025"));
            assertTrue(text, text.contains("Supervisor(a): Caio Supervisor"));
            assertTrue(text, text.contains("Check-out: 17:00"));
            // Splitting on the item name yields one more piece than there are occurrences, so this
            // requires exactly one Portão per document, including the one built by the second
            // pass.
            assertEquals(text, 1, text.split("Portão").length - 1);
        }
    }

    @Test
    public void mapsShowTheCheckInAndTheCheckOutPlace() {
        checkIn();
        ReportChknListActivity list = open(R.id.report_checkin_button, ReportChknListActivity.class);
        View row = row(list, R.id.check_in_list_recycler, 0);

        // The check-in location button opens a map whose fragment view text gives the check-in
        // coordinates.
        row.findViewById(R.id.checkin_location_button).performClick();
        ReportMapActivity map = next(list, ReportMapActivity.class);
        assertEquals("Local (-23.5, -46.6)", ((TextView) map.getSupportFragmentManager()
                .findFragmentById(R.id.map).getView()).getText().toString());

        // The same row's check-out button opens another map, titled with the user's name and
        // showing the CheckOut child's coordinates instead.
        row.findViewById(R.id.checkout_location_button).performClick();
        map = next(list, ReportMapActivity.class);
        assertEquals("Check-out: Caio Supervisor", map.getSupportActionBar().getTitle().toString());
        assertEquals("Local (-23.7, -46.8)", ((TextView) map.getSupportFragmentManager()
                .findFragmentById(R.id.map).getView()).getText().toString());
    }

    @Test
    public void monthlyEventsWithNamesAndPdf() throws Exception {
        // Profile 4 in g2; the row below shows g2's name rather than its id.
        String ana = signIn("Ana Quatro", 4, "g2");
        put("UserEvents/" + ana + "/events/ev1", record("id", "e1", "idUser", ana, "idGroup", "g2",
                "description", "Portão aberto", "detail", "Portão da garagem", "date", "15/03/2025",
                "timestamp", march15(9), "month", 3, "year", 2025));
        // ev2 is stored with month 4, so the month filter leaves only ev1, as the adapter count of
        // 1 checks.
        put("UserEvents/" + ana + "/events/ev2", record("id", "e2", "idUser", ana, "idGroup", "g2",
                "description", "Visitante suspeito", "detail", "Abril", "date", "15/04/2025",
                "timestamp", march15(9), "month", 4, "year", 2025));

        ReportEventListActivity events = open(R.id.report_event_button, ReportEventListActivity.class);
        assertEquals(1, ((RecyclerView) events.findViewById(R.id.event_list_recycler)).getAdapter().getItemCount());
        View row = row(events, R.id.event_list_recycler, 0);
        assertEquals("Ana Quatro", text(row, R.id.event_username_text));
        assertEquals("Residencial Aurora", text(row, R.id.event_group_text));

        // Tapping the pdfView view builds the events PDF directly, with no menu action; the text
        // must name the period, the event and its user.
        events.findViewById(R.id.pdfView).performClick();
        String text = pdf();
        assertTrue(text, text.contains("Período: março de 2025"));
        assertTrue(text, text.contains("Portão aberto"));
        assertTrue(text, text.contains("Ana Quatro"));
    }

    @Test
    public void monthlyScraps() {
        // Scraps are stored at the top level, not under a user, and carry month and year; s2 in
        // month 4 is filtered out of the list.
        put("Scraps/s1", record("message", "Reunião amanhã", "timestamp", march15(10), "sender", "x",
                "recipients", "Ana Quatro", "recipientIds", "a", "month", 3, "year", 2025));
        put("Scraps/s2", record("message", "Outro mês", "timestamp", march15(10), "sender", "x",
                "recipients", "Ana Quatro", "recipientIds", "a", "month", 4, "year", 2025));

        ReportScrapListActivity scraps = open(R.id.report_scrap_button, ReportScrapListActivity.class);

        assertEquals(1, ((RecyclerView) scraps.findViewById(R.id.scrap_list_recycler)).getAdapter().getItemCount());
        View row = row(scraps, R.id.scrap_list_recycler, 0);
        assertEquals("Reunião amanhã", text(row, R.id.scrap_message_text));
        assertEquals("Ana Quatro", text(row, R.id.scrap_recipients_text));
    }

    @Test
    public void monthlySolicitationsWithStatusAndPdf() throws Exception {
        // Profile 3 in g1; solicitations are stored under this user's own UserSolicitations node.
        String caio = signIn("Caio Tres", 3, "g1");
        String path = "UserSolicitations/" + caio + "/solicitations/";
        // Status strings map to labels: true is shown as Aberta and false as Finalizada, as the
        // two rows below check.
        put(path + "u1", record("idUserSolicitation", "u1", "idUser", caio, "description", "Manutenção",
                "detail", "Lâmpada queimada", "date", "15/03/2025", "status", "true",
                "timestamp", march15(11), "month", 3, "year", 2025));
        put(path + "u2", record("idUserSolicitation", "u2", "idUser", caio, "description", "Limpeza",
                "detail", "Hall", "date", "15/03/2025", "status", "false",
                "timestamp", march15(10), "month", 3, "year", 2025));

        ReportSolicitationListActivity solicitations = open(R.id.report_solicitation_button, ReportSolicitationListActivity.class);
        // Row 0 is u1, stored with the later timestamp, and row 1 is u2.
        assertEquals("Aberta", text(row(solicitations, R.id.solicitation_list_recycler, 0), R.id.solicitation_status_text));
        assertEquals("Finalizada", text(row(solicitations, R.id.solicitation_list_recycler, 1), R.id.solicitation_status_text));

        solicitations.findViewById(R.id.pdfViewSolicitation).performClick();
        String text = pdf();
        assertTrue(text, text.contains("Período: março de 2025"));
        assertTrue(text, text.contains("Lâmpada queimada"));
        assertTrue(text, text.contains("Caio Tres"));
        assertTrue(text, text.contains("Finalizada"));
    }

    private static int count(Activity activity, int recyclerId) {
        // Counts the adapter's items, not the rows laid out on screen.
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    @Test
    public void myScrapsWithoutSignedInUserOpenEmpty() {
        // With no user signed in, the screen must still open, and its list stays empty.
        FirebaseAuth.getInstance().signOut();
        ReportMyScrapListActivity scraps = start(ReportMyScrapListActivity.class);
        assertEquals(0, count(scraps, R.id.my_scrap_list_recycler));
    }

    @Test
    public void groupsSolicitationsListEachOnceAndFollowGroupChanges() {
        // The user belongs to both g1 and g2, so the same solicitation could be reached once per
        // group.
        String caio = signIn("Caio Tres", 3, "g1", "g2");
        String path = "UserSolicitations/" + caio + "/solicitations/";
        put(path + "u1", record("idUserSolicitation", "u1", "idUser", caio, "description", "Manutenção",
                "detail", "Lâmpada", "date", "15/03/2025", "status", "true", "timestamp", march15(11)));
        ReportUserGroupsSolicitationListActivity list = start(ReportUserGroupsSolicitationListActivity.class);
        // Caio is a member of both groups, and his solicitation is listed once.
        assertEquals(1, count(list, R.id.user_groups_solicitation_list_recycler));

        // A new solicitation and then a new, inactive group membership arrive while the screen is
        // open. The count of 2 shows that the addition is listed and that the group change does
        // not add a duplicate.
        put(path + "u2", record("idUserSolicitation", "u2", "idUser", caio, "description", "Limpeza",
                "detail", "Hall", "date", "15/03/2025", "status", "true", "timestamp", march15(12)));
        put("UserGroups/" + caio + "/groups/g9", new Group("g9", "Antigo", false));
        assertEquals(2, count(list, R.id.user_groups_solicitation_list_recycler));
    }

    @Test
    public void groupEventsOfASupervisorListEachOnceAfterChanges() {
        String caio = signIn("Caio Tres", 3, "g1");
        String path = "UserEvents/" + caio + "/events/";
        put(path + "ev1", record("id", "e1", "idUser", caio, "idGroup", "g1", "description", "Portão aberto",
                "date", "15/03/2025", "timestamp", march15(9), "month", 3, "year", 2025));
        // PROFILE travels as the String 3, not as an int extra.
        ReportUserGroupsEventListActivity list = start(ReportUserGroupsEventListActivity.class,
                new Intent().putExtra("PROFILE", "3"));
        assertEquals(1, count(list, R.id.user_groups_event_list_recycler));

        put(path + "ev2", record("id", "e2", "idUser", caio, "idGroup", "g1", "description", "Visitante",
                "date", "15/03/2025", "timestamp", march15(10), "month", 3, "year", 2025));
        assertEquals(2, count(list, R.id.user_groups_event_list_recycler));
        // A group change and then an edit of ev2's detail must update the list in place, so the
        // count stays at two.
        put("UserGroups/" + caio + "/groups/g9", new Group("g9", "Antigo", false));
        put(path + "ev2/detail", "Na portaria");
        assertEquals(2, count(list, R.id.user_groups_event_list_recycler));
    }

    @Test
    public void rondaReportListsThePlanOnDaysWithoutJourneyAndRowsOpenOnlyTheirOwnMap() {
        // Plan rm1 of g1 covers the whole day, and its only round r1 runs from 08:00 to 09:00.
        put("RoundMatchdays/g1/rm1", new RoundMatchday("rm1", "Noite", "g1", "00:00", "23:59", "x", true,
                true, true, true, true, true, true, true, false));
        Round round = new Round();
        round.setId("r1");
        round.setStart_time("08:00");
        round.setEnd_time("09:00");
        put("RoundMatchdays/g1/rm1/Rounds/r1", round);
        // Today's journey with r1 done, and no justification node at all.
        Calendar today = midnight();
        // Journey j1 is stamped with today's midnight in milliseconds, and its round r1 with one
        // scanned point is written beneath it.
        put("JourneysMade/g1/rm1/j1", new JourneysMade("j1", "g1", "Grupo", "rm1", "Noite", "", "Gil",
                String.valueOf(today.getTimeInMillis())));
        put("JourneysMade/g1/rm1/j1/Rounds/r1", new JourneysMadeRound("r1", "08:00", "09:00", "08:01", "08:20", "01:00", "", "", "Concluída"));
        put("JourneysMade/g1/rm1/j1/Rounds/r1/Points/p1", new JourneysMadeRoundPoint("p1", "00", "Portão", "-46.60", "-23.50", "08:01", "-23.5", "-46.6"));
        // Signed in only after seeding, as a profile 3 supervisor of g1.
        signIn("Caio Supervisor", 3, "g1");
        // The group's id and name come in as intent extras rather than from the group spinner.
        ReportRondaActivity report = start(ReportRondaActivity.class,
                new Intent().putExtra("ID_GROUP", "g1").putExtra("NAME_GROUP", "Condomínio Jardim"));
        ((Spinner) report.findViewById(R.id.report_ronda_journey_spinner)).setSelection(1);
        // Position 1 is plan rm1, after the placeholder; idle lets its rounds and journeys load
        // before a day is tapped.
        idle();
        CompactCalendarView calendar = report.findViewById(R.id.report_ronda_calendar);
        // Tapping today lists r1 with j1's status, Concluída, on the row's status button.
        tapDay(calendar, today);
        assertEquals("Concluída", text(row(report, R.id.report_ronda_recycler, 0), R.id.round_delete_button));

        // Another day of the month, without journey: the plan's round, not done or still to do.
        Calendar other = (Calendar) today.clone();
        // The day stays in the current month: the 1st moves to the 2nd, and any other day moves to
        // the day before.
        other.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
        tapDay(calendar, other);
        View row = row(report, R.id.report_ronda_recycler, 0);
        // On an earlier day with no journey the plan's round reads Não efetuada, and on a later
        // day it reads Iniciar. other is a clone of today's midnight, so before compares whole
        // days.
        String status = other.before(today) ? "Não efetuada" : "Iniciar";
        assertEquals(status, text(row, R.id.round_delete_button));
        // For a day with no journey, neither the row nor its status button opens another screen.
        row.performClick();
        row.findViewById(R.id.round_delete_button).performClick();
        assertNull(shadowOf(report).getNextStartedActivity());

        // A justification for the day tapped before leaves the day shown as it is.
        put("JourneysMade/g1/rm1/RoundsNotMade/" + new SimpleDateFormat("yyyy-MM-dd").format(today.getTime())
                + "/r1/justification", "Chuva");
        assertEquals(status, text(row(report, R.id.report_ronda_recycler, 0), R.id.round_delete_button));
    }
}
