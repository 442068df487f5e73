/*
 * Robolectric tests that drive the app's event, solicitation, scrap, chat and panic screens
 * through clicks and then check the database records, notification entries and list rows those
 * actions produce. Each test signs users in through the shared helpers, acts as the last one
 * signed in, and uses signInAs to switch to another user when it checks the receiving side. Every
 * action is followed by idle() before anything is read, so that work queued by the click has run.
 * Records are checked with read and only, and writes made outside the screens go through put and
 * ref.
 */
package com.jalbelio.harmonia;

import static com.jalbelio.harmonia.TestSupport.PASSWORD;
import static com.jalbelio.harmonia.TestSupport.email;
import static com.jalbelio.harmonia.TestSupport.idle;
import static com.jalbelio.harmonia.TestSupport.list;
import static com.jalbelio.harmonia.TestSupport.next;
import static com.jalbelio.harmonia.TestSupport.only;
import static com.jalbelio.harmonia.TestSupport.panel;
import static com.jalbelio.harmonia.TestSupport.put;
import static com.jalbelio.harmonia.TestSupport.read;
import static com.jalbelio.harmonia.TestSupport.ref;
import static com.jalbelio.harmonia.TestSupport.signIn;
import static com.jalbelio.harmonia.TestSupport.signInAs;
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsSolicitationsScrapsChatsPanicTest {

    /**
     * Item count of the adapter on the RecyclerView with the given id; it throws if the view is
     * not a RecyclerView or has no adapter set yet.
     */
    private static int rows(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    @Test
    public void eventIsRecordedNotifiedAndListed() {
        // Ana is signed in last and so is the acting user; Bia, in the same group g2, is the one
        // expected to be notified.
        String bia = signIn("Bia Tres", 3, "g2");
        String ana = signIn("Ana Quatro", 4, "g2");

        EventActivity events = next(panel(R.id.event_logs_button), EventActivity.class);
        ((ListView) events.findViewById(R.id.event_options)).performItemClick(null, 0, 0);
        EventInfoActivity info = next(events, EventInfoActivity.class);
        assertEquals("Portão aberto", ((TextView) info.findViewById(R.id.event_info_description_text)).getText().toString());

        info.findViewById(R.id.event_info_image).performClick();
        // Tapping the image must start a picker for result; its intent is checked, then answered
        // with a content URI that later shows up as the stored photo.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        ((EditText) info.findViewById(R.id.event_info_detail_text)).setText("Portão da garagem");
        info.findViewById(R.id.event_info_send_button).performClick();
        idle();

        // The event lands under the acting user's node, and only expects exactly one record there.
        DataSnapshot event = only("UserEvents/" + ana + "/events");
        assertEquals("e1", event.child("id").getValue());
        assertEquals(ana, event.child("idUser").getValue());
        assertEquals("g2", event.child("idGroup").getValue());
        assertEquals("Portão da garagem", event.child("detail").getValue());
        assertEquals("content://photos/1", event.child("photo").getValue());
        // Calendar.MONTH counts from zero, so January (0) is stored as 1; the cast makes the
        // expected value a Long, matching the integer type the database snapshot returns, since
        // assertEquals compares objects.
        assertEquals((long) Calendar.getInstance().get(Calendar.MONTH) + 1, event.child("month").getValue());
        // Notification entries are keyed first by recipient, then by sender, and carry the event
        // description as message.
        assertEquals("Portão aberto", read("Notifications/Events/" + bia + "/" + ana + "/message").getValue());
        // Bia's badge starts unseen; it is checked again after she opens her feed.
        assertEquals(false, read("NotificationsBadge/Events/" + bia + "/isSeen").getValue());
        assertTrue(info.isFinishing());

        // The history menu item opens the acting user's own event list, which must hold the one
        // event just sent.
        shadowOf(events).clickMenuItem(R.id.action_my_history_events);
        assertEquals(1, rows(next(events, ReportUserEventListActivity.class), R.id.user_event_list_recycler));

        signInAs("Bia Tres");
        // For Bia the same panel button leads to the group feed rather than the event options, and
        // opening that feed flips her badge to seen.
        ReportUserGroupsEventListActivity feed = next(panel(R.id.event_logs_button), ReportUserGroupsEventListActivity.class);
        assertEquals(1, rows(feed, R.id.user_groups_event_list_recycler));
        assertEquals(true, read("NotificationsBadge/Events/" + bia + "/isSeen").getValue());
    }

    @Test
    public void eventWithoutDetailIsNotRecorded() {
        String ana = signIn("Ana Quatro", 4, "g2");
        // Opened directly with the extras the option list would pass, so no detail text is ever
        // entered.
        EventInfoActivity info = start(EventInfoActivity.class, new Intent()
                .putExtra("ID", ana).putExtra("ID_EVENT", "e1").putExtra("DESCRIPTION", "Portão aberto"));

        info.findViewById(R.id.event_info_send_button).performClick();
        idle();

        // An empty detail sets an error on the field and nothing is written under the user.
        assertNotNull(((EditText) info.findViewById(R.id.event_info_detail_text)).getError());
        assertFalse(read("UserEvents/" + ana).exists());
    }

    @Test
    public void solicitationIsRecordedListedAndEnded() {
        String dora = signIn("Dora Dois", 2, "g1");
        String caio = signIn("Caio Tres", 3, "g1");

        SolicitationActivity types = next(panel(R.id.solicitations_button), SolicitationActivity.class);
        ((ListView) types.findViewById(R.id.solicitation_options)).performItemClick(null, 1, 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Manutenção", ((TextView) popup.findViewById(R.id.solicitation_popup_description_text)).getText().toString());
        ((EditText) popup.findViewById(R.id.solicitation_popup_detail_text)).setText("Lâmpada queimada");
        popup.findViewById(R.id.solicitation_popup_send_button).performClick();
        idle();

        DataSnapshot solicitation = only("UserSolicitations/" + caio + "/solicitations");
        // The record's id field must equal its own database key.
        assertEquals(solicitation.getKey(), solicitation.child("idUserSolicitation").getValue());
        assertEquals(caio, solicitation.child("idUser").getValue());
        assertEquals("Lâmpada queimada", solicitation.child("detail").getValue());
        // Status is stored as the string "true", not a boolean, and ending the solicitation
        // changes it to "false".
        assertEquals("true", solicitation.child("status").getValue());
        assertEquals("Manutenção", read("Notifications/Solicitations/" + dora + "/" + caio + "/message").getValue());

        shadowOf(types).clickMenuItem(R.id.action_my_solicitations);
        ReportUserSolicitationListActivity mine = next(types, ReportUserSolicitationListActivity.class);
        assertEquals(1, rows(mine, R.id.user_solicitation_list_recycler));

        signInAs("Dora Dois");
        // As Dora, the panel button opens the group solicitation list, where the end button lives.
        ReportUserGroupsSolicitationListActivity groups = next(panel(R.id.solicitations_button), ReportUserGroupsSolicitationListActivity.class);
        RecyclerView list = groups.findViewById(R.id.user_groups_solicitation_list_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row's view holder exists only once layout has run; the end button of row 0 ends the
        // only solicitation.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.solicitation_end_button).performClick();
        idle();

        assertEquals("false", read("UserSolicitations/" + caio + "/solicitations/" + solicitation.getKey() + "/status").getValue());
        // The change reaches the open "my solicitations" list, which lists the solicitation once.
        assertEquals(1, rows(mine, R.id.user_solicitation_list_recycler));
    }

    @Test
    public void scrapToAllUsersIsReadOnce() {
        String fabio = signIn("Fabio Tres", 3, "g1");
        String eva = signIn("Eva Um", 1, "g1");

        ScrapsActivity scraps = next(panel(R.id.scraps_button), ScrapsActivity.class);
        ((EditText) scraps.findViewById(R.id.scraps_text)).setText("Reunião amanhã");
        scraps.findViewById(R.id.scraps_select_users_text).performClick();
        ScrapsSelectUsersActivity select = next(scraps, ScrapsSelectUsersActivity.class);

        // Fabio is ticked, then "select all" is tapped.
        ListView users = select.findViewById(R.id.scraps_user_list);
        ((CheckBox) users.getAdapter().getView(1, null, users).findViewById(R.id.scraps_user_checkbox)).setChecked(true);
        select.findViewById(R.id.scraps_select_all_button).performClick();
        scraps = next(select, ScrapsActivity.class);
        // The chosen user ids come back to the scraps screen as one string joined with ";".
        List<String> ids = Arrays.asList(scraps.getIntent().getStringExtra("USERS_ID").split(";"));
        assertEquals(new HashSet<>(Arrays.asList(eva, fabio)), new HashSet<>(ids));
        // The size check is needed because the set comparison above would hide a duplicate id.
        assertEquals(2, ids.size());

        scraps.findViewById(R.id.scraps_send_button).performClick();
        idle();
        // The Scraps node must hold exactly one record for the message, even though it goes to two
        // users.
        assertEquals("Reunião amanhã", only("Scraps").child("message").getValue());
        // As with events, the notification is keyed by recipient (Fabio) then sender (Eva).
        assertEquals("Reunião amanhã", read("Notifications/Scraps/" + fabio + "/" + eva + "/message").getValue());
        assertEquals(false, read("NotificationsBadge/Scraps/" + fabio + "/isSeen").getValue());

        signInAs("Fabio Tres");
        ReportMyScrapListActivity mine = next(panel(R.id.scraps_button), ReportMyScrapListActivity.class);
        assertEquals(1, rows(mine, R.id.my_scrap_list_recycler));
        // Opening his own scrap list as Fabio marks his scrap badge seen.
        assertEquals(true, read("NotificationsBadge/Scraps/" + fabio + "/isSeen").getValue());
    }

    @Test
    public void scrapWithoutRecipientsIsNotSent() {
        signIn("Eva Um", 1, "g1");
        ScrapsActivity scraps = next(panel(R.id.scraps_button), ScrapsActivity.class);
        ((EditText) scraps.findViewById(R.id.scraps_text)).setText("Reunião amanhã");

        scraps.findViewById(R.id.scraps_send_button).performClick();
        idle();

        // Sending without choosing recipients writes no Scraps node at all.
        assertFalse(read("Scraps").exists());
    }

    @Test
    public void chatMessageReachesTheContact() {
        // Hugo, signed in last, writes to Iris, who is row 0 of his contacts.
        String iris = signIn("Iris Quatro", 4, "g1");
        String hugo = signIn("Hugo Tres", 3, "g1");

        ChatsActivity chats = next(panel(R.id.chat_button), ChatsActivity.class);
        list(chats, ContactsFragment.class, R.id.user_list).performItemClick(null, 0, 0);
        ChatActivity chat = next(chats, ChatActivity.class);
        assertEquals("Iris Quatro", ((TextView) chat.findViewById(R.id.chat_name_text)).getText().toString());
        assertEquals("(11) 91234-5678", ((TextView) chat.findViewById(R.id.chat_phone_text)).getText().toString());
        ((EditText) chat.findViewById(R.id.chat_message_text)).setText("Olá");
        chat.findViewById(R.id.chat_send_button).performClick();
        idle();

        // The message is stored under both users' paths, once per direction, with the sender in
        // the from field.
        assertEquals("Olá", only("Messages/" + hugo + "/" + iris).child("message").getValue());
        assertEquals(hugo, only("Messages/" + iris + "/" + hugo).child("from").getValue());
        // The sender's chat entry is marked seen and the receiver's unseen, which is what makes
        // the conversation bold for Iris.
        assertEquals(true, read("Chats/" + hugo + "/" + iris + "/seen").getValue());
        assertEquals(false, read("Chats/" + iris + "/" + hugo + "/seen").getValue());
        assertTrue(read("Notifications/Chats/" + iris + "/" + hugo).exists());
        // The sender's own messages are shown with the prefix "Você: ".
        assertEquals("Você: Olá", ((ListView) chat.findViewById(R.id.chat_messages_list)).getAdapter().getItem(0));

        signInAs("Iris Quatro");
        chats = next(panel(R.id.chat_button), ChatsActivity.class);
        ListView conversations = list(chats, ChatsFragment.class, R.id.user_list);
        TextView name = conversations.getAdapter().getView(0, null, conversations).findViewById(R.id.usersname_text);
        assertEquals("Hugo Tres", name.getText().toString());
        // An unseen conversation shows the name in bold; only the bold bit of the style is
        // compared.
        assertEquals(Typeface.BOLD, name.getTypeface().getStyle() & Typeface.BOLD);
        conversations.performItemClick(null, 0, 0);
        idle();
        chat = next(chats, ChatActivity.class);
        // Messages from the other user are prefixed with that user's name, and opening the chat
        // marks Iris's entry seen.
        assertEquals("Hugo Tres: Olá", ((ListView) chat.findViewById(R.id.chat_messages_list)).getAdapter().getItem(0));
        assertEquals(true, read("Chats/" + iris + "/" + hugo + "/seen").getValue());
    }

    @Test
    public void panicAlertIsRecordedAndListedFromItsNotification() {
        String kia = signIn("Kia Tres", 3, "g1");
        String joao = signIn("Joao Cinco", 5, "g1");
        // The panic screen needs the fine location permission and a last known GPS fix, whose
        // coordinates end up in the alert.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.6);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        PanicActivity panic = next(panel(R.id.panic_button2), PanicActivity.class);
        panic.findViewById(R.id.panic_alert_button).performClick();
        idle();

        // All alerts share one Panics node, and the record's id equals its key.
        DataSnapshot alert = only("Panics");
        assertEquals(alert.getKey(), alert.child("id").getValue());
        assertEquals(joao, alert.child("idUser").getValue());
        assertEquals("Joao Cinco", alert.child("userName").getValue());
        // Coordinates are stored as strings, so -23.5 is read back as "-23.5".
        assertEquals("-23.5", alert.child("latitude").getValue());
        assertEquals("-46.6", alert.child("longitude").getValue());
        // Kia, in the same group, gets a notification entry keyed under her id, then Joao's.
        assertTrue(read("Notifications/Panic/" + kia + "/" + joao).exists());

        signInAs("Kia Tres");
        MainActivity main = start(MainActivity.class);
        // Calling run on the main screen by hand makes it process pending notification entries,
        // which posts notification id 1.
        main.run();
        idle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        // The pending intent's saved intent is used to open the panic list the way tapping the
        // notification would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ReportPanicListActivity list = start(ReportPanicListActivity.class, open);
        assertTrue(((String) ((ListView) list.findViewById(R.id.panic_list)).getAdapter().getItem(0))
                .startsWith("Joao Cinco"));
        // Opening the panic list cancels notification id 1.
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void scrapRecipientsPickedBeforeTheListLoadsOrOnARecycledRow() {
        String fabio = signIn("Fabio Tres", 3, "g1");
        signIn("Eva Um", 1, "g1");
        // Picasso gets its context from this content provider, which the user rows need when they
        // load images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent pick = new Intent().putExtra("USERS_NAME", "Selecionar usuários");

        // "Select all" tapped before the users are read picks nobody.
        ScrapsSelectUsersActivity early = Robolectric.buildActivity(ScrapsSelectUsersActivity.class, pick).setup().get();
        early.findViewById(R.id.scraps_select_all_button).performClick();
        assertEquals("", shadowOf(early).getNextStartedActivity().getStringExtra("USERS_ID"));
        // Lets the first screen's pending reads finish before the second screen is opened.
        idle();

        // Fabio's row, ticked, is recycled for Eva, who is not.
        ScrapsSelectUsersActivity select = start(ScrapsSelectUsersActivity.class, pick);
        ListView users = select.findViewById(R.id.scraps_user_list);
        // The row built for Fabio (position 1) is passed back as convertView for Eva (position 0)
        // to check that the checkbox is reset from Eva's own state.
        View row = users.getAdapter().getView(1, null, users);
        ((CheckBox) row.findViewById(R.id.scraps_user_checkbox)).setChecked(true);
        assertFalse(((CheckBox) users.getAdapter().getView(0, row, users).findViewById(R.id.scraps_user_checkbox)).isChecked());
        select.findViewById(R.id.scraps_select_button).performClick();
        // Only Fabio stays chosen; the recycled row must not have ticked Eva.
        assertEquals(fabio, shadowOf(select).getNextStartedActivity().getStringExtra("USERS_ID"));
    }

    @Test
    public void contactsOfAUserWithoutARecordAreListed() {
        signIn("Hugo Tres", 3, "g1");
        // Iris gets an account but no user record; creating it also signs her in as the current
        // user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email("Iris Quatro"), PASSWORD);
        idle();
        String iris = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Group membership for Iris is written by hand, copying the group's stored name.
        put("UserGroups/" + iris + "/groups/g1", new Group("g1", (String) read("Groups/g1/name").getValue(), true));

        ChatsActivity chats = start(ChatsActivity.class);
        ListView contacts = list(chats, ContactsFragment.class, R.id.user_list);
        // Her contacts list must still load and hold just Hugo, the other member of g1 with a user
        // record.
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("Hugo Tres", ((User) contacts.getAdapter().getItem(0)).getUsername());
    }

    @Test
    public void chatsChangingTogetherListEachUserOnce() {
        String hugo = signIn("Hugo Tres", 3, "g1");
        String lia = signIn("Lia Tres", 3, "g1");
        String iris = signIn("Iris Quatro", 4, "g1");
        // Iris already has a conversation with Hugo marked seen, so the chats list starts with one
        // row.
        put("Chats/" + iris + "/" + hugo + "/seen", true);
        ChatsActivity chats = start(ChatsActivity.class);
        assertEquals(1, list(chats, ChatsFragment.class, R.id.user_list).getAdapter().getCount());

        // Hugo and Lia write at once: the second change comes before the first one's lookups.
        ref("Chats/" + iris + "/" + hugo + "/seen").setValue(false);
        // Both writes go out before idle(), so the two change events are handled together.
        ref("Chats/" + iris + "/" + lia + "/seen").setValue(false);
        idle();

        // Two rows means Hugo is still listed once and Lia once, with no duplicate from the
        // overlapping updates.
        assertEquals(2, list(chats, ChatsFragment.class, R.id.user_list).getAdapter().getCount());
    }

    @Test
    public void recycledEventRowShowsNoEarlierNameOrPhoto() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Only the first event has a user name and photo; the second has neither.
        Events named = new Events("e1", "Portão aberto", "true");
        named.setUserName("Ana Quatro");
        named.setPhoto("content://photos/1");
        UserEventAdapter adapter = new UserEventAdapter(Arrays.asList(named, new Events("e2", "Luz apagada", "true")));
        // One holder is created and bound twice, as a RecyclerView would when it reuses a row.
        UserEventAdapter.UserEventViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);

        // After binding the second event, the first event's name and image must be cleared rather
        // than left behind.
        assertEquals("", holder.usernameText.getText().toString());
        assertNull(holder.evidenceImage.getDrawable());
    }
}
