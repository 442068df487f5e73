package com.jalbelio.harmonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/** Shared steps of the tests, on the database and sign-in stand-ins (seeded from stubs/seed.json). */
final class TestSupport {
    static final String PASSWORD = "secret1";

    private TestSupport() {
    }

    /**
     * Runs what the main looper has, with the database's answers (posted 50 ms later, as from a
     * server) and the answers they lead to, but no later timer.
     */
    static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        for (int i = 0; i < 1000; i++) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > SystemClock.uptimeMillis() + 50) break;
            looper.idleFor(Duration.ofMillis(next - SystemClock.uptimeMillis()));
        }
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static void put(String path, Object value) {
        ref(path).setValue(value);
        idle();
    }

    static DataSnapshot read(String path) {
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        idle();
        return snapshot[0];
    }

    /** The one child of the node at path, asserted to be its only one. */
    static DataSnapshot only(String path) {
        DataSnapshot children = read(path);
        assertEquals(1, children.getChildrenCount());
        return children.getChildren().iterator().next();
    }

    static String email(String name) {
        return name.toLowerCase().replace(' ', '.') + "@harmonia.test";
    }

    /** Creates and signs in an account with a Users record of the profile, a member of the groups. */
    static String signIn(String name, int profile, String... groupIds) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email(name), PASSWORD);
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        put("Users/" + uid, new User(uid, name, email(name), "123.456.789-09", "(11) 91234-5678",
                "1/1/1990", profile, true, "default"));
        for (String groupId : groupIds) {
            String groupName = (String) read("Groups/" + groupId + "/name").getValue();
            put("UserGroups/" + uid + "/groups/" + groupId, new Group(groupId, groupName, true));
            put("GroupUsers/" + groupId + "/users/" + uid, uid);
        }
        return uid;
    }

    static void signInAs(String name) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email(name), PASSWORD);
        idle();
    }

    static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent());
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), activityClass);
        // Android creates the manifest's providers when the app starts; Robolectric only on demand
        Robolectric.setupContentProvider(PicassoProvider.class);
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** The next screen that the activity started, asserted to be of the given class, running. */
    static <T extends Activity> T next(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !activityClass.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + activityClass.getSimpleName() + " to start, got " + intent);
        }
        return start(activityClass, intent);
    }

    /** Opens the main panel of the signed-in user and taps one of its buttons (none for 0). */
    static MainActivity panel(int buttonId) {
        MainActivity main = start(MainActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the location permission request of onCreate
        }
        if (buttonId != 0) main.findViewById(buttonId).performClick();
        return main;
    }

    /** The hosted fragment of the given class. */
    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The list of the hosted fragment of the given class. */
    static ListView list(FragmentActivity activity, Class<? extends Fragment> type, int listId) {
        return fragment(activity, type).getView().findViewById(listId);
    }

    static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Brings the row on screen first: the ronda report's list has little room below its calendar.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Whether the view or one inside it is a TextView showing exactly the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Today at local midnight. */
    static Calendar midnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight;
    }

    /** Taps the day's cell of the month the calendar shows (its columns start on Monday). */
    static void tapDay(CompactCalendarView calendar, Calendar day) {
        int width = calendar.getWidth() / 7;
        int height = calendar.getHeightPerDay();
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // The calendar centres its cells once drawn.
        calendar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(calendar.getWidth(),
                calendar.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        float x = (cell % 7) * width + width / 2f;
        float y = (cell / 7 + 1) * height + height / 2f;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The text of the one PDF in Relatorios, lines joined by spaces; the file is then removed. */
    static String pdf() throws Exception {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Relatorios").listFiles();
        assertEquals(1, files.length);
        PdfReader reader = new PdfReader(files[0].getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        reader.close();
        assertTrue(files[0].delete());
        return text.toString().replaceAll("\\s+", " ");
    }
}
