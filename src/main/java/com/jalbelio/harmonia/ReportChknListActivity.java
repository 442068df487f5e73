/*
 * Lists one month's check-ins from the realtime database and exports them as a PDF report.
 * onCreate reads the target month and year from the intent. loadCheckIns then attaches a
 * persistent listener that walks the CheckIns tree by user, group, checklist and date, keeping
 * only records in that month. Each kept check-in starts one-shot reads that fill in user, group
 * and checklist names, the check-out and the evaluated checklist items, and each read refreshes
 * the adapter when it returns. buildPDF is started from the menu and writes the in-memory list as
 * it stands, so its content depends on how many of those reads have completed.
 */
package com.jalbelio.harmonia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportChknListActivity extends AppCompatActivity {

    private View mProgressView;

    private RecyclerView mCheckInsList;
    private DatabaseReference mRootDatabase;

    // The CheckIns node and its listener, removed in onDestroy.
    private DatabaseReference mCheckInsDatabase;
    private ValueEventListener mCheckInsListener;

    /**
     * Evaluated checklist items of every loaded check-in, kept in one flat list. It is cleared on
     * each full reload and appended to by getCheckInChecklistItens callbacks, and getRows picks
     * out one check-in's items by matching user, group, checklist and date ids.
     */
    private List<CheckInCheckListItemEvaluation> mCheckInChecklistItens = new ArrayList<>();
    private CheckInAdapter mAdapter;
    /**
     * Handed to CheckInAdapter in onCreate and only ever cleared and refilled in place, with
     * notifyDataSetChanged called afterwards.
     */
    private final List<CheckIn> checkinList = new ArrayList<>();
    /**
     * Filters check-ins, and buildPDF also uses it as an index into the R.array.month string
     * array, so it must lie within that array's bounds.
     */
    private int month;
    private int year;
    /**
     * Column titles of the per-check-in PDF table, in the same order as the three strings getRows
     * puts in each row.
     */
    private String[] header = {"Item", "Status", "Detalhe"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_chkn_list);

        Toolbar toolbar = findViewById(R.id.checkin_toolbar);
        toolbar.setTitle("Check-in");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        mProgressView = findViewById(R.id.check_in_list_progress);
        mCheckInsList = findViewById(R.id.check_in_list_recycler);
        // The list stays hidden behind the progress view until the first database snapshot has
        // been processed in loadCheckIns.
        showProgress(true);

        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mAdapter = new CheckInAdapter(checkinList);
        mCheckInsList.setHasFixedSize(true);
        mCheckInsList.setLayoutManager(mLinearLayout);
        mCheckInsList.setAdapter(mAdapter);

        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        // The defaults apply only when the launching intent lacks the extra. Both values must be
        // set before loadCheckIns, because its listener filters on them.
        month = getIntent().getIntExtra("MONTH", 6);
        year = getIntent().getIntExtra("YEAR", 2019);

        loadCheckIns();
    }

    /**
     * Cross-fades between the list and the progress view. Visibility is applied both immediately
     * and again when each alpha animation ends, so the final state matches show once the fade
     * completes.
     */
    private void showProgress(final boolean show) {

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mCheckInsList.setVisibility(show ? View.GONE : View.VISIBLE);
        mCheckInsList.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCheckInsList.setVisibility(show ? View.GONE : View.VISIBLE);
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

    /**
     * Registers a listener that stays attached until onDestroy, so the whole CheckIns tree is
     * re-read and the list rebuilt on every change beneath it.
     */
    private void loadCheckIns() {

        mCheckInsDatabase = mRootDatabase.child("CheckIns");
        mCheckInsListener = mCheckInsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The listener fires again on every change, so rebuild from scratch
                checkinList.clear();
                mCheckInChecklistItens.clear();

                // The tree is four key levels deep, CheckIns/userId/groupId/checklistId/date, with
                // one CheckIn at each leaf. The keys collected on the way down are copied onto the
                // check-in because the later lookups build their paths from them.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    final String userId = ds.getKey();

                    // Child snapshots carry a key, so these checks act as assertions; a null would
                    // stop the app with an AssertionError before it could form a broken path.
                    if (userId == null) {
                        throw new AssertionError();
                    }

                    for (DataSnapshot dsGroup : dataSnapshot.child(userId).getChildren()) {
                        final String groupId = dsGroup.getKey();

                        if (groupId == null) {
                            throw new AssertionError();
                        }

                        for (DataSnapshot dsChklt : dataSnapshot.child(userId).child(groupId).getChildren()) {
                            final String checklistId = dsChklt.getKey();

                            if (checklistId == null) {
                                throw new AssertionError();
                            }

                            for (DataSnapshot dsCheckIn : dataSnapshot.child(userId).child(groupId).child(checklistId).getChildren()) {

                                // The innermost key is kept verbatim as the check-in's date
                                // string. It is later used as a path segment and for matching
                                // checklist items.
                                final String date = dsCheckIn.getKey();
                                CheckIn checkin = dsCheckIn.getValue(CheckIn.class);

                                if (checkin != null) {

                                    // Only check-ins whose stored month and year fields equal the
                                    // requested ones are kept; the date key plays no part in this
                                    // filter.
                                    if ( checkin.getMonth()==month && checkin.getYear()==year ) {

                                        // The ids must be set before the lookups below, because
                                        // setCheckOut and getCheckInChecklistItens build their
                                        // database paths from these getters.
                                        checkin.setUserId(userId);
                                        checkin.setGroupId(groupId);
                                        checkin.setChecklistId(checklistId);
                                        checkin.setDate(date);

                                        // These reads are asynchronous, so the check-in enters the
                                        // list with names and check-out still unset, and each
                                        // callback later fills its field on this same object.
                                        setUserName(userId, checkin);
                                        setGroupName(groupId, checkin);
                                        setCheckListName(checklistId, checkin);
                                        setCheckOut(checkin);
                                        getCheckInChecklistItens(checkin);

                                        checkinList.add(checkin);
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs once per snapshot, whether or not the one-shot reads have returned; the
                // progress view is removed even when no check-in matched, leaving an empty list.
                sortCheckInsByDate();
                mAdapter.notifyDataSetChanged();
                showProgress(false);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Appends every item evaluation under this check-in's checklistitens node to the shared list,
     * skipping children that map to null. Each item carries its own ids, which getRows compares
     * with the check-in's.
     */
    private void getCheckInChecklistItens(CheckIn c) {

        DatabaseReference mCheckInChecklistItensDatabase = FirebaseDatabase.getInstance().getReference()
                .child("CheckIns").child(c.getUserId()).child(c.getGroupId()).child(c.getChecklistId())
                .child(c.getDate()).child("checklistitens");

        mCheckInChecklistItensDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    CheckInCheckListItemEvaluation checkListItem = ds.getValue(CheckInCheckListItemEvaluation.class);

                    if (checkListItem != null) {
                        mCheckInChecklistItens.add(checkListItem);
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads Users/userId once and copies the username onto the check-in, then refreshes the list.
     * If that node holds no value, the check-in is left unchanged.
     */
    private void setUserName(String userId, final CheckIn checkin) {

        mRootDatabase.child("Users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                User user = dataSnapshot.getValue(User.class);

                if (user != null) {
                    checkin.setUserName(user.getUsername());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same pattern for Groups/groupId, filling the group name shown in the list and in the PDF.
     */
    private void setGroupName(String groupId, final CheckIn checkin) {

        mRootDatabase.child("Groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Group group = dataSnapshot.getValue(Group.class);

                if (group != null) {
                    checkin.setGroupName(group.getName());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same pattern for CheckLists/id, filling the checklist name.
     */
    private void setCheckListName(String CheckListId, final CheckIn checkin) {

        mRootDatabase.child("CheckLists").child(CheckListId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                CheckList checkList = dataSnapshot.getValue(CheckList.class);

                if (checkList != null) {
                    checkin.setChecklistName(checkList.getName());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads the CheckOut child under the check-in's own date node. A check-in without that child
     * keeps a null check-out, which buildPDF prints as Pendente.
     */
    private void setCheckOut(final CheckIn c) {

        mRootDatabase.child("CheckIns").child(c.getUserId()).child(c.getGroupId()).child(c.getChecklistId())
                .child(c.getDate()).child("CheckOut").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                CheckOut checkout = dataSnapshot.getValue(CheckOut.class);

                if (checkout != null) {
                    c.setCheckOut(checkout);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Orders the list by timestamp converted to text, with user name as tie-breaker, then reverses
     * the order so larger strings come first: "1500000000000" is placed before "1400000000000". A
     * null user name compares as the text "null". Below API 24 no sort happens and the database
     * order stays.
     */
    private void sortCheckInsByDate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(checkinList, new Comparator<CheckIn>() {
                @Override
                public int compare(CheckIn c1, CheckIn c2) {
                    String sd1 = String.valueOf(c1.getTimestamp());
                    String sd2 = String.valueOf(c2.getTimestamp());

                    int sComp = sd1.compareTo(sd2);

                    if (sComp != 0) {
                        return sComp;
                    } else {
                        sd1 = String.valueOf(c1.getUserName());
                        sd2 = String.valueOf(c2.getUserName());
                        return sd1.compareTo(sd2);
                    }
                }
            }.reversed());
        }
    }

    /**
     * Writes one PDF section per check-in in the current list order. Each section is a block of
     * paragraphs with date, supervisor, group, check-in and check-out times and checklist name,
     * followed by a table of that check-in's evaluated items. The body runs only on API 24 and
     * above, which the android.icu SimpleDateFormat needs.
     */
    public void buildPDF() {

        showProgress(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SimpleDateFormat pdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String submittedPdfDate = pdfDate.format(new Date());
            String[] item= getResources().getStringArray(R.array.month);
            // month is used directly as the array index, so month 6 picks the seventh entry of
            // R.array.month.
            String sMonth = item[month];
            String pdfPeriod = sMonth.concat(" de ").concat(String.valueOf(year));

            TemplatePDF templatePDF = new TemplatePDF(getApplicationContext());
            templatePDF.openDocument();
            templatePDF.addMetaData("Grupo Harmonia", "Check-in mensal", "Gestor");
            templatePDF.addTitles("Grupo Harmonia", "Check-in mensal - " + pdfPeriod, submittedPdfDate);

            for(CheckIn c : checkinList) {

                // Stays Pendente unless the check-out read has already set a CheckOut on this
                // check-in.
                String mCheckoutTime = "Pendente";
                long timestamp = c.getTimestamp();

                if (c.getCheckOut() != null) {
                    mCheckoutTime = getCheckOutTime(c.getCheckOut().getTimestamp());
                }

                // Calendar.getInstance with a locale uses the default time zone, so times are
                // printed in device-local time. "E, dd MMM yyyy" gives a short weekday, two-digit
                // day, short month and four-digit year.
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.setTimeInMillis(timestamp);

                String mDateTime = DateFormat.format("E, dd MMM yyyy", cal).toString();
                String mCheckinTime = DateFormat.format("HH:mm", cal).toString();

                templatePDF.addParagraph("Data: " + mDateTime);
                templatePDF.addParagraph("Supervisor(a): " + c.getUserName());
                templatePDF.addParagraph("Grupo: " + c.getGroupName());
                templatePDF.addParagraph("Check-in: " + mCheckinTime);
                templatePDF.addParagraph("Check-out: " + mCheckoutTime);
                templatePDF.addParagraph("Check-list: " + c.getChecklistName());
                templatePDF.createTable(header, getRows(c));

            }

            templatePDF.closeDocument();
            showProgress(false);
            Snackbar.make(findViewById(R.id.report_checkin_layout), "PDF foi baixado na pasta Relatórios", Snackbar.LENGTH_LONG).show();
        }
    }
    /**
     * Formats a millisecond timestamp as 24-hour HH:mm in the default time zone, the same way as
     * the check-in time.
     */
    private String getCheckOutTime(long timestamp){

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(timestamp);
        return DateFormat.format("HH:mm", cal).toString();
    }

    /**
     * Builds table rows from the shared item list, keeping only items whose user, group, checklist
     * and date all equal the check-in's. The check-in's ids must be non-null because equals is
     * called on them. Returns an empty list if no matching items have loaded yet.
     */
    private ArrayList<String[]> getRows(CheckIn c){
        ArrayList<String[]> rows = new ArrayList<>();

        for (CheckInCheckListItemEvaluation r : mCheckInChecklistItens) {

            if ((c.getUserId().equals(r.getUserId()))
                    && (c.getGroupId().equals(r.getGroupId()))
                    && (c.getChecklistId().equals(r.getChecklistId()))
                    && (c.getDate().equals(r.getDate()))) {

                String evaluation = r.getEvaluation();
                // Any evaluation that is null, or is not one of the three codes below, is shown as
                // "-".
                String status = "-";
                // Evaluations are stored as codes; map them to status labels
                if (evaluation != null) {
                    switch (evaluation) {
                        case "-8932779":
                            status = "ok";
                            break;
                        case "-13235":
                            status = "atenção";
                            break;
                        case "-2281916":
                            status = "problema";
                            break;
                    }
                }
                // Column order matches header: item name, status label, detail.
                rows.add(new String[]{r.getChecklistItemName(), status, r.getDetail()});
            }
        }

        return rows;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the persistent listener so it stops rebuilding the list. mCheckInsDatabase is
        // set by loadCheckIns during onCreate, so it is non-null here.
        mCheckInsDatabase.removeEventListener(mCheckInsListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.checkin, menu);
        return true;
    }

    /**
     * Both checks run for every selection, after which the call falls through to the superclass;
     * the home item is routed to the custom back handling below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        if (id == R.id.action_checkin_report) {
            buildPDF();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens ReportActivity, and finishAffinity closes this activity together with those below
        // it that share its affinity, so back does not return to earlier screens.
        startActivity(new Intent(ReportChknListActivity.this, ReportActivity.class));
        finishAffinity();
    }
}
