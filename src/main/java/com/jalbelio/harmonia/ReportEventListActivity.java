/*
 * Shows one month's user events, read live from the database, and writes them as a one-table PDF
 * report. onCreate takes month and year from the intent, starts loadEvents and builds the period
 * text used in the PDF. loadEvents keeps a persistent listener on UserEvents that rebuilds the
 * sorted list on each change and starts one-shot reads for user and group names. The floating
 * button calls buildPDF, which stores the TemplatePDF it made so that pdfView can open it later.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReportEventListActivity extends AppCompatActivity {

    private DatabaseReference mRootDatabase;

    /**
     * The UserEvents node and its listener, removed in onDestroy.
     */
    private DatabaseReference mEventsDatabase;
    private ValueEventListener mEventsListener;

    private UserEventAdapter mAdapter;
    private final List<Events> eventList = new ArrayList<>();
    private TemplatePDF templatePDF;
    /**
     * Only shortText is initialized here. longText stays null until onCreate builds the
     * month-and-year text, and buildPDF joins the two into the period line.
     */
    private String longText, shortText = "Período: ";
    /**
     * PDF column titles, matching the four values getRows writes for each event.
     */
    private String[] header = {"Data", "Tipo", "Usuário", "Detalhes"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_event_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        RecyclerView mEventsList = findViewById(R.id.event_list_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mAdapter = new UserEventAdapter(eventList);
        mEventsList.setHasFixedSize(true);
        mEventsList.setLayoutManager(mLinearLayout);
        mEventsList.setAdapter(mAdapter);

        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        // The same ints later index R.array.month, so the month must be within that array's
        // bounds.
        int iMonth =  getIntent().getIntExtra("MONTH", 6);
        int iYear = getIntent().getIntExtra("YEAR", 2019);
        loadEvents(iMonth, iYear);

        String sMonth = getResources().getStringArray(R.array.month)[iMonth];
        longText = sMonth.concat(" de ").concat(String.valueOf(iYear));

        FloatingActionButton fab = findViewById(R.id.pdfView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buildPDF reads eventList at click time, so the PDF holds whatever events have
                // loaded so far.
                buildPDF();
                Snackbar.make(findViewById(R.id.report_event_list_layout), "PDF foi baixado na pasta Relatórios", Snackbar.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Creates a new document on each call, replacing the one pdfView would open. It runs only on
     * API 24 and above because of the android.icu SimpleDateFormat.
     */
    public void buildPDF() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SimpleDateFormat pdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String submittedPdfDate = pdfDate.format(new Date());

            templatePDF = new TemplatePDF(getApplicationContext());
            templatePDF.openDocument();
            templatePDF.addMetaData("Grupo Harmonia", "Ocorrências", "Gestor");
            templatePDF.addTitles("Grupo Harmonia", "Ocorrências", submittedPdfDate);
            templatePDF.addParagraph(shortText.concat(longText));
            templatePDF.createTable(header, getRows());
            templatePDF.closeDocument();

        }

    }

    /**
     * Requires an earlier buildPDF that reached its body, since templatePDF is only assigned there
     * and is null before.
     */
    public void pdfView(View view) {
        templatePDF.viewPDF();
    }

    /**
     * Builds one row per event in current list order: date, description under the Tipo column,
     * user name and detail.
     */
    private ArrayList<String[]> getRows(){

        ArrayList<String[]> rows = new ArrayList<>();
        for (Events e : eventList){
            rows.add(new String[]{e.getDate(), e.getDescription(), e.getUserName(), e.getDetail()});
        }

        return rows;
    }

    /**
     * The tree layout is UserEvents/userId/events/eventKey. The user key is kept to look up the
     * name, while the group comes from the event's own idGroup field. Events from other months or
     * years are dropped.
     */
    private void loadEvents(final int month, final int year) {

        mEventsDatabase = mRootDatabase.child("UserEvents");
        mEventsListener = mEventsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The listener fires again on every change, so rebuild from scratch
                eventList.clear();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    final String userId = ds.getKey();

                    for (DataSnapshot dsEvent : ds.child("events").getChildren()) {
                        Events event = dsEvent.getValue(Events.class);

                        if (event != null) {
                            if ((event.getMonth() == month) && (event.getYear() == year) ) {
                                // Both lookups are asynchronous; the event is listed right away
                                // and updated on the same object when they return.
                                setUserName(userId, event);
                                setGroupName(event);
                                eventList.add(event);
                            }
                        }
                    }
                }

                sortEventsByDate();
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * One-shot read of Users/userId that copies the username onto the event and refreshes the
     * list; if that node holds no value, the event is left unchanged.
     */
    private void setUserName(String userId, final Events event) {

        mRootDatabase.child("Users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                User user = dataSnapshot.getValue(User.class);

                if (user != null) {
                    event.setUserName(user.getUsername());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same pattern for Groups, keyed by the event's idGroup, which must be non-null to form the
     * path.
     */
    private void setGroupName(final Events event){

        mRootDatabase.child("Groups").child(event.getIdGroup()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Group group = dataSnapshot.getValue(Group.class);

                if (group != null){
                    event.setGroupName(group.getName());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Compares timestamps as text and reverses the order, so "1500000000000" precedes
     * "1400000000000". Collections.sort is stable, so equal timestamps keep their database order.
     * Below API 24 the list is left unsorted.
     */
    private void sortEventsByDate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(eventList, new Comparator<Events>() {
                @Override
                public int compare(Events e1, Events e2) {
                    String sd1 = String.valueOf(e1.getTimestamp());
                    String sd2 = String.valueOf(e2.getTimestamp());
                    return sd1.compareTo(sd2);
                }
            }.reversed());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the persistent UserEvents listener; mEventsDatabase is set by loadEvents during
        // onCreate.
        mEventsDatabase.removeEventListener(mEventsListener);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // Home is enabled in onCreate and is routed to the custom back handling.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Returns to ReportActivity and finishes this activity along with those below it that
        // share its affinity.
        startActivity(new Intent(ReportEventListActivity.this, ReportActivity.class));
        finishAffinity();
    }


}
