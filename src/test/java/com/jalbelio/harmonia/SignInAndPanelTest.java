/*
 * Robolectric tests that drive the app's screens through real activities: start routing,
 * registration, sign-in, sign-out, the main panel and its drawer, the timed tick that raises
 * notifications and round alarms, and the profile, password, about and privacy screens. Each test
 * first seeds the user and database through the TestSupport helpers, then starts an activity and
 * checks the views it shows, the records it writes and the activity it starts next. The drawer,
 * startedClass, fillRegister and clickVisibleButtons helpers share one pattern. They act on a
 * view, let the main looper run, then read what the activity shadow recorded.
 */
package com.jalbelio.harmonia;

import static com.jalbelio.harmonia.TestSupport.PASSWORD;
import static com.jalbelio.harmonia.TestSupport.email;
import static com.jalbelio.harmonia.TestSupport.idle;
import static com.jalbelio.harmonia.TestSupport.midnight;
import static com.jalbelio.harmonia.TestSupport.next;
import static com.jalbelio.harmonia.TestSupport.put;
import static com.jalbelio.harmonia.TestSupport.read;
import static com.jalbelio.harmonia.TestSupport.shows;
import static com.jalbelio.harmonia.TestSupport.signIn;
import static com.jalbelio.harmonia.TestSupport.start;
import static com.jalbelio.harmonia.TestSupport.text;
import static com.jalbelio.harmonia.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** Start, registration, sign-in, sign-out, the main panel and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndPanelTest {

    /**
     * Calls the activity's own selection handler with the menu item rather than opening the
     * drawer, then idles so that the work the handler posts has run before the caller checks what
     * was started.
     */
    private static void drawer(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
    }

    /**
     * Pops the next started intent from the shadow, so a later call sees the one after it. The
     * short class name of an in-package component starts with a dot, so
     * com.jalbelio.harmonia.MainActivity gives ".MainActivity", returned as "MainActivity". It
     * returns null when nothing was started.
     */
    private static String startedClass(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replace(".", "");
    }

    /**
     * Only the e-mail and CPF vary. Password and repeat match and the other fields are fixed, so a
     * failure can only come from the CPF check or the account step.
     */
    private static void fillRegister(RegisterActivity register, String email, String cpfDigits) {
        type(register, R.id.name_text, "Carla Tres");
        type(register, R.id.email_text, email);
        type(register, R.id.cpf_text, cpfDigits);
        type(register, R.id.phone_text, "11912345678");
        type(register, R.id.date_pic, "2/3/1990");
        type(register, R.id.pass_text, PASSWORD);
        type(register, R.id.repass_text, PASSWORD);
        register.findViewById(R.id.register_button).performClick();
        idle();
    }

    @Test
    public void startLeadsSignedOutToLoginAndSignedInToMain() {
        // Signed out, the start screen goes on to login; after signIn, the same start screen goes
        // to the main panel instead.
        next(start(StartActivity.class), LoginActivity.class);
        signIn("Ana Um", 1);
        next(start(StartActivity.class), MainActivity.class);
    }

    @Test
    public void registerWritesTheUserAndItsGroupAndOpensMain() {
        LoginActivity login = next(start(StartActivity.class), LoginActivity.class);
        login.findViewById(R.id.login_register_button).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);

        // Raw CPF digits are typed; the record is expected to hold them formatted with dots and a
        // dash.
        fillRegister(register, "carla@harmonia.test", "34567891228");

        next(register, MainActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Carla Tres", read("Users/" + uid + "/username").getValue());
        assertEquals("345.678.912-28", read("Users/" + uid + "/cpf").getValue());
        assertEquals("(11) 91234-5678", read("Users/" + uid + "/phone").getValue());
        // A newly registered user is expected to be stored with profile 3.
        assertEquals(3L, read("Users/" + uid + "/profile").getValue());
        assertEquals(true, read("Users/" + uid + "/status").getValue());
        assertEquals("default", read("Users/" + uid + "/image").getValue());
        // The group link is written in both directions, under the user's groups and under the
        // group's users.
        assertEquals(true, read("UserGroups/" + uid + "/groups/g1/status").getValue());
        assertEquals(uid, read("GroupUsers/g1/users/" + uid).getValue());
        // After a successful registration the NewUsers/n3 entry is gone, unlike the failing case
        // below, where it stays.
        assertFalse(read("NewUsers/n3").exists());
    }

    @Test
    public void registerRejectsWrongCheckDigitsAndShowsTheFormAgainWhenTheAccountFails() {
        signIn("Ana Um", 1);
        // Signs out so that the register screen runs for a new account rather than a signed-in
        // user.
        FirebaseAuth.getInstance().signOut();
        RegisterActivity register = start(RegisterActivity.class);

        // Only the last check digit differs from the valid CPF used next, so this fill stops at
        // the CPF field error.
        fillRegister(register, email("Ana Um"), "34567891229");
        assertEquals(register.getString(R.string.error_invalid_cpf),
                ((TextView) register.findViewById(R.id.cpf_text)).getError().toString());

        // The CPF is now valid but the e-mail is the one signIn has just used, so the account step
        // fails. The form must come back and no screen may open.
        fillRegister(register, email("Ana Um"), "34567891228");
        assertEquals("Falha na autenticação. Por favor verifique seus dados e tente novamente.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, register.findViewById(R.id.register_form).getVisibility());
        assertNull(startedClass(register));
        assertTrue(read("NewUsers/n3").exists());
    }

    @Test
    public void signInOpensMainAndAWrongPasswordStaysOnTheScreen() {
        signIn("Ana Um", 1);
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_email_text, email("Ana Um"));

        type(login, R.id.login_pass_text, "wrong-password");
        login.findViewById(R.id.login_button).performClick();
        idle();
        assertEquals("E-mail ou senha inválidos.", ShadowToast.getTextOfLatestToast());
        // The same login instance is reused below, so this also confirms that the failed attempt
        // left the screen in place.
        assertNull(startedClass(login));

        type(login, R.id.login_pass_text, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        idle();
        next(login, MainActivity.class);
    }

    @Test
    public void signOutFromTheDrawerLeadsToTheSignInScreen() {
        signIn("Ana Um", 1);
        MainActivity main = start(MainActivity.class);
        // The drawer icon is drawn white on the blue bar, as other screens' bars.
        assertEquals(Color.WHITE, ((DrawerArrowDrawable) ((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon()).getColor());
        // Logging out both clears the Firebase user and starts StartActivity, which then routes on
        // to login because no one is signed in.
        drawer(main, R.id.nav_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        next(next(main, StartActivity.class), LoginActivity.class);
    }

    private static ActivityController<MainActivity> mainController() {
        // Registers Picasso's content provider with Robolectric before the main activity is built
        // by hand.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(MainActivity.class);
    }

    @Test
    public void restartedMainLogsOutToOneStartScreenAndLeavingThePanelEarlyDoesNotCrash() {
        signIn("Ana Um", 1);
        // Stops after start, before resume, so that the menu click below runs while the panel's
        // first read is still pending.
        ActivityController<MainActivity> controller = mainController().create().start();
        // Settings replace the panel before its profile read returns.
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        // Runs the fragment replacement now instead of on a later looper pass.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // Walks the activity through pause, stop, restart and resume to reproduce a restarted main
        // screen.
        controller.resume().pause().stop().restart().resume();
        idle();
        drawer(controller.get(), R.id.nav_logout);
        int starts = 0;
        // Drains every intent started so far and counts those for StartActivity by full class
        // name. It skips intents with no component, which cannot be compared.
        for (Intent intent; (intent = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && StartActivity.class.getName().equals(intent.getComponent().getClassName())) starts++;
        }
        assertEquals(1, starts);
    }

    @Test
    public void panelShowsGreetingRowsAndSettingsByProfileAndItsButtonsOpenTheirScreens() {
        // Row i of this array pairs with character i of each shown string. Index 8 is ll_group_1
        // and index 9 is ll_group_6.
        int[] rows = {R.id.ll_solicitations_button, R.id.ll_calendar_button, R.id.ll_checkin_button,
                R.id.ll_users_button, R.id.ll_reports_button, R.id.ll_checklists_button, R.id.ll_ronda_button,
                R.id.ll_ronda_button3, R.id.ll_group_1, R.id.ll_group_6};
        // One string per profile, with '1' where the row must be visible. Profile 4, "0000000010",
        // shows only ll_group_1; profile 5, "0000000001", shows only ll_group_6.
        String[] shown = {"1111111010", "1110000010", "1100000110", "0000000010", "0000000001"};
        Map<String, String> opens = new HashMap<>();
        for (int profile = 1; profile <= 5; profile++) {
            signIn("User " + profile, profile, "g1");
            MainActivity main = start(MainActivity.class);
            NavigationView nav = main.findViewById(R.id.nav_view);
            assertEquals("Olá, User " + profile,
                    ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_username_text)).getText().toString());
            // The control panel drawer item and the settings action are visible only for profile
            // 1.
            assertEquals(profile == 1, nav.getMenu().findItem(R.id.nav_control_panel).isVisible());
            Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
            assertEquals(profile == 1, menu.findItem(R.id.action_settings).isVisible());
            for (int i = 0; i < rows.length; i++) {
                assertEquals("profile " + profile + " row " + i, shown[profile - 1].charAt(i) == '1',
                        main.findViewById(rows[i]).getVisibility() == View.VISIBLE);
            }
            // Clears the intents onCreate started, so each tap in clickVisibleButtons reads only
            // the intent that tap started.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // drops the location permission request of onCreate
            }
            // Collects what each visible button opened under a key such as "1 panic_button",
            // across all five profiles.
            clickVisibleButtons(main, main.findViewById(R.id.control_panel_form), profile, opens);
        }
        // Only these keys are checked; other taps may add entries to opens that are never
        // compared. "dialog" means the tap started no activity but showed a dialog.
        Map<String, String> expected = new HashMap<>();
        expected.put("1 solicitations_button", "ReportUserGroupsSolicitationListActivity");
        expected.put("1 schedule_button", "ScheduleActivity");
        expected.put("1 chat_button", "ChatsActivity");
        expected.put("1 event_logs_button", "ReportUserGroupsEventListActivity");
        expected.put("1 scraps_button", "ScrapsActivity");
        expected.put("1 checkin_button", "dialog");
        expected.put("1 my_groups_button", "GroupsActivity");
        expected.put("1 useful_phone_numbers_button", "UsefulPhoneNumberActivity");
        expected.put("1 panic_button", "PanicActivity");
        expected.put("1 users_button", "UsersActivity");
        expected.put("1 reports_button", "ReportActivity");
        expected.put("1 check_lists_button", "CheckListsActivity");
        expected.put("1 ronda_button", "RondaGroupsActivity");
        expected.put("2 solicitations_button", "ReportUserGroupsSolicitationListActivity");
        expected.put("2 scraps_button", "ReportMyScrapListActivity");
        expected.put("2 my_groups_button", "MyGroupsUserActivity");
        expected.put("3 solicitations_button", "SolicitationActivity");
        expected.put("3 ronda_button3", "ReportRondaActivity g1");
        expected.put("4 event_logs_button", "EventActivity");
        expected.put("5 ronda_button2", "RondaJourneyActivity");
        expected.put("5 ronda_report_button", "ReportRondaActivity g1");
        expected.put("5 my_groups_button2", "MyGroupsUserActivity");
        expected.put("5 panic_button2", "PanicActivity");
        for (Map.Entry<String, String> entry : expected.entrySet()) {
            // A button that was hidden or never tapped leaves its key absent, so get returns null
            // and the assertion fails with the key as its message.
            assertEquals(entry.getKey(), entry.getValue(), opens.get(entry.getKey()));
        }
    }

    /** Taps every shown ImageButton of the panel and notes what it opened, by profile and button. */
    private static void clickVisibleButtons(MainActivity main, View view, int profile, Map<String, String> opens) {
        // A hidden container ends the walk for its whole subtree, even where its children are
        // marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.widget.ImageButton) {
            view.performClick();
            idle();
            Intent intent = shadowOf(main).getNextStartedActivity();
            String opened = "dialog";
            if (intent != null) {
                opened = intent.getComponent().getShortClassName().replace(".", "");
                // Screens opened for a group carry its id, giving values such as
                // "ReportRondaActivity g1".
                if (intent.hasExtra("ID_GROUP")) opened += " " + intent.getStringExtra("ID_GROUP");
            } else {
                // No intent means the tap must have shown a dialog. Each dialog is dismissed after
                // the check, so a tap that opens nothing finds the earlier dismissed dialog as
                // latest and fails isShowing.
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                dialog.dismiss();
            }
            opens.put(profile + " " + main.getResources().getResourceEntryName(view.getId()), opened);
        }
        // An ImageButton is not a ViewGroup, so the walk descends only into containers.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickVisibleButtons(main, ((ViewGroup) view).getChildAt(i), profile, opens);
            }
        }
    }

    /** "HH:mm" of now, after waiting out the end of a minute so that the tick sees the same minute. */
    private static String nowMinute() throws InterruptedException {
        // Example: at 10:41:57 it sleeps until 10:42:00 or later and returns "10:42". The real
        // minute then cannot roll over between this read and the tick's read.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(1000);
        }
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new java.util.Date());
    }

    @Test
    public void tickTurnsPendingEntriesIntoNotificationsAndOpensTheRoundAlarm() throws Exception {
        String uid = signIn("Guarda Cinco", 5, "g1");
        // One pending entry per tool, each with a title and text, plus a plain flag for chats, to
        // be picked up by the tick.
        for (String tool : new String[]{"Panic", "Events", "Scraps", "Solicitations"}) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("user", tool + " title");
            entry.put("message", tool + " text");
            put("Notifications/" + tool + "/" + uid + "/sender", entry);
        }
        put("Notifications/Chats/" + uid + "/sender", true);
        String now = nowMinute();
        // Keeps the first eight digits of midnight's milliseconds and zeroes the last five. For
        // example, 1718236860000 becomes "1718236800000".
        String dayKey = String.valueOf(midnight().getTimeInMillis()).substring(0, 8) + "00000";
        put("ScheduleEvents/g1/" + dayKey + "/ev1/start_time", now);
        put("ScheduleEvents/g1/" + dayKey + "/ev1/description", "Reunião");
        everydayPlan(uid);
        put("RoundMatchdays/g1/rm1/Rounds/r1/start_time", now);

        MainActivity main = start(MainActivity.class);
        // Advances the main looper clock by five seconds so that the main screen's timed tick runs
        // against the seeded data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idle();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Integer> ids = new HashSet<>();
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            ids.add(notification.getId());
        }
        // The six seeded sources (four tools, chats and the schedule event) are expected to
        // produce exactly the notification ids 1 to 6, with no duplicates.
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2, 3, 4, 5, 6)), ids);
        // Handled entries are removed, so the whole Notifications node no longer exists
        // afterwards.
        assertFalse(read("Notifications").exists());
        assertEquals(false, read("NotificationsBadge/Schedules/" + uid + "/isSeen").getValue());

        Dialog alarm = ShadowDialog.getLatestDialog();
        alarm.findViewById(R.id.ronda_alarm_button).performClick();
        // The started journey is read from the application's shadow, not from the main activity's.
        Intent journey = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RondaJourneyActivity.class.getName(), journey.getComponent().getClassName());
    }

    /** The active plan rm1 of g1 for the user, on every day of the week. */
    private static void everydayPlan(String uid) {
        Map<String, Object> plan = new HashMap<>();
        plan.put("id", "rm1");
        plan.put("idUser", uid);
        plan.put("status", true);
        for (int d = 0; d < 7; d++) plan.put("d" + d, true);
        put("RoundMatchdays/g1/rm1", plan);
    }

    /** "HH:mm" in the zone, minutes from now. */
    private static String hhmm(TimeZone zone, int minutes) {
        // Formats with ICU in the given zone's id. minutes * 60000L is a long product, so 1 gives
        // the time one minute ahead: at 10:41:30, "10:42".
        android.icu.text.SimpleDateFormat format = new android.icu.text.SimpleDateFormat("HH:mm");
        format.setTimeZone(android.icu.util.TimeZone.getTimeZone(zone.getID()));
        return format.format(new java.util.Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /**
     * Counts every dialog shown so far that holds the round alarm button, that is, each alarm
     * raised, including dismissed ones.
     */
    private static int alarms() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.ronda_alarm_button) != null) shown++;
        }
        return shown;
    }

    @Test
    public void roundAlarmShowsOnceForEachRoundTimeAfterTheMainScreenIsRecreated() {
        String uid = signIn("Guarda Cinco", 5, "g1");
        TimeZone zone = TimeZone.getDefault();
        // Picks a second zone whose raw offset differs from the default: GMT+05:30 when the
        // default is at offset 0, otherwise GMT. The two zones' clocks therefore read different
        // times.
        TimeZone later = TimeZone.getTimeZone(zone.getRawOffset() == 0 ? "GMT+05:30" : "GMT");
        everydayPlan(uid);
        // Rounds now and in the later zone's now, each also a minute on, should the minute turn.
        for (int i = 0; i < 4; i++) {
            // i gives r0 = now and r1 = now+1 in the default zone, and r2 = now and r3 = now+1 in
            // the later zone.
            put("RoundMatchdays/g1/rm1/Rounds/r" + i + "/start_time", hhmm(i < 2 ? zone : later, i % 2));
        }

        // Recreating after setup leaves a second main instance; the round time must still raise
        // just one alarm.
        mainController().setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idle();
        assertEquals(1, alarms());
        try {
            // The clock moves on to the time of the second round.
            TimeZone.setDefault(later);
            // Both the java.util and ICU defaults are switched, so whichever one the tick formats
            // with now reads the later zone's time.
            android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(later.getID()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            idle();
        } finally {
            // Restores both defaults even if idling throws, so later tests run in the original
            // zone.
            TimeZone.setDefault(zone);
            android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(zone.getID()));
        }
        // Only one new alarm is expected for the later rounds, even though r2 and r3 are a minute
        // apart.
        assertEquals(2, alarms());
    }

    @Test
    public void tickOfflineShowsTheSnackbar() {
        signIn("Ana Um", 1);
        MainActivity main = start(MainActivity.class);
        // With no active network info the device looks offline to the next tick.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idle();
        assertTrue(shows(main.getWindow().getDecorView(), "Dispositivo não conectado"));
    }

    @Test
    public void profileShowsTheSignedInUsersRecord() {
        signIn("Ana Um", 1);
        MainActivity main = start(MainActivity.class);
        drawer(main, R.id.nav_profile);
        ProfileActivity profile = next(main, ProfileActivity.class);
        assertEquals("Ana Um", text(profile, R.id.profile_name_text));
        assertEquals(email("Ana Um"), text(profile, R.id.profile_email_text));
        // CPF and phone are expected in their formatted forms, and the birth date without leading
        // zeros.
        assertEquals("123.456.789-09", text(profile, R.id.profile_cpf_text));
        assertEquals("(11) 91234-5678", text(profile, R.id.profile_phone_text));
        assertEquals("1/1/1990", text(profile, R.id.profile_dateofbirth_text));
    }

    @Test
    public void passwordChangeChecksItsRulesAndSignInThenTakesTheNewPassword() {
        signIn("Ana Um", 1);
        MainActivity main = start(MainActivity.class);
        drawer(main, R.id.nav_password_change);
        PasswordInternalActivity password = next(main, PasswordInternalActivity.class);

        type(password, R.id.password_new_text, "12345");
        type(password, R.id.password_repeat_text, "12345");
        password.findViewById(R.id.password_save_button).performClick();
        // A five-character password gets an error on the new-password field.
        assertNotNull(((TextView) password.findViewById(R.id.password_new_text)).getError());

        type(password, R.id.password_new_text, "novaSenha1");
        type(password, R.id.password_repeat_text, "outraSenha");
        password.findViewById(R.id.password_save_button).performClick();
        // Matching length but a different repeat puts the error on the repeat field, and the
        // screen stays open.
        assertNotNull(((TextView) password.findViewById(R.id.password_repeat_text)).getError());
        assertFalse(password.isFinishing());

        type(password, R.id.password_repeat_text, "novaSenha1");
        password.findViewById(R.id.password_save_button).performClick();
        idle();
        // Only matching valid passwords let the screen finish once the save has run.
        assertTrue(password.isFinishing());

        FirebaseAuth.getInstance().signOut();
        // isSuccessful is read straight from the returned task, so these checks hold only when
        // sign-in completes before it returns. The old password now fails and the new one works.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email("Ana Um"), PASSWORD).isSuccessful());
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email("Ana Um"), "novaSenha1").isSuccessful());
    }

    @Test
    public void aboutShowsTheVersionAndPrivacyTheDataKept() {
        signIn("Ana Um", 1);
        MainActivity main = start(MainActivity.class);
        drawer(main, R.id.nav_about);
        AboutAppActivity about = next(main, AboutAppActivity.class);
        assertEquals("Versão " + BuildConfig.VERSION_NAME, text(about, R.id.about_version_text));
        assertTrue(shows(about.getWindow().getDecorView(), "Harmonia"));

        drawer(main, R.id.nav_privacy);
        PrivacyPolicyActivity privacy = next(main, PrivacyPolicyActivity.class);
        View root = privacy.findViewById(android.R.id.content);
        // The policy text is expected in the first child of the first child of the content root.
        String policy = ((TextView) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0)).getText().toString();
        for (String kept : new String[]{"nome", "e-mail", "CPF", "telefone", "data de nascimento", "foto", "check-ins", "rondas"}) {
            // Each kept kind of data must appear in the policy text, and the term doubles as the
            // failure message.
            assertTrue(kept, policy.contains(kept));
        }
    }
}
